/*
 * One foreign-language entry in an application form, made of a code and a score or note.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 报名信息：一项外语水平
 */
public class EnrollForeignLanguage implements Serializable {
    private String foreignlanguages; // 语种/证书代码 1..10
    private String scroll; // 成绩或说明

    public String getForeignlanguages() {
        return foreignlanguages;
    }

    public void setForeignlanguages(String foreignlanguages) {
        this.foreignlanguages = foreignlanguages;
    }

    public String getScroll() {
        return scroll;
    }

    public void setScroll(String scroll) {
        this.scroll = scroll;
    }
}
