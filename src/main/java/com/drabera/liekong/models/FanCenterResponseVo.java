/*
 * Gathers what a user's fan-center view needs into one response object: the partner and its
 * account balance, counts of unpaid orders, coupon codes and fans, card info, enrollment status,
 * profile and card photos, and the membership card number. It holds no logic; each value is set
 * separately by the code that builds the response and read back unchanged.
 */
package com.drabera.liekong.models;

import java.util.ArrayList;
import java.util.List;

public class FanCenterResponseVo {
	private Partner partner;
	private PartnerAccountBlance partnerAccountBlance;
	/**
	 * Counts arrive as strings, so a client that adds or compares them parses them first; an unset
	 * count is null.
	 */
	private String ordernum;//未支付订单数量
	private String virtualgiftnum;//卷码数量
	private String flighternum;//粉丝总数
	private List<CardInfo> cardinfonewlist;
	private String isEnroll;//是否报名
	/**
	 * headpic and bgpic stay null when the user has none; cardfirstphotolist starts as an empty
	 * list, so its getter returns non-null until a setter passes null.
	 */
	private ProductPhoto headpic;
	private ProductPhoto bgpic;
	/**
	 * The initial ArrayList is mutable, so a caller may add photos to the list returned by the
	 * getter without calling the setter first.
	 */
	private List<ProductPhoto> cardfirstphotolist = new ArrayList<ProductPhoto>();
	/**
	 * Unlike cardfirstphotolist this list has no initializer, so check for null before iterating.
	 */
	private List<ProductPhoto> giftphotolist;
	private String cardnum;//会员卡编号
	public Partner getPartner() {
		return partner;
	}
	public void setPartner(Partner partner) {
		this.partner = partner;
	}
	public PartnerAccountBlance getPartnerAccountBlance() {
		return partnerAccountBlance;
	}
	public void setPartnerAccountBlance(PartnerAccountBlance partnerAccountBlance) {
		this.partnerAccountBlance = partnerAccountBlance;
	}
	public String getOrdernum() {
		return ordernum;
	}
	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}
	public String getVirtualgiftnum() {
		return virtualgiftnum;
	}
	public void setVirtualgiftnum(String virtualgiftnum) {
		this.virtualgiftnum = virtualgiftnum;
	}
	public String getFlighternum() {
		return flighternum;
	}
	public void setFlighternum(String flighternum) {
		this.flighternum = flighternum;
	}
	public List<CardInfo> getCardinfonewlist() {
		return cardinfonewlist;
	}
	public void setCardinfonewlist(List<CardInfo> cardinfonewlist) {
		this.cardinfonewlist = cardinfonewlist;
	}
	public String getIsEnroll() {
		return isEnroll;
	}
	public void setIsEnroll(String isEnroll) {
		this.isEnroll = isEnroll;
	}
	public ProductPhoto getHeadpic() {
		return headpic;
	}
	public void setHeadpic(ProductPhoto headpic) {
		this.headpic = headpic;
	}
	public ProductPhoto getBgpic() {
		return bgpic;
	}
	public void setBgpic(ProductPhoto bgpic) {
		this.bgpic = bgpic;
	}
	public List<ProductPhoto> getCardfirstphotolist() {
		return cardfirstphotolist;
	}
	/**
	 * Replaces the initial list outright; passing null discards it along with any photos already
	 * added through the getter.
	 */
	public void setCardfirstphotolist(List<ProductPhoto> cardfirstphotolist) {
		this.cardfirstphotolist = cardfirstphotolist;
	}
	public List<ProductPhoto> getGiftphotolist() {
		return giftphotolist;
	}
	public void setGiftphotolist(List<ProductPhoto> giftphotolist) {
		this.giftphotolist = giftphotolist;
	}
	public String getCardnum() {
		return cardnum;
	}
	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}
	
	
	
}
