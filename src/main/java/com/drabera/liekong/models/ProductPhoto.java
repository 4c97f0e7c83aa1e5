/*
 * One image from the server: id, address and size.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一张图片：path 为不带参数的地址，宽高为数字文本
 */
public class ProductPhoto implements Serializable {
    private String id;
    /**
     * Base address; SquareNewsPhotoAdapter appends its own size query to it.
     */
    private String path;
    /**
     * Width and height are strings, so parse them before computing an aspect ratio.
     */
    private String width;
    private String height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }
}
