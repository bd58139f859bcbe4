/*
 * One user record is reused for the signed-in user, for friends and for ranking rows, so any
 * instance may have only some fields set and the rest stay null. Every field is a String,
 * including score, userlevel and the ids, so numeric use needs parsing by the caller.
 */
package com.braretix.intelem.bean;

/**
 * 用户:登录用户、好友与排行榜中的用户
 */
public class User {
	/**
	 * userId and loginName are separate fields, so setting one leaves the other unchanged.
	 */
	private String userId;
	private String password;
	private String loginName;
	private String username;
	private String cookie;
	private String usertype;
	private String cityname;
	private String company;
	/**
	 * The underscore in the field name carries into getHead_url and setHead_url, so any code that
	 * looks these up by name must use this spelling.
	 */
	private String head_url;
	private String orderid;
	/**
	 * This is text, so a ranking sort must parse it; comparing the strings puts "100" before "99".
	 */
	private String score;
	private String shareid;
	private String userinfo;
	private String userlevel;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getHead_url() {
		return head_url;
	}

	public void setHead_url(String head_url) {
		this.head_url = head_url;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public String getUserlevel() {
		return userlevel;
	}

	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
	}
}
