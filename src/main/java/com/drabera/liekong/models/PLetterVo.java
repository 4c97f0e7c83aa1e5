/*
 * One private message, with the sender, the recipient, both avatars, the text, the time and an
 * unread count. The fields are package-private and have getters only, so nothing outside the
 * package changes them.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**描述：一封私信（会话列表里是该会话的最新一封）
 */
public class PLetterVo implements Serializable {
    /**
     * Ids of the two sides; compare them with the current user's id to tell whether the message
     * was sent or received.
     */
    String fromId;
    String toId;
    String fromUserName;
    String toUserName;
    String headImgPath;//发信人头像
    String toHeadImgPath;//收信人头像
    String content;
    /**
     * Send time as display text.
     */
    String createTime;
    /**
     * Count as text; parse it before showing a badge.
     */
    String unReadCount;//会话里对方发给我的未读私信数

    public String getFromId() {
        return fromId;
    }

    public String getToId() {
        return toId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getToUserName() {
        return toUserName;
    }

    public String getHeadImgPath() {
        return headImgPath;
    }

    public String getToHeadImgPath() {
        return toHeadImgPath;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUnReadCount() {
        return unReadCount;
    }
}
