/*
 * One comment under a post: who wrote it, their name and avatar, the text and when it was made.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一条评论
 */
public class CommentInfo implements Serializable {
    /**
     * Id of the commenter; commenterName and commenterHeadPic are kept with it so a comment row
     * can be drawn without a separate lookup.
     */
    private String commenterId;
    private String commenterName;
    private String commenterHeadPic; // 评论人头像地址
    private String commentContent;
    /**
     * Creation time as display text.
     */
    private String createTimestr;

    public String getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(String commenterId) {
        this.commenterId = commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public String getCommenterHeadPic() {
        return commenterHeadPic;
    }

    public void setCommenterHeadPic(String commenterHeadPic) {
        this.commenterHeadPic = commenterHeadPic;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCreateTimestr() {
        return createTimestr;
    }

    public void setCreateTimestr(String createTimestr) {
        this.createTimestr = createTimestr;
    }
}
