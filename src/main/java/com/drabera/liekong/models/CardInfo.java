/*
 * Plain data holder for one post as sent by the server: the author, text, place, counts, photos
 * and comments, each read and written through simple accessors. It is Serializable, so a whole
 * post, including its nested lists, can be passed between screens.
 */
package com.drabera.liekong.models;

import java.io.Serializable;
import java.util.List;

/**
 * 一条动态
 */
public class CardInfo implements Serializable {
    private String id;
    /**
     * Author id; the full author details, when sent, are held in flighter.
     */
    private String flighterId;
    private FlighterBean flighter; // 发布人
    private String cardContent;
    /**
     * Creation time as display text, not as a parsed date.
     */
    private String createStr;
    private String placeName;
    /**
     * Like count as text; parse it before doing arithmetic, for example adding one after a like.
     */
    private String zanNum;
    private String iszan; // 1 已赞
    /**
     * Comment count as text; it is stored apart from commentInfoList, so the two can differ.
     */
    private String commentNum;
    /**
     * Read count as text.
     */
    private String readNum;
    /**
     * May be null for a post without pictures; SquareNewsPhotoAdapter copes with that by reporting
     * zero cells.
     */
    private List<ProductPhoto> productPhotoList;
    /**
     * Comments belonging to this post, one CommentInfo each.
     */
    private List<CommentInfo> commentInfoList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFlighterId() {
        return flighterId;
    }

    public void setFlighterId(String flighterId) {
        this.flighterId = flighterId;
    }

    public FlighterBean getFlighter() {
        return flighter;
    }

    public void setFlighter(FlighterBean flighter) {
        this.flighter = flighter;
    }

    public String getCardContent() {
        return cardContent;
    }

    public void setCardContent(String cardContent) {
        this.cardContent = cardContent;
    }

    public String getCreateStr() {
        return createStr;
    }

    public void setCreateStr(String createStr) {
        this.createStr = createStr;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getZanNum() {
        return zanNum;
    }

    public void setZanNum(String zanNum) {
        this.zanNum = zanNum;
    }

    public String getIszan() {
        return iszan;
    }

    public void setIszan(String iszan) {
        this.iszan = iszan;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getReadNum() {
        return readNum;
    }

    public void setReadNum(String readNum) {
        this.readNum = readNum;
    }

    public List<ProductPhoto> getProductPhotoList() {
        return productPhotoList;
    }

    public void setProductPhotoList(List<ProductPhoto> productPhotoList) {
        this.productPhotoList = productPhotoList;
    }

    public List<CommentInfo> getCommentInfoList() {
        return commentInfoList;
    }

    public void setCommentInfoList(List<CommentInfo> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }
}
