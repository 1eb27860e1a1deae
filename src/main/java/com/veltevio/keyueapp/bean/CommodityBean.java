/*
 * Carries one commodity's id, name, image, content text, price and owning store id through plain
 * accessors. It implements Serializable, so the whole object can be written out and read back by
 * Java serialization.
 */
package com.veltevio.keyueapp.bean;

import java.io.Serializable;

public class CommodityBean implements Serializable {
	/**
	 * The version is fixed so the serialized form keeps the same id across builds. It has to
	 * change when a field change should make older serialized data unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String img;
	private String content;
	private double price;
	private String storeId;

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

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
}
