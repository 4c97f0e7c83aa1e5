/*
 * Holds a flight attendant's profile, and the same shape is reused by the profile page, follow
 * lists and the post feed. Any given reply may fill only part of it. Counts, flags and dates are
 * strings, so callers parse them before comparing or adding. The photo fields come in two forms:
 * plain path strings and ProductPhoto objects, with lists for the album, post images and posts.
 */
package com.drabera.liekong.models;

import java.io.Serializable;
import java.util.List;

/**
 * 空乘（选手）信息，空乘中心、关注列表与广场列表共用
 */
public class FlighterBean implements Serializable {
    /**
     * Profile id; kept apart from partnerId, and both are passed through as received.
     */
    private String id;
    private String partnerId;
    private String userName;
    private String sex; // 2 女
    /**
     * Birth date as text; no date parsing is done here.
     */
    private String birthday;
    /**
     * Star sign as text.
     */
    private String horoscope;
    private String hometown;
    private String signature;
    private String post;
    /**
     * Ethnicity as text.
     */
    private String nation;
    private String hobbies;
    /**
     * Home airport as text.
     */
    private String airportBase;
    /**
     * Fan count as text.
     */
    private String fanNum;
    /**
     * Like count as text; update it together with isZanInfo when the user likes the profile.
     */
    private String zanNum;
    /**
     * Rank as text; it is not numeric here, so sort by it only after parsing.
     */
    private String rank;
    /**
     * Count as text.
     */
    private String browNum;
    /**
     * Number of virtual gifts received, as text.
     */
    private String virtualGiftNum;
    /**
     * Follow state as a text flag; when the user follows or unfollows, update it together with
     * fanNum.
     */
    private String isFanInfo; // 1 已关注
    private String isZanInfo; // 1 已赞
    private String headerimagepath; // 头像地址
    /**
     * Address of the first picture, as a plain string.
     */
    private String imagefirstpath;
    /**
     * Avatar as a full ProductPhoto, which carries the size as well as the address.
     */
    private ProductPhoto headImage;
    /**
     * First picture as a ProductPhoto.
     */
    private ProductPhoto hotImagefirst;
    /**
     * Album photos; may be null when a reply omits them.
     */
    private List<ProductPhoto> productPhotoList;
    private List<ProductPhoto> cardProductPhoto; // 动态图片
    /**
     * This person's posts; each CardInfo can itself carry a FlighterBean, so deep nesting is
     * possible.
     */
    private List<CardInfo> cardInfoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHoroscope() {
        return horoscope;
    }

    public void setHoroscope(String horoscope) {
        this.horoscope = horoscope;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getHobbies() {
        return hobbies;
    }

    public void setHobbies(String hobbies) {
        this.hobbies = hobbies;
    }

    public String getAirportBase() {
        return airportBase;
    }

    public void setAirportBase(String airportBase) {
        this.airportBase = airportBase;
    }

    public String getFanNum() {
        return fanNum;
    }

    public void setFanNum(String fanNum) {
        this.fanNum = fanNum;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getBrowNum() {
        return browNum;
    }

    public void setBrowNum(String browNum) {
        this.browNum = browNum;
    }

    public String getVirtualGiftNum() {
        return virtualGiftNum;
    }

    public void setVirtualGiftNum(String virtualGiftNum) {
        this.virtualGiftNum = virtualGiftNum;
    }

    public String getIsFanInfo() {
        return isFanInfo;
    }

    public void setIsFanInfo(String isFanInfo) {
        this.isFanInfo = isFanInfo;
    }

    public String getIsZanInfo() {
        return isZanInfo;
    }

    public void setIsZanInfo(String isZanInfo) {
        this.isZanInfo = isZanInfo;
    }

    public String getHeaderimagepath() {
        return headerimagepath;
    }

    public void setHeaderimagepath(String headerimagepath) {
        this.headerimagepath = headerimagepath;
    }

    public String getImagefirstpath() {
        return imagefirstpath;
    }

    public void setImagefirstpath(String imagefirstpath) {
        this.imagefirstpath = imagefirstpath;
    }

    public ProductPhoto getHeadImage() {
        return headImage;
    }

    public void setHeadImage(ProductPhoto headImage) {
        this.headImage = headImage;
    }

    public ProductPhoto getHotImagefirst() {
        return hotImagefirst;
    }

    public void setHotImagefirst(ProductPhoto hotImagefirst) {
        this.hotImagefirst = hotImagefirst;
    }

    public List<ProductPhoto> getProductPhotoList() {
        return productPhotoList;
    }

    public void setProductPhotoList(List<ProductPhoto> productPhotoList) {
        this.productPhotoList = productPhotoList;
    }

    public List<ProductPhoto> getCardProductPhoto() {
        return cardProductPhoto;
    }

    public void setCardProductPhoto(List<ProductPhoto> cardProductPhoto) {
        this.cardProductPhoto = cardProductPhoto;
    }

    public List<CardInfo> getCardInfoList() {
        return cardInfoList;
    }

    public void setCardInfoList(List<CardInfo> cardInfoList) {
        this.cardInfoList = cardInfoList;
    }
}
