/*
 * Collects fixed values shared across the app: server addresses, the app id, the remote method
 * names sent as api_name, integer result and request codes, and preference keys for the user.
 * Fields in the nested interfaces are implicitly public, static and final, so the bare int
 * declarations in RESULT_CODE and REQUEST_CODE are constants too.
 */
package com.veltevio.keyueapp.util;

public class Constant {
	public static final String KEY = "";
	/**
	 * Sent as the appid parameter on API calls.
	 */
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String IMG_URL = "";

	public static final String ROOT_URL = "http://shop.example/";
	/**
	 * This address already includes its own query string.
	 */
	public static final String UPLOAD_FILE_URL = "http://shop.example/?m=api&a=uploadImage&appid=1&submit=submit";

	/**
	 * Each value is the method name that a request sends under api_name; IntegrelFragment2, for
	 * example, sends GET_RECORDED.
	 */
	public interface BIZ {
		public static final String LOGIN = "veltevio.user.login";
		public static final String GET_VERIFYCODE = "veltevio.user.sendVerifyCode";

		public static final String REG = "veltevio.user.register";

		public static final String CHECK_MOBILE = "veltevio.user.checkMobileRegistered";

		public static final String CHECK_VERIFYCODE = "veltevio.user.checkVerifyCodeValid";

		public static final String GET_INTEGRAL_DETAIL = "veltevio.user.getIntegralList";

		public static final String MODIFY_MY_INFO = "veltevio.user.editUserInfo";
		public static final String GET_USER_INFO = "veltevio.user.getUserInfo";

		public static final String LOGOUT = "veltevio.user.logout";
		public static final String GET_AREA_LIST = "veltevio.city.getAreaList";

		public static final String GET_STORE_HTML = "veltevio.article.getArticleDetail";

		public static final String GET_ITEM1_LIST = "veltevio.category.getClassList";

		public static final String GET_CITY_LIST = "veltevio.city.getOpenedCityList";
		
		public static final String GET_DISH_LIST = "veltevio.item.getItemList";
		public static final String GET_STORE_LIST = "veltevio.merchant.getMerchantList";
		public static final String GET_STORE_IMG = "veltevio.article.getCustFlashList";

		public static final String GET_STORE = "veltevio.merchant.getMerchantInfo";

		public static final String GET_STORE_MENU = "veltevio.merchant.getMerchantClassList";

		public static final String GET_AREA2_LIST = "veltevio.city.getTradingAreaList";

		public static final String GET_ONSALE_MENU = "veltevio.category.getCouponClassList";

		public static final String GET_ONSALE_LIST = "veltevio.item.getCouponList";

		public static final String GET_BOOK_LIST = "veltevio.collect.getCollectList";

		public static final String GET_ITEM2_LIST = "veltevio.category.getSortListByClassId";

		public static final String GET_ADD_ORDER = "veltevio.order.addOrder";

		public static final String GET_STORE_ASSESS = "veltevio.merchant.getMerchantCommentList";

		public static final String GET_ADD_BOOK = "veltevio.collect.addCollect";

		public static final String MODIFY_PHONE = "veltevio.user.bindMobile";

		public static final String MODIFY_PASSWORD_BY_CODE = "veltevio.user.findPasswordBySms";

		public static final String GET_ORDER_LIST = "veltevio.order.getOrderList";

		public static final String GET_PAY_INFO = "veltevio.pay.getPayInfoByOrderId";

		public static final String GET_ORDER_DETAIL = "veltevio.order.getOrderInfo";

		public static final String GET_UNRECORD = "veltevio.order.getPreCommentList";
		
		public static final String GET_REMOVE_BOOK = "veltevio.collect.cancelCollect";
		
		public static final String GET_GUANGGAO  = "veltevio.mall.getMallHomeImgList";
		
		/**
		 * IntegrelFragment2 pages through this one with firstRow and fetch_num.
		 */
		public static final String GET_RECORDED  = "veltevio.order.getCommentList";
		
		public static final String ADD_REPLY = "veltevio.order.commentOrder";
		
		public static final String MODIFY_PASSWORD = "veltevio.user.setPassword";
		
		public static final String GET_BACK_REASON = "veltevio.order.getRefundReasonList";
		
		public static final String UPLOAD_BACK = "veltevio.order.refundApply";
		
		public static final String CHANGE_CITY = "veltevio.city.changeCity";
		
	}
	
	 /**
	  * The three values differ, so a receiver can tell the outcomes apart by equality alone.
	  */
	 public interface RESULT_CODE {
	        public int REFRESH = 0;
	        public int RELOGIN = 99999;
	        public int PAY_SUCCESS = 99998;
	    }
	 
	 public interface REQUEST_CODE {
	        public int REQUEST = 10000;
	  }
	 
	 /**
	  * Key names for values stored about the user.
	  */
	 public interface USER {
		 public static final String USERNAME = "username";
		 /**
		  * The same key that IntegrelFragment2 reads from ConfigApp.getConfig() to send the
		  * PHPSESSID parameter.
		  */
		 public static final String PHPSESSID = "phpsessid";
		 public static final String PASSWORD = "password";
	 }
}
