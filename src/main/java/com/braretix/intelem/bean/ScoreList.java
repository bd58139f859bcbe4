/*
 * Holds one score record exactly as received: every field, including jf and createdate, is kept as
 * text, and the class does no parsing or checking, so callers must convert values themselves.
 */
package com.braretix.intelem.bean;

/**
 * 集分记录中的一条
 */
public class ScoreList {
	private String type;
	private String from;
	private String brand;
	/**
	 * This is text, not a number, so parse it before adding or comparing; string order puts "10"
	 * before "9".
	 */
	private String jf;
	private String checkStatus;
	private String createdate;
	private String show;
	private String cityname;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	public String getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getShow() {
		return show;
	}

	public void setShow(String show) {
		this.show = show;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
