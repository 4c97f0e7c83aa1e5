/*
 * Bundles a contestant, their photos and one page of comments for a detail view. Its fields are
 * package-private, so classes in this package can read them without the getters.
 */
package com.drabera.liekong.models;

import java.util.List;

public class HotDetailBean {

	FlighterBean flighter;//选手信息
	List<ProductPhoto>  pflighterList;//选手图片，注意要判断图片的分辨率，有可能会报错
	PaginationSupport<CommentInfo> ps;//评论信息
	public FlighterBean getFlighter() {
		return flighter;
	}
	public void setFlighter(FlighterBean flighter) {
		this.flighter = flighter;
	}
	public List<ProductPhoto> getPflighterList() {
		return pflighterList;
	}
	public void setPflighterList(List<ProductPhoto> pflighterList) {
		this.pflighterList = pflighterList;
	}
	public PaginationSupport<CommentInfo> getPs() {
		return ps;
	}
	public void setPs(PaginationSupport<CommentInfo> ps) {
		this.ps = ps;
	}
	
}
