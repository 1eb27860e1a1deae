/*
 * Carries one dish's id, name, image, type, price, discount, count and sales number through plain
 * accessors. Nothing here combines price with discount, so any amount payable is worked out by the
 * caller. count and salesNum start at 0 until set.
 */
package com.veltevio.keyueapp.bean;

public class DishBean {
	private String id;
	private String name;
	private String img;
	private String type;
	private double price;
	private double discount;
	private int count;
	private int salesNum;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getSalesNum() {
		return salesNum;
	}

	public void setSalesNum(int salesNum) {
		this.salesNum = salesNum;
	}
}
