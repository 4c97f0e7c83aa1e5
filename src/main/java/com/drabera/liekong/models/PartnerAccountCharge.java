package com.drabera.liekong.models;

import java.io.Serializable;

/**
 * 一张充值订单
 */
public class PartnerAccountCharge implements Serializable {
}
