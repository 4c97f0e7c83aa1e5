/*
 * Carries a ticket count and a points amount for a flight-coupon exchange, both as strings that
 * callers parse before any arithmetic.
 */
package com.drabera.liekong.models;

/** 机票优惠券兑换专用bean */
public class FlightExchangeBean {
	
	private String flightCount;	//机票数量
	private String coupons;			//积分

	public String getFlightCount() {
		return flightCount;
	}
	public void setFlightCount(String flightCount) {
		this.flightCount = flightCount;
	}
	public String getCoupons() {
		return coupons;
	}
	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}
	

}
