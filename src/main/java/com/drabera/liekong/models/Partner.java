/*
 * A fan's profile: name, sex, birthday, star sign, hometown and a self-introduction, all kept as
 * text.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 粉丝资料
 */
public class Partner implements Serializable {
    /**
     * Display name.
     */
    private String userName;
    private String sex; // 2 女
    /**
     * Birthday as text; no date parsing is done here.
     */
    private String birthday;
    /**
     * Star sign as text.
     */
    private String horoscope;
    /**
     * Hometown as text.
     */
    private String home;
    /**
     * Self-introduction as free text.
     */
    private String introduction;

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

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }
}
