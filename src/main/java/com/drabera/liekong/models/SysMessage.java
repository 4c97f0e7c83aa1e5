/*
 * One system message with a title, a body and a time, all text and read-only.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**描述：一条系统消息
 */
public class SysMessage implements Serializable {
    String title;
    String content;
    /**
     * Time as display text.
     */
    String createTime;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
