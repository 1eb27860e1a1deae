/*
 * Carries one comment record: a remark, a logo, a back text, the store name and an int score, with
 * plain accessors and no checks. score defaults to 0 until set.
 */
package com.veltevio.keyueapp.bean;

public class RecordBean {
	private String id;
	private String remark;
	private String logo;
	private String back;
	private String storeName;
	private int score;

	public void setId(String id) {
		this.id = id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getBack() {
		return back;
	}

	public void setBack(String back) {
		this.back = back;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
