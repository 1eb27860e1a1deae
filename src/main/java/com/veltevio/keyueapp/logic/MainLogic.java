/*
 * Holds app-wide state in one lazily created instance: the logged-in user, lists of stores,
 * cities, commodities, menus, dishes to buy, image URLs and refund reasons, plus the current area
 * and item selections. Each field has a plain getter and setter. Getters hand back the stored
 * object itself, so a caller that adds to a returned list changes what every other caller sees.
 * clear drops the instance, and the next getIns builds a new one with empty lists again;
 * ConfigApp.clearSharePreferences uses this to reset it.
 */
package com.veltevio.keyueapp.logic;

import android.graphics.Bitmap;

import com.veltevio.keyueapp.bean.BackReasonBean;
import com.veltevio.keyueapp.bean.CityBean;
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.bean.FenleiBean;
import com.veltevio.keyueapp.bean.OnSaleMenuBean;
import com.veltevio.keyueapp.bean.QvyuBean;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.bean.UserInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MainLogic {
	/**
	 * Created on the first getIns call and set back to null by clear.
	 */
	private static MainLogic ins;
	/**
	 * Null until setUserInfo is called, including right after clear.
	 */
	private UserInfoBean userInfo;

	/**
	 * Lists start empty, not null, so callers can iterate over them before any data is loaded.
	 */
	private List<StoreBean> f1StoreList = new ArrayList<StoreBean>();
	private List<StoreBean> f2StoreList = new ArrayList<StoreBean>();
	private List<CityBean> cityList = new ArrayList<CityBean>();
	private QvyuBean qvyu = new QvyuBean();
	private FenleiBean fenlei = new FenleiBean();
	private List<OnSaleMenuBean> onSaleMenuList = new ArrayList<OnSaleMenuBean>();
	private List<CommodityBean> f1onsaleList = new ArrayList<CommodityBean>();
	private List<CommodityBean> f1freeList = new ArrayList<CommodityBean>();

	/**
	 * Selection values start as empty strings rather than null.
	 */
	private String areaId = "";
	private String tradingId = "";
	private String item1Id = "";
	private String item2Id = "";
	private String areaStr = "";
	private String itemStr = "";
	private List<DishBean> buyList = new ArrayList<DishBean>();
	/**
	 * Null until setHead stores a bitmap.
	 */
	private Bitmap head;
	private List<String> bigImgList = new ArrayList<String>();
	private List<BackReasonBean> reasonList = new ArrayList<BackReasonBean>();

	/**
	 * Builds the instance on first use and returns that same one until clear is called.
	 */
	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}

	/**
	 * Later getIns calls get a fresh instance. References already obtained still point at the old
	 * object and its lists.
	 */
	public static void clear() {

		ins = null;
	}

	public UserInfoBean getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	public List<StoreBean> getF1StoreList() {
		return f1StoreList;
	}

	/**
	 * Stores the given list itself, so later changes the caller makes to that list show up here
	 * too.
	 */
	public void setF1StoreList(List<StoreBean> f1StoreList) {
		this.f1StoreList = f1StoreList;
	}

	public List<StoreBean> getF2StoreList() {
		return f2StoreList;
	}

	public void setF2StoreList(List<StoreBean> f2StoreList) {
		this.f2StoreList = f2StoreList;
	}

	public List<CityBean> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityBean> cityList) {
		this.cityList = cityList;
	}

	public QvyuBean getQvyu() {
		return qvyu;
	}

	public void setQvyu(QvyuBean qvyu) {
		this.qvyu = qvyu;
	}

	public FenleiBean getFenlei() {
		return fenlei;
	}

	public void setFenlei(FenleiBean fenlei) {
		this.fenlei = fenlei;
	}

	

	public List<OnSaleMenuBean> getOnSaleMenuList() {
		return onSaleMenuList;
	}

	public void setOnSaleMenuList(List<OnSaleMenuBean> onSaleMenuList) {
		this.onSaleMenuList = onSaleMenuList;
	}

	public List<CommodityBean> getF1onsaleList() {
		return f1onsaleList;
	}

	public void setF1onsaleList(List<CommodityBean> f1onsaleList) {
		this.f1onsaleList = f1onsaleList;
	}

	public List<CommodityBean> getF1freeList() {
		return f1freeList;
	}

	public void setF1freeList(List<CommodityBean> f1freeList) {
		this.f1freeList = f1freeList;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getTradingId() {
		return tradingId;
	}

	public void setTradingId(String tradingId) {
		this.tradingId = tradingId;
	}

	public String getItem1Id() {
		return item1Id;
	}

	public void setItem1Id(String item1Id) {
		this.item1Id = item1Id;
	}

	public String getItem2Id() {
		return item2Id;
	}

	public void setItem2Id(String item2Id) {
		this.item2Id = item2Id;
	}

	public String getAreaStr() {
		return areaStr;
	}

	public void setAreaStr(String areaStr) {
		this.areaStr = areaStr;
	}

	public String getItemStr() {
		return itemStr;
	}

	public void setItemStr(String itemStr) {
		this.itemStr = itemStr;
	}

	public List<DishBean> getBuyList() {
		return buyList;
	}

	public void setBuyList(List<DishBean> buyList) {
		this.buyList = buyList;
	}

	public Bitmap getHead() {
		return head;
	}

	public void setHead(Bitmap head) {
		this.head = head;
	}

	public List<String> getBigImgList() {
		return bigImgList;
	}

	public void setBigImgList(List<String> bigImgList) {
		this.bigImgList = bigImgList;
	}

	public List<BackReasonBean> getReasonList() {
		return reasonList;
	}

	public void setReasonList(List<BackReasonBean> reasonList) {
		this.reasonList = reasonList;
	}



	
	
}
