/*
 * Serializable row for the model list, also used for training entries, so it can be passed between
 * activities as an extra. Every field, including jf and count, is kept as a String. Nothing is
 * parsed to a number here, and unset fields read back as null.
 */
package com.braretix.intelem.bean;

import java.io.Serializable;

/**
 * 机型列表中的一行:机型、品牌、集分、销量,也用作培训条目
 */
public class Jljx implements Serializable {
	private String id;
	private String title;
	private String hint;
	private String jf;
	/**
	 * Stored as text; callers must parse it themselves before doing arithmetic.
	 */
	private String count;
	private String reply;
	private String time;
	private String imgUrl;
	private String tainYN;
	/**
	 * Its accessors are named getQReportID and setQReportID, with a capital Q.
	 */
	private String qReportID;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getJf() {
		return jf;
	}

	public void setJf(String jf) {
		this.jf = jf;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getTainYN() {
		return tainYN;
	}

	public void setTainYN(String tainYN) {
		this.tainYN = tainYN;
	}

	public String getQReportID() {
		return qReportID;
	}

	public void setQReportID(String qReportID) {
		this.qReportID = qReportID;
	}
}
