/*
 * Picture of one banner, holding only its address.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 轮播图的图片
 */
public class PicProductPhoto implements Serializable {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
