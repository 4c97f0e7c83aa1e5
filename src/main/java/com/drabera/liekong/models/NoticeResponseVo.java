package com.drabera.liekong.models;

/** 消息提醒 */

public class NoticeResponseVo {
	/**
	 * Three parallel groups follow: at-who, private letter and system message. Each has an unread
	 * count, a latest message and that message's date.
	 */
	private String atwhonotreadnum; // 评论未读数量
	private String atwhoFirstMessage; // 最近一条评论
	private String atwhoFirstMessageDate; // atwho消息日期
	
	/**
	 * Same shape as the at-who group; the count is text, so parse it before any arithmetic or zero
	 * check.
	 */
	private String privateletternotreadnum;
	private String privateletterFirstMessage;
	private String privateletterFirstMessageDate;
	
	/**
	 * All nine values start null; a group that is never filled stays null rather than "0".
	 */
	private String sysmessagenotreadnum; // 系统未读数量
	private String sysmessageFirstMessage;
	/**
	 * Dates are plain strings with no format fixed here, so sorting them as text works only if
	 * every writer uses the same pattern.
	 */
	private String sysmessageFirstMessageDate;
	/**
	 * @return the sysmessagenotreadnum
	 */
	public String getSysmessagenotreadnum() {
		return sysmessagenotreadnum;
	}
	/**
	 * @param sysmessagenotreadnum the sysmessagenotreadnum to set
	 */
	public void setSysmessagenotreadnum(String sysmessagenotreadnum) {
		this.sysmessagenotreadnum = sysmessagenotreadnum;
	}
	/**
	 * @return the sysmessageFirstMessage
	 */
	public String getSysmessageFirstMessage() {
		return sysmessageFirstMessage;
	}
	/**
	 * @param sysmessageFirstMessage the sysmessageFirstMessage to set
	 */
	public void setSysmessageFirstMessage(String sysmessageFirstMessage) {
		this.sysmessageFirstMessage = sysmessageFirstMessage;
	}
	/**
	 * @return the sysmessageFirstMessageDate
	 */
	public String getSysmessageFirstMessageDate() {
		return sysmessageFirstMessageDate;
	}
	/**
	 * @param sysmessageFirstMessageDate the sysmessageFirstMessageDate to set
	 */
	public void setSysmessageFirstMessageDate(String sysmessageFirstMessageDate) {
		this.sysmessageFirstMessageDate = sysmessageFirstMessageDate;
	}
	/**
	 * @return the atwhonotreadnum
	 */
	public String getAtwhonotreadnum() {
		return atwhonotreadnum;
	}
	/**
	 * @param atwhonotreadnum the atwhonotreadnum to set
	 */
	public void setAtwhonotreadnum(String atwhonotreadnum) {
		this.atwhonotreadnum = atwhonotreadnum;
	}
	/**
	 * @return the atwhoFirstMessage
	 */
	public String getAtwhoFirstMessage() {
		return atwhoFirstMessage;
	}
	/**
	 * @param atwhoFirstMessage the atwhoFirstMessage to set
	 */
	public void setAtwhoFirstMessage(String atwhoFirstMessage) {
		this.atwhoFirstMessage = atwhoFirstMessage;
	}
	/**
	 * @return the atwhoFirstMessageDate
	 */
	public String getAtwhoFirstMessageDate() {
		return atwhoFirstMessageDate;
	}
	/**
	 * @param atwhoFirstMessageDate the atwhoFirstMessageDate to set
	 */
	public void setAtwhoFirstMessageDate(String atwhoFirstMessageDate) {
		this.atwhoFirstMessageDate = atwhoFirstMessageDate;
	}
	/**
	 * @return the privateletternotreadnum
	 */
	public String getPrivateletternotreadnum() {
		return privateletternotreadnum;
	}
	/**
	 * @param privateletternotreadnum the privateletternotreadnum to set
	 */
	public void setPrivateletternotreadnum(String privateletternotreadnum) {
		this.privateletternotreadnum = privateletternotreadnum;
	}
	/**
	 * @return the privateletterFirstMessage
	 */
	public String getPrivateletterFirstMessage() {
		return privateletterFirstMessage;
	}
	/**
	 * @param privateletterFirstMessage the privateletterFirstMessage to set
	 */
	public void setPrivateletterFirstMessage(String privateletterFirstMessage) {
		this.privateletterFirstMessage = privateletterFirstMessage;
	}
	/**
	 * @return the privateletterFirstMessageDate
	 */
	public String getPrivateletterFirstMessageDate() {
		return privateletterFirstMessageDate;
	}
	/**
	 * @param privateletterFirstMessageDate the privateletterFirstMessageDate to set
	 */
	public void setPrivateletterFirstMessageDate(
			String privateletterFirstMessageDate) {
		this.privateletterFirstMessageDate = privateletterFirstMessageDate;
	}
	
	
}
