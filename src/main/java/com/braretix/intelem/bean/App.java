/*
 * Plain data holder for one recommended app, with its name, icon, summary, level and download URL
 * all kept as strings. No field is parsed or checked, and each getter returns null until its
 * setter runs.
 */
package com.braretix.intelem.bean;

/**
 * 推荐下载的应用
 */
public class App {
	private String id;
	private String name;
	private String icon;
	private String summary;
	private String level;
	/**
	 * Stored exactly as given; nothing here checks that it is a usable address.
	 */
	private String down_url;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getDown_url() {
		return down_url;
	}

	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}
}
