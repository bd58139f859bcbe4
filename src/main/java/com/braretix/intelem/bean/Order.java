/*
 * Plain holder for one gift exchange order: callers fill it through the setters and read it back
 * through the getters. Nothing here checks or converts the values, so unset text fields stay null
 * and the two int fields stay 0.
 */
package com.braretix.intelem.bean;

/**
 * 礼品兑换订单
 */
public class Order {
	private String id;
	private String giftname;
	/**
	 * The two whole-number fields; jf is an int here, while ScoreList keeps its jf as text.
	 */
	private int giftcount;
	private int jf;
	private String createdate;
	private String active;
	private String sendorder;
	private String imgUrl;
	private String eBrands;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGiftname() {
		return giftname;
	}

	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}

	public int getGiftcount() {
		return giftcount;
	}

	public void setGiftcount(int giftcount) {
		this.giftcount = giftcount;
	}

	public int getJf() {
		return jf;
	}

	public void setJf(int jf) {
		this.jf = jf;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setSendorder(String sendorder) {
		this.sendorder = sendorder;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String geteBrands() {
		return eBrands;
	}

	public void seteBrands(String eBrands) {
		this.eBrands = eBrands;
	}
}
