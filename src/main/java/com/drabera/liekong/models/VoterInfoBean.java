/*
 * Vote quota for the current voter: a total, what is left and the exchange rate, all as text.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 投票人剩余票数信息
 */
public class VoterInfoBean implements Serializable {
    /**
     * Total votes allowed.
     */
    private String totalNum;
    /**
     * Votes still available; parse it before checking whether a vote can be cast.
     */
    private String balanceNum;
    /**
     * Parse it before computing the cost of extra votes.
     */
    private String oneofcoupons; // 几张代金券换一票

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceNum(String balanceNum) {
        this.balanceNum = balanceNum;
    }

    public String getOneofcoupons() {
        return oneofcoupons;
    }

    public void setOneofcoupons(String oneofcoupons) {
        this.oneofcoupons = oneofcoupons;
    }
}
