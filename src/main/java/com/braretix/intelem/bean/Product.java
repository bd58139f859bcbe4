/*
 * Holds one id and name pair for a drop-down list; either constructor may be used.
 */
package com.braretix.intelem.bean;

/**
 * 下拉列表中的一项:产品类型、品牌、型号或地区
 */
public class Product {
	private String id;
	private String name;

	public Product() {
	}

	public Product(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns only the name, so list adapters that show items through toString show the name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
