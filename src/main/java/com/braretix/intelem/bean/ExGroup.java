/*
 * Mutable row model for lists such as the pop-up menu and the address picker. The menu adapter
 * reads name, count and hasNew; the address adapter reads only name.
 */
package com.braretix.intelem.bean;

/**
 * 列表中的一组:菜单项、地区等
 */
public class ExGroup {
	private int id;
	private String name;
	private int count;
	/**
	 * ChoutiAdapter shows count only while this is true.
	 */
	private boolean hasNew;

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

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
}
