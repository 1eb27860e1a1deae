/*
 * Carries a user's birthday, header image, mobile number, nickname, points and three int codes
 * through plain accessors, with no parsing or checks. Birthday and points are strings.
 */
package com.veltevio.keyueapp.bean;

public class UserInfoBean {
	private String birthday;
	private String headImg;
	private String mobile;
	private String nickname;
	/**
	 * Points are text here, unlike the int amount in IntegralBean.
	 */
	private String integral;
	/**
	 * identity, personal_info and sex are int codes that are not interpreted here; all three stay
	 * 0 until set.
	 */
	private int identity;
	private int personal_info;
	private int sex;

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getPersonal_info() {
		return personal_info;
	}

	public void setPersonal_info(int personal_info) {
		this.personal_info = personal_info;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
