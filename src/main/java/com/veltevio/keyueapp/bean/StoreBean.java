/*
 * Carries one store's details through plain accessors: id, name, header image, content, time text,
 * a booking flag, address, star, points and the about, contact and join texts. Most values are
 * strings and are not parsed or checked here. address and contactUs have setters but no getters.
 */
package com.veltevio.keyueapp.bean;

public class StoreBean {
	private String id;
	private String name;
	private String headImg;
	private String content;
	private String time;
	/**
	 * Read through isBook, the boolean getter form; it is false until set.
	 */
	private boolean book;
	private String address;
	/**
	 * Rating is kept as text, as is integral below, so callers must parse both before any
	 * arithmetic.
	 */
	private String star;
	private String integral;
	private String aboutUs;
	private String contactUs;
	private String joinUs;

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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isBook() {
		return book;
	}

	public void setBook(boolean book) {
		this.book = book;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getAboutUs() {
		return aboutUs;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}

	public void setContactUs(String contactUs) {
		this.contactUs = contactUs;
	}

	public String getJoinUs() {
		return joinUs;
	}

	public void setJoinUs(String joinUs) {
		this.joinUs = joinUs;
	}
}
