/*
 * Extends Recruitment with long text fields (contest information, voting rules, city advertising
 * and main image text) and linked SysCity, ProductPhoto and Enroll objects. Each is a bare field
 * with a getter and a setter that stores the given reference as is, so objects passed in stay
 * shared with the caller and nothing is validated.
 */
package com.drabera.liekong.models;

/**
 * Recruitment的子类,添加了几个blob字段
 */
public class RecruitmentWithBLOBs extends Recruitment {
    /**
     * 关于招聘大赛
     */
    private String informations;

    /**
     * 投票规则
     */
    private String pollInformations;

    /**
     * SysCity对象
     */
    private SysCity sysCity;
    /**
     * ProductPhoto对象
     */
    private ProductPhoto productPhoto;
    /**
     * 招聘城市广告
     */
    private String recuitInfo;
    /**
     * 招聘主图
     */
    private String importInfo;

    /**
     * The Enroll record linked to this recruitment; like the other object fields it stays null
     * until set, so readers must check it before use.
     */
    private Enroll enroll;


    public String getInformations() {
        return informations;
    }

    public void setInformations(String informations) {
        this.informations = informations;
    }

    public String getPollInformations() {
        return pollInformations;
    }

    public void setPollInformations(String pollInformations) {
        this.pollInformations = pollInformations;
    }

    public SysCity getSysCity() {
        return sysCity;
    }

    public void setSysCity(SysCity sysCity) {
        this.sysCity = sysCity;
    }

    public ProductPhoto getProductPhoto() {
        return productPhoto;
    }

    public void setProductPhoto(ProductPhoto productPhoto) {
        this.productPhoto = productPhoto;
    }

    public String getRecuitInfo() {
        return recuitInfo;
    }

    public void setRecuitInfo(String recuitInfo) {
        this.recuitInfo = recuitInfo;
    }

    public String getImportInfo() {
        return importInfo;
    }

    public void setImportInfo(String importInfo) {
        this.importInfo = importInfo;
    }

    public Enroll getEnroll() {
        return enroll;
    }

    public void setEnroll(Enroll enroll) {
        this.enroll = enroll;
    }

}
