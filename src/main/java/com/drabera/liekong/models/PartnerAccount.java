/*
 * One entry in the voucher history, read-only.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一条代金券记录
 */
public class PartnerAccount implements Serializable {
    /**
     * Kept as text, so a sign and decimals arrive exactly as the server wrote them.
     */
    private String amount; // 变动数额，收入为正，支出为负
    private String reason; // 来源：投票、机票兑换……
    private String createTime;

    public String getAmount() {
        return amount;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Time as display text.
     */
    public String getCreateTime() {
        return createTime;
    }
}
