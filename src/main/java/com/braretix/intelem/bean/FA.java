/*
 * Plain data holder for one dealer. Every field is a String, including phone numbers and level,
 * and is stored exactly as set. Getters return null until the matching setter has run.
 */
package com.braretix.intelem.bean;

/**
 * 经销商
 */
public class FA {
	private String id;
	private String faname;
	private String facontactname;
	private String fatel;
	private String famobile;
	private String falevel;
	/**
	 * Kept as given; whether it is relative or absolute is up to the caller.
	 */
	private String photourl;
	private String famainbrand;
	private String famainproduct;

	public void setId(String id) {
		this.id = id;
	}

	public String getFaname() {
		return faname;
	}

	public void setFaname(String faname) {
		this.faname = faname;
	}

	public void setFacontactname(String facontactname) {
		this.facontactname = facontactname;
	}

	public String getFatel() {
		return fatel;
	}

	public void setFatel(String fatel) {
		this.fatel = fatel;
	}

	public String getFamobile() {
		return famobile;
	}

	public void setFamobile(String famobile) {
		this.famobile = famobile;
	}

	public String getFalevel() {
		return falevel;
	}

	public void setFalevel(String falevel) {
		this.falevel = falevel;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getFamainbrand() {
		return famainbrand;
	}

	public void setFamainbrand(String famainbrand) {
		this.famainbrand = famainbrand;
	}

	public void setFamainproduct(String famainproduct) {
		this.famainproduct = famainproduct;
	}
}
