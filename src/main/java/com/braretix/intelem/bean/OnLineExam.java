/*
 * Mutable record for one online training or exam item. exam_url, ifexam, isStudy, isPassed and
 * ifgood start as empty strings, so their getters return "" rather than null before any setter
 * runs. The other fields start as null. Callers can therefore call equals on those five without a
 * null check. All values are Strings and none is parsed here.
 */
package com.braretix.intelem.bean;

/**
 * 在线培训与考试的一项
 */
public class OnLineExam {
	private String id;
	private String name;
	private String summary;
	private String thumbPic;
	private String online_url;
	/**
	 * Starts as "" so an item without an exam still returns a non-null value.
	 */
	private String exam_url = "";
	private String place_id;
	private String code;
	private String goodno;
	/**
	 * Status fields read back as "" until set; a setter given null makes them null again.
	 */
	private String ifexam = "";
	private String isStudy = "";
	private String isPassed = "";
	private String ifgood = "";

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getThumbPic() {
		return thumbPic;
	}

	public void setThumbPic(String thumbPic) {
		this.thumbPic = thumbPic;
	}

	public String getOnline_url() {
		return online_url;
	}

	public void setOnline_url(String online_url) {
		this.online_url = online_url;
	}

	public String getExam_url() {
		return exam_url;
	}

	public void setExam_url(String exam_url) {
		this.exam_url = exam_url;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getGoodno() {
		return goodno;
	}

	public void setGoodno(String goodno) {
		this.goodno = goodno;
	}

	public String getIfexam() {
		return ifexam;
	}

	public void setIfexam(String ifexam) {
		this.ifexam = ifexam;
	}

	public String getIsStudy() {
		return isStudy;
	}

	public void setIsStudy(String isStudy) {
		this.isStudy = isStudy;
	}

	public String getIsPassed() {
		return isPassed;
	}

	public void setIsPassed(String isPassed) {
		this.isPassed = isPassed;
	}

	public String getIfgood() {
		return ifgood;
	}

	public void setIfgood(String ifgood) {
		this.ifgood = ifgood;
	}
}
