/*
 * Holds the voucher detail response: one page of PartnerAccount history records inside a
 * PaginationSupport wrapper and the remaining balance as a BigDecimal, with plain accessors that
 * neither check nor copy values.
 */
package com.drabera.liekong.models;

import java.math.BigDecimal;

/**
 * 我的代金券详情Vo类
 */
public class PartnerAccountResponseVo {
    /**
     * 代金券历史带分页数据返回
     */
    private PaginationSupport<PartnerAccount> psPartnerAccount;
    /**
     * 代金券剩余总金额
     */
    private BigDecimal balanceTotal;

    public BigDecimal getBalanceTotal() {
        return balanceTotal;
    }

    public void setBalanceTotal(BigDecimal balanceTotal) {
        this.balanceTotal = balanceTotal;
    }

    public PaginationSupport<PartnerAccount> getPsPartnerAccount() {
        return psPartnerAccount;
    }

    public void setPsPartnerAccount(PaginationSupport<PartnerAccount> psPartnerAccount) {
        this.psPartnerAccount = psPartnerAccount;
    }
}
