/*
 * Gift record used both for point redemption and as a shopping-cart line. It is Serializable and
 * every field is a primitive or a String, so whole instances can be placed in an Intent or Bundle.
 * Numeric fields default to 0, strings to null and selected to false.
 */
package com.braretix.intelem.bean;

import java.io.Serializable;

/**
 * 礼品:集分兑换的礼品,也是购物车中的一项
 */
public class GiftEntity implements Serializable {
	private int id;
	private int type;
	private String title;
	/**
	 * Int score per gift; callers multiply by count for a total. For example, a score of 200 with
	 * count 3 gives 600.
	 */
	private int score;
	private String imgUrl;
	/**
	 * Quantity held as a mutable int, so a cart can change it in place.
	 */
	private int count;
	private String address;
	private String area;
	private String skuid;
	private String isZhongjiang;
	/**
	 * Selection flag for the cart; it is copied along with everything else when the object is
	 * serialized.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSkuid() {
		return skuid;
	}

	public void setSkuid(String skuid) {
		this.skuid = skuid;
	}

	public String getIsZhongjiang() {
		return isZhongjiang;
	}

	public void setIsZhongjiang(String isZhongjiang) {
		this.isZhongjiang = isZhongjiang;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
