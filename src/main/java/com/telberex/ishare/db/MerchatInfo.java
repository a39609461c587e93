/*
 * Three string fields with plain accessors. The price is kept as text, not a number, and any field
 * not set reads back as null.
 */
package com.telberex.ishare.db;

/**
 * 同款商品的一个商家：商品 id、商家名与价格
 */
public class MerchatInfo {
	private String id;
	private String merchatName;
	private String price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMerchatName() {
		return merchatName;
	}

	public void setMerchatName(String merchatName) {
		this.merchatName = merchatName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
