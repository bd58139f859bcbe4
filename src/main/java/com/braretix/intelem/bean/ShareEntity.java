/*
 * Describes one cell of a share grid: an int id, a display name and two int values, icon and
 * background, all stored as given without checks.
 */
package com.braretix.intelem.bean;

/**
 * 分享方式:分享宫格中的一格
 */
public class ShareEntity {
	private int id;
	private String name;
	private int icon;
	private int background;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getBackground() {
		return background;
	}

	public void setBackground(int background) {
		this.background = background;
	}
}
