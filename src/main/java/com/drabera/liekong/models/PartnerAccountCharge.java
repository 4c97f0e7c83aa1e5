/*
 * One top-up order as read back from the server, with no setters.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一张充值订单
 */
public class PartnerAccountCharge implements Serializable {
    /**
     * Order id, used to match this order with its payment.
     */
    private String id;
    private String chargeAmount; // 金额（元）
    private String status; // 0 未支付，1 已支付
    private String createTime;

    public String getId() {
        return id;
    }

    public String getChargeAmount() {
        return chargeAmount;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Creation time as display text.
     */
    public String getCreateTime() {
        return createTime;
    }
}
