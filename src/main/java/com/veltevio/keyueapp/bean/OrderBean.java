/*
 * Carries one order's id, number, amount, code, pay and back times, status, store name and
 * commodity text through plain accessors. Times are kept as strings and are not parsed here, and
 * the commodities are held as a single string rather than a list.
 */
package com.veltevio.keyueapp.bean;

public class OrderBean {
	private String id;
	/**
	 * status is an int code kept next to statusName; nothing here keeps the two in step, so a
	 * caller that changes one must set the other too.
	 */
	private int status;
	private String no;
	private double amount;
	private String code;
	private String payTime;
	private String backTime;
	private String statusName;
	private String storeName;
	private String commodityStr;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getBackTime() {
		return backTime;
	}

	public void setBackTime(String backTime) {
		this.backTime = backTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getCommodityStr() {
		return commodityStr;
	}

	public void setCommodityStr(String commodityStr) {
		this.commodityStr = commodityStr;
	}
}
