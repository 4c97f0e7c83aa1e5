/*
 * One banner entry from the server: a type code, a link and the picture to show.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 轮播图一项：type 为 "1" 时点开 url
 */
public class BannerBean implements Serializable {
    private String type; // 1 网页链接
    /**
     * Link to open when the type calls for a web page.
     */
    private String url;
    /**
     * Picture holder; its path is the image address shown in the banner.
     */
    private PicProductPhoto picProductPhoto;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PicProductPhoto getPicProductPhoto() {
        return picProductPhoto;
    }

    public void setPicProductPhoto(PicProductPhoto picProductPhoto) {
        this.picProductPhoto = picProductPhoto;
    }
}
