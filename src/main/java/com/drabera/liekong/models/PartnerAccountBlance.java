/*
 * Voucher balance held as BigDecimal, so decimal amounts keep their exact value.
 */
package com.drabera.liekong.models;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 代金券余额
 */
public class PartnerAccountBlance implements Serializable {
    /**
     * May be null if the reply omits it.
     */
    private BigDecimal balanceTotal;

    public BigDecimal getBalanceTotal() {
        return balanceTotal;
    }

    public void setBalanceTotal(BigDecimal balanceTotal) {
        this.balanceTotal = balanceTotal;
    }
}
