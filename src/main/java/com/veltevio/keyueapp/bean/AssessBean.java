/*
 * Plain holder of one store comment, with every field kept as text. AssessAdatper parses score for
 * the rating bar and loads userImg with Picasso only when it is not empty.
 */
package com.veltevio.keyueapp.bean;

public class AssessBean {
	private String mobile;
	private String remark;
	private String score;
	private String userImg;
	private String userName;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserImg() {
		return userImg;
	}

	public void setUserImg(String userImg) {
		this.userImg = userImg;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
