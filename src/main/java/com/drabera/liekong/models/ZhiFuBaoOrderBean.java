/*
 * The order returned after creating a top-up, holding only its id.
 */
package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 充值下单后返回的订单
 */
public class ZhiFuBaoOrderBean implements Serializable {
    /**
     * Order id to pass to the payment step.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
