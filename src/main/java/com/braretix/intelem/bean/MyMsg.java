/*
 * Mutable message record, also reused for one line of delivery progress. MsgAdapter reads only
 * content and createdate; all fields are Strings and stay null until set.
 */
package com.braretix.intelem.bean;

/**
 * 消息:用户消息,也用作配送进度的一行
 */
public class MyMsg {
	private String id;
	private String userid;
	private String content;
	/**
	 * Shown as-is in the time column, with no formatting or parsing.
	 */
	private String createdate;
	private String active;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}
}
