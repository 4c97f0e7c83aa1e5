/*
 * Holds the common result fields of parsed JSON replies: a message, a view message and a result
 * code, all strings. The fields are package-private, so same-package code can reach them without
 * the accessors.
 */
package com.drabera.liekong.models;

/**描述：json解析的公用属性
 */
public class ResultBean {
    String message;
    String viewMessage;
    String resultCode;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getViewMessage() {
        return viewMessage;
    }

    public void setViewMessage(String viewMessage) {
        this.viewMessage = viewMessage;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, and a null field prints as the text null inside
        // them.
        return "ResultBean{" +
                "message='" + message + '\'' +
                ", viewMessage='" + viewMessage + '\'' +
                ", resultCode='" + resultCode + '\'' +
                '}';
    }
}
