/*
 * Holds one points record: an int amount, the time it was added as text, and a change type string,
 * with plain accessors and no parsing.
 */
package com.veltevio.keyueapp.bean;

public class IntegralBean {
	private int integral;
	private String addtime;
	private String change_type;

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getChange_type() {
		return change_type;
	}

	public void setChange_type(String change_type) {
		this.change_type = change_type;
	}
}
