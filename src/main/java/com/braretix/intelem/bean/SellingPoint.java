/*
 * Holds one shared selling point with its author, time, like count and the product type, brand and
 * model it belongs to. Because it implements Serializable, an instance can be passed where Java
 * serialization is used, such as an Intent extra; every field is a String or an int.
 */
package com.braretix.intelem.bean;

import java.io.Serializable;

/**
 * 产品卖点分享
 */
public class SellingPoint implements Serializable {
	private String id;
	private String title;
	private String content;
	/**
	 * A count kept as an int, so it starts at 0 on a new object.
	 */
	private int good;
	private String time;
	private String username;
	private String type;
	private String brand;
	private String model;
	private String zhiding;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGood() {
		return good;
	}

	public void setGood(int good) {
		this.good = good;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getZhiding() {
		return zhiding;
	}

	public void setZhiding(String zhiding) {
		this.zhiding = zhiding;
	}
}
