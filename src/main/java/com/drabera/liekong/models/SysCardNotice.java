/*
 * One notice that someone commented on or replied to a post of the user. It carries the person,
 * the text, the post itself and its first picture, so a notice row can be drawn from this object
 * alone.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**描述：一条评论/@提醒：谁在哪条动态里评论或回复了我
 */
public class SysCardNotice implements Serializable {
    FlighterBean whoatpartner;//评论或回复的人
    /**
     * Time as display text.
     */
    String createTime;
    String typeStr;//提醒类型的文字
    String noticeContent;//评论内容
    CardInfo cardInfo;//所在的动态
    /**
     * Check for null before reading its path.
     */
    ProductPhoto productphoto;//动态的第一张图，没有图时为 null

    public FlighterBean getWhoatpartner() {
        return whoatpartner;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public ProductPhoto getProductphoto() {
        return productphoto;
    }
}
