/*
 * Carries vote details for a partner as plain get/set pairs, with the counts totalNum and maxNum
 * kept as strings, so callers parse them themselves.
 */
package com.drabera.liekong.models;

/**
 * 合作伙伴投票详细
 */
public class PartnerVoteInfo {
    private String totalNum;
    private String oneofcoupons;
    /**
     * The only numeric field; it reads 0 rather than null when never set, unlike the string
     * fields.
     */
    private int balanceNum;
    private String maxNum;

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }

    public String getOneofcoupons() {
        return oneofcoupons;
    }

    public void setOneofcoupons(String oneofcoupons) {
        this.oneofcoupons = oneofcoupons;
    }

    public int getBalanceNum() {
        return balanceNum;
    }

    public void setBalanceNum(int balanceNum) {
        this.balanceNum = balanceNum;
    }

    public String getMaxNum() {
        return maxNum;
    }

    public void setMaxNum(String maxNum) {
        this.maxNum = maxNum;
    }


}
