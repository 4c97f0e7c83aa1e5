package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 我的报名里的一个站点
 */
public class AuditionStationBean implements Serializable {
    private String id;
    private ProductPhoto productPhoto;
    private String effectiveDate;
    private String expiryDate;
    private String firstauditEndTime;
    private String isCan;
    private Enroll enroll; // 该站点里我的报名

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ProductPhoto getProductPhoto() {
        return productPhoto;
    }

    public void setProductPhoto(ProductPhoto productPhoto) {
        this.productPhoto = productPhoto;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getFirstauditEndTime() {
        return firstauditEndTime;
    }

    public void setFirstauditEndTime(String firstauditEndTime) {
        this.firstauditEndTime = firstauditEndTime;
    }

    public String getIsCan() {
        return isCan;
    }

    public void setIsCan(String isCan) {
        this.isCan = isCan;
    }

    public Enroll getEnroll() {
        return enroll;
    }

    public void setEnroll(Enroll enroll) {
        this.enroll = enroll;
    }
}
