/*
 * One recruitment station with its id, name, stage flag, validity dates, first-review deadline and
 * enrollment flag, all kept as text.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 招聘站点（大赛）
 */
public class Recruitment implements Serializable {
    /**
     * Station id, passed back to the server for station-specific calls.
     */
    private String id;
    private String name;
    /**
     * The flag is the value to branch on for the station's stage; the dates are not compared here.
     */
    private String flag; // 0 未开始 1 进行中 2 已结束
    /**
     * Start and end of the station as text; compare them only after parsing.
     */
    private String effectiveDate;
    private String expiryDate;
    /**
     * Deadline as text, not parsed here.
     */
    private String firstauditEndTime; // 初审截止时间
    /**
     * Only the value noted here has a known meaning; treat other values as not enrolled.
     */
    private String isCan; // 2 已报名本站点

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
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
}
