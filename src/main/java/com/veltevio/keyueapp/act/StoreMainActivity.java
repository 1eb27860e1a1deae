/*
 * Shows one merchant's store page: store header, a category-filtered dish menu with a cart, a
 * coupon list, text pages, a photo gallery and reviews, all filled by a chain of POST requests
 * started in onCreate. Each request's success handler stores its results in StoreBean, the bean
 * lists or dishList and then starts the next request, so the order is store info, categories,
 * images, three articles, reviews, dishes, coupons. Dish quantities live on the DishBean objects
 * in dishList. getBuyList derives the cart list and the total from them, and initBottom shows them
 * in the bottom bar. The static handler and sendHandlerMessage let other code adjust the displayed
 * total by one dish's price while this activity is alive.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.AssessAdatper;
import com.veltevio.keyueapp.adapter.CommodityAdapter;
import com.veltevio.keyueapp.adapter.DishAdapter;
import com.veltevio.keyueapp.adapter.InnerMenuAdapter;
import com.veltevio.keyueapp.adapter.Item1Adatper;
import com.veltevio.keyueapp.bean.AssessBean;
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.bean.InnerMenuBean;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;
import com.veltevio.keyueapp.view.DishDialog;
import com.veltevio.keyueapp.view.MyScrollView2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreMainActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private PullToRefreshListView rel1, accesslList;
	private MyScrollView2 rel3, rel4;
	private LinearLayout rel6, body2, body3;
	/**
	 * Chosen from the launching intent: when false, initView switches the first visible tab from
	 * dishes to the coupon list.
	 */
	private boolean isDishFirst = true;

	/**
	 * Merchant id read from the intent; every request in the chain sends it as merchant_id.
	 */
	private String id;
	private ListView itemlist;
	private TextView labaTv, jifenTv, timeTv, feeTv, countTv, gundongTv;
	private RatingBar ratingbar;
	private Item1Adatper adapter5;
	private WebView content4, aboutUs;
	private RelativeLayout leftInnerRel, countRel, bottom;
	/**
	 * chooceType remembers the category filter last passed to getShowList, so the cart panel and
	 * payment result can reapply the same filter.
	 */
	private String name, chooceType;
	private Intent intent;
	private TextView veltevioTv, storeTime, storeContent1, imgCount,storeName;
	private DishDialog dishDialog;
	private ImageView storeImg, bigimg;
	private ListView leftListView, rightListView1, rightListView3;
	private InnerMenuAdapter adapter1;
	private DishAdapter adapter2;
	private CommodityAdapter adapter3;
	private AssessAdatper adapter4;
	private TextView leftBtn, sendBtn;
	/**
	 * Cart total after each dish's discount. getBuyList recomputes it from scratch, and the JIA
	 * and JIAN messages adjust it one unit at a time.
	 */
	private double amount;
	private RadioGroup group1;

	private RadioButton btn1, btn2, btn3, btn4, btn5, btn6;
	/**
	 * Store details filled across several responses: basic info, then about, contact and join
	 * texts that the tab buttons load later.
	 */
	private StoreBean sb = new StoreBean();

	/**
	 * Backing lists for the adapters. Each response fills a temporary list first and then clears
	 * and refills these, so the adapters keep the same list objects.
	 */
	private List<InnerMenuBean> innerMenuList = new ArrayList<InnerMenuBean>();
	private List<AssessBean> assessList = new ArrayList<AssessBean>();
	private List<CommodityBean> commList = new ArrayList<CommodityBean>();
	private TextView title;
	/**
	 * Image URLs from reqForStoreIMG. They are also copied into the shared big-image list that
	 * PictureShowActivity reads.
	 */
	private List<String> imgs = new ArrayList<String>();
	/**
	 * Every loaded dish keyed by item_id. This map is the single owner of dish counts;
	 * showDishList and buyList only hold references to its beans.
	 */
	private HashMap<String, DishBean> dishList = new HashMap<String, DishBean>();
	/**
	 * The subset of dishList shown in the menu, as chosen by getShowList.
	 */
	private List<DishBean> showDishList = new ArrayList<DishBean>();
	/**
	 * Dishes whose count is above zero, rebuilt by getBuyList and shown by the cart panel adapter.
	 */
	private List<DishBean> buyList = new ArrayList<DishBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail_layout);
		context = this;
		// The merchant id has to be read before reqForStore runs, because every request in the
		// chain puts it in the map.
		id = getIntent().getStringExtra("");
		isDishFirst = getIntent().getBooleanExtra("flag", true);
		// The handler is created before the views, and views and adapters exist before the first
		// request, because the network callbacks write into them.
		initHandler();
		initView();
		reqForStore();
	}

	/**
	 * Posts a message to the live activity's handler; after onDestroy nulls mHandler the call does
	 * nothing. The object's toString must be a key of dishList.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = Message.obtain(mHandler, what, object);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Static, so sendHandlerMessage can reach it without an activity reference; it holds whichever
	 * instance last ran initHandler.
	 */
	private static Handler mHandler;
	/**
	 * JIA adds one unit of a dish's discounted price to the total; JIAN (JIA + 1) subtracts one
	 * unit.
	 */
	public static final int JIA = 1001;
	public static final int JIAN = JIA + 1;

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case JIA:
					// The unit price is price × discount × 0.1, so price 20 with discount 8 adds
					// 16.00. The label is formatted to two decimals.
					amount += dishList.get(msg.obj.toString()).getPrice()
							* dishList.get(msg.obj.toString()).getDiscount()
							* 0.1;
					feeTv.setText(String.format("%.2f", amount));
					break;
				case JIAN:
					amount -= dishList.get(msg.obj.toString()).getPrice()
							* dishList.get(msg.obj.toString()).getDiscount()
							* 0.1;
					feeTv.setText(String.format("%.2f", amount));
					break;
				}
			}
		};
	}

	/**
	 * Finds the views, attaches the adapters to their lists and wires the listeners. Checking a
	 * tab at the end triggers the tab listener so the first panel is set up.
	 */
	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		veltevioTv = (TextView) findViewById(R.id.ky);
		veltevioTv.setOnClickListener(this);
		gundongTv = (TextView) findViewById(R.id.gundongTv);
		bottom = (RelativeLayout) findViewById(R.id.bottom);
		countRel = (RelativeLayout) findViewById(R.id.countRel);
		countRel.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		feeTv = (TextView) findViewById(R.id.feeTv);
		countTv = (TextView) findViewById(R.id.countTv);
		rel1 = (PullToRefreshListView) findViewById(R.id.rel1);
		rel3 = (MyScrollView2) findViewById(R.id.rel3);
		rel4 = (MyScrollView2) findViewById(R.id.rel4);
		rel6 = (LinearLayout) findViewById(R.id.rel6);
		title = (TextView) findViewById(R.id.title);
		group1 = (RadioGroup) findViewById(R.id.group1);
		leftListView = (ListView) findViewById(R.id.leftListView);
		leftInnerRel = (RelativeLayout) findViewById(R.id.leftInnerView);
		adapter1 = new InnerMenuAdapter(context, innerMenuList);
		leftListView.setAdapter(adapter1);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// Tapping a category filters the menu to dishes whose type equals that category's
				// id and shows the category name as the title.
				getShowList(innerMenuList.get(position).getId());
				title.setText(innerMenuList.get(position).getName());
			}
		});
		rightListView1 = rel1.getRefreshableView();
		adapter2 = new DishAdapter(context, showDishList);
		rightListView1.setAdapter(adapter2);
		// One list view serves two tabs, so a tap is interpreted by whichever tab is checked: a
		// dish opens the quantity dialog, and a coupon opens its detail screen.
		rightListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				if (group1.getCheckedRadioButtonId() == R.id.btn1) {
					// position - 1 skips the header row that the pull-to-refresh list puts at
					// position 0.
					showDishDialog(showDishList.get(position - 1).getId());
				} else if (group1.getCheckedRadioButtonId() == R.id.btn2) {
					intent = new Intent(context, FreeDetailActivity.class);
					// The coupon bean is sent inside a Bundle along with the store name. The
					// detail screen uses the same request code as payment, so its success result
					// also clears the cart.
					CommodityBean cb = commList.get(position - 1);
					Bundle b = new Bundle();
					b.putSerializable("", cb);
					intent.putExtra("", b);
					intent.putExtra("storeName",sb.getName());
					startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
				}
			}
		});
		adapter3 = new CommodityAdapter(context, commList);
		storeImg = (ImageView) findViewById(R.id.storeImg);
		storeName=(TextView) findViewById(R.id.storeName);
		storeTime = (TextView) findViewById(R.id.storeTime);
		storeContent1 = (TextView) findViewById(R.id.storeContent1);
		aboutUs = (WebView) findViewById(R.id.aboutUs);
		bigimg = (ImageView) findViewById(R.id.bigimg);
		bigimg.setOnClickListener(this);
		imgCount = (TextView) findViewById(R.id.imgCount);
		content4 = (WebView) findViewById(R.id.content4);
		content4.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		content4.getSettings().setJavaScriptEnabled(false);
		accesslList = (PullToRefreshListView) findViewById(R.id.accesslList);
		rightListView3 = accesslList.getRefreshableView();
		adapter4 = new AssessAdatper(context, assessList);
		rightListView3.setAdapter(adapter4);
		// Each tab shows exactly one of the panels rel1, rel3, rel4 and rel6 and hides the others.
		// The category column is visible only on the dish tab.
		group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btn1:
					rel1.setVisibility(View.VISIBLE);
					rel3.setVisibility(View.GONE);
					rel4.setVisibility(View.GONE);
					rel6.setVisibility(View.GONE);
					leftInnerRel.setVisibility(View.VISIBLE);
					title.setText("");
					// The dish and coupon tabs share rightListView1, so each one swaps its own
					// adapter in.
					rightListView1.setAdapter(adapter2);
					break;
				case R.id.btn2:
					rel1.setVisibility(View.VISIBLE);
					rel3.setVisibility(View.GONE);
					rel4.setVisibility(View.GONE);
					rel6.setVisibility(View.GONE);
					leftInnerRel.setVisibility(View.GONE);
					title.setText("");
					rightListView1.setAdapter(adapter3);
					break;
				case R.id.btn3:
					rel1.setVisibility(View.GONE);
					rel3.setVisibility(View.VISIBLE);
					rel4.setVisibility(View.GONE);
					rel6.setVisibility(View.GONE);
					leftInnerRel.setVisibility(View.GONE);
					rel3.smoothScrollTo(0, 0);
					title.setText("");
					break;
				case R.id.btn4:
					rel1.setVisibility(View.GONE);
					rel3.setVisibility(View.GONE);
					rel4.setVisibility(View.VISIBLE);
					rel6.setVisibility(View.GONE);
					leftInnerRel.setVisibility(View.GONE);
					title.setText("");
					rel3.smoothScrollTo(0, 0);
					// Tabs 4 and 5 share content4. Each one reloads its HTML from StoreBean when
					// selected, so the text shown is whatever the article requests have stored by
					// then.
					content4.scrollTo(0, 0);
					content4.loadDataWithBaseURL(null, sb.getJoinUs(),
							"text/html", "utf-8", null);
					break;
				case R.id.btn5:
					rel1.setVisibility(View.GONE);
					rel3.setVisibility(View.GONE);
					rel4.setVisibility(View.VISIBLE);
					rel6.setVisibility(View.GONE);
					leftInnerRel.setVisibility(View.GONE);
					title.setText("");
					rel3.smoothScrollTo(0, 0);
					content4.scrollTo(0, 0);
					content4.loadDataWithBaseURL(null, sb.getAboutUs(),
							"text/html", "utf-8", null);
					break;
				case R.id.btn6:
					rel1.setVisibility(View.GONE);
					rel3.setVisibility(View.GONE);
					rel4.setVisibility(View.GONE);
					rel6.setVisibility(View.VISIBLE);
					leftInnerRel.setVisibility(View.GONE);
					title.setText("");
					break;
				}
			}
		});
		// This runs after the listener is attached so that the listener lays out the dish tab. The
		// later check of btn2 overrides it when isDishFirst is false.
		group1.check(R.id.btn1);
		body2 = (LinearLayout) findViewById(R.id.body2);
		body2.setOnClickListener(this);
		labaTv = (TextView) findViewById(R.id.labaTv);
		jifenTv = (TextView) findViewById(R.id.jifenTv);
		timeTv = (TextView) findViewById(R.id.timeTv);
		ratingbar = (RatingBar) findViewById(R.id.ratingbar);
		body3 = (LinearLayout) findViewById(R.id.body3);
		body3.setOnClickListener(this);
		itemlist = (ListView) findViewById(R.id.itemList);
		adapter5 = new Item1Adatper(context, buyList);
		itemlist.setAdapter(adapter5);
		if (!isDishFirst) {
			group1.check(R.id.btn2);
		}
	}

	/**
	 * Handles taps on the back button, store title, send button, cart bar, big image and the two
	 * overlay panels body2 and body3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.ky:
			body2.setVisibility(View.VISIBLE);
			break;
		case R.id.sendBtn:
			// Recomputes the cart from dishList first, so the check below sees the current counts.
			getBuyList();
			if (buyList.size() > 0) {
				// The cart is handed to PayActivity through the shared MainLogic list, which is
				// cleared first so earlier items do not remain. A PAY_SUCCESS result resets the
				// cart in onActivityResult.
				MainLogic.getIns().getBuyList().clear();
				MainLogic.getIns().getBuyList().addAll(buyList);
				intent = new Intent(context, PayActivity.class);
				startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
			} else {
				Toast.makeText(context, "请检查购物车中商品的数量", Toast.LENGTH_LONG)
						.show();
			}
			break;
		case R.id.countRel:
			// Toggles the cart panel. Closing it refreshes the menu with the current filter and
			// the bottom bar, because counts may have changed while it was open. Opening it
			// rebuilds buyList for display.
			if (body3.getVisibility() == View.VISIBLE) {
				getShowList(chooceType);
				initBottom();
				body3.setVisibility(View.GONE);
			} else {
				getBuyList();
				body3.setVisibility(View.VISIBLE);
			}
			break;
		// The picture viewer opens only when reqForStoreIMG has already filled the shared image
		// list.
		case R.id.bigimg:
			if(MainLogic.getIns().getBigImgList().size()>0){
				intent = new Intent(context, PictureShowActivity.class);
				startActivity(intent);	
			}
			break;
		case R.id.body2:
			body2.setVisibility(View.GONE);
			break;
		case R.id.body3:
			initBottom();
			body3.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * First link of the load chain. It shows the progress dialog that the chain's later steps
	 * dismiss, and fills the store header from the merchant info.
	 */
	private void reqForStore() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),
				false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("merchant_id", id);
		// The token is requested once the API name, app id and merchant id are in the map and
		// before the session entries are added. Every request method follows the same order.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				JSONObject data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					// Only code "0" continues the chain. Code 40011 just dismisses the progress
					// dialog, and any other code also shows the server's error_msg.
					if (returnCode.equals("0")) {
						data = response.optJSONObject("data");
						// The book flag is true only when is_collected is exactly 1.
						sb.setBook(data.optInt("is_collected") == 1);
						sb.setContent(data.optString("business_scope"));
						sb.setHeadImg("" + data.optString("logo"));
						sb.setId(id);
						sb.setName(data.optString("shop_name"));
						sb.setTime(data.optString("business_time"));
						sb.setAddress(data.optString("address"));
						sb.setStar(data.optString("score_avg"));
						sb.setIntegral(data.optString("integral"));
						// The next request starts before the header is filled in. That is harmless
						// because its callback only arrives later.
						reqForStoreMenuList();
						if(!StringUtil.isStringEmpty(sb.getHeadImg())){
							Picasso.with(context).load(sb.getHeadImg()).into(storeImg);
						}
						storeName.setText(sb.getName());
						storeTime.setText(sb.getTime()+"");
						storeContent1.setText(sb.getContent()+"");
						veltevioTv.setText(sb.getName());
						labaTv.setText(sb.getContent());
						jifenTv.setText(sb.getIntegral()+"");
						timeTv.setText(sb.getTime()+"");
						// The rating is read as a number directly from score_avg, with 0 as the
						// default, separately from the string that StoreBean stores.
						ratingbar.setRating((float) data.optDouble("score_avg", 0));
						gundongTv.setText(sb.getContent());
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			// Any transport failure ends the chain here: the progress dialog is dismissed and one
			// of two toasts is shown, chosen by the error text.
			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Fourth step: fetches the about_us article, stores it and renders it into the aboutUs web
	 * view, then requests the contact article.
	 */
	private void reqForStoreHtml1() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.article.getArticleDetail");
		map.put("appid", "YOUR_APP_ID");
		map.put("", "about_us");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				String data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optString("data");
						// The text is stored as well as shown, because tab 5 reloads it into
						// content4 later.
						sb.setAboutUs(data);
						aboutUs.loadDataWithBaseURL(null, data, "text/html",
								"utf-8", null);
						aboutUs.getSettings().setLayoutAlgorithm(
								WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
						aboutUs.getSettings().setJavaScriptEnabled(false);
						reqForStoreHtml2();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Fifth step: stores the contact_us article in StoreBean without showing it, then requests the
	 * join article.
	 */
	private void reqForStoreHtml2() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.article.getArticleDetail");
		map.put("appid", "YOUR_APP_ID");
		map.put("", "contact_us");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				String data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optString("data");
						sb.setContactUs(data);
						reqForStoreHtml3();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Sixth step: stores the join_us article that tab 4 displays, then moves on to the review
	 * list.
	 */
	private void reqForStoreHtml3() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.article.getArticleDetail");
		map.put("appid", "YOUR_APP_ID");
		map.put("", "join_us");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				String data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optString("data");
						sb.setJoinUs(data);
						reqForAssessList();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Third step: fetches the store's image list, shows the first image and the image count, and
	 * publishes the list for PictureShowActivity.
	 */
	private void reqForStoreIMG() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.article.getCustFlashList");
		map.put("appid", "YOUR_APP_ID");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				String data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optString("data");
						// data is read as a plain string and split by hand: brackets, quotes and
						// backslashes are removed and the rest is split at commas. For example
						// ["a.jpg","b.jpg"] becomes a.jpg and b.jpg.
						String[] img = data.replace("[", "").replace("]", "")
								.replace("\"", "").replace("\\", "").split(",");
						imgs.clear();
						for (int i = 0; i < img.length; i++) {
							imgs.add("" + img[i]);
						}
						if (imgs.size() > 0) {
							Picasso.with(context).load(imgs.get(0))
									.into(bigimg);
							LogUtil.e("imgs", imgs.get(0));
							imgCount.setVisibility(View.VISIBLE);
							imgCount.setText(imgs.size() + "");
						} else {
							imgCount.setVisibility(View.GONE);
						}
						// The shared list is replaced, not appended to, so the viewer only ever
						// holds this store's images.
						MainLogic.getIns().getBigImgList().clear();
						MainLogic.getIns().getBigImgList().addAll(imgs);
						reqForStoreHtml1();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Second step: loads the category list for the left column, then requests the images.
	 */
	private void reqForStoreMenuList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantClassList");
		map.put("appid", "YOUR_APP_ID");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				JSONArray data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optJSONArray("data");
						// A missing data array leaves the list empty, so the categories are
						// cleared rather than left stale.
						List<InnerMenuBean> menuList = new ArrayList<InnerMenuBean>();
						JSONObject obj = null;
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								obj = data.optJSONObject(i);
								InnerMenuBean smb2 = new InnerMenuBean();
								smb2.setId(obj.optString("item_type_id"));
								smb2.setName(obj.optString("item_type_name"));
								menuList.add(smb2);
							}
						}
						innerMenuList.clear();
						innerMenuList.addAll(menuList);
						adapter1.notifyDataSetChanged();
						reqForStoreIMG();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Seventh step: loads the reviews into the review list, then requests the dishes with no
	 * category filter.
	 */
	private void reqForAssessList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantCommentList");
		map.put("appid", "YOUR_APP_ID");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				// The progress dialog is dismissed as soon as reviews arrive. The dish and coupon
				// steps run after that without it, except for their own error branches.
				HttpUtil.disProgress();
				JSONArray data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optJSONArray("data");
						List<AssessBean> list = new ArrayList<AssessBean>();
						JSONObject obj = null;
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								obj = data.optJSONObject(i);
								AssessBean ab = new AssessBean();
								ab.setMobile(obj.optString("mobile"));
								ab.setRemark(obj.optString("remark"));
								ab.setScore(obj.optString("score"));
								ab.setUserImg("" + obj.optString("headimgurl"));
								ab.setUserName(obj.optString("nickname"));
								list.add(ab);
							}
						}
						assessList.clear();
						assessList.addAll(list);
						adapter4.notifyDataSetChanged();
						// null omits item_type_id, so all of the store's dishes are requested at
						// once; category filtering happens on the client in getShowList.
						reqForDishList(null);
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Eighth step: rebuilds dishList from a response grouped by category, shows all dishes, then
	 * requests the coupons. A non-empty typeId adds a category filter to the request.
	 */
	private void reqForDishList(String typeId) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.item.getItemList");
		map.put("appid", "YOUR_APP_ID");
		map.put("merchant_id", id);
		if (!StringUtil.isStringEmpty(typeId)) {
			map.put("item_type_id", typeId);
		}
		// One page from row 0 with up to 999 rows; no further pages are requested.
		map.put("firstRow", 0 + "");
		map.put("fetch_num", 999 + "");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				JSONObject data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optJSONObject("data");
						// The map is cleared before it is refilled, so any counts set earlier are
						// lost whenever the dish list is reloaded.
						dishList.clear();
						if (data != null) {
							Iterator<String> it = data.keys();
							String key;
							JSONArray items;
							while (it.hasNext()) {
								key = it.next();
								// data is an object whose keys are category ids, and each value
								// holds an item_list array. The key becomes the dish's type, which
								// getShowList compares against a category id.
								items = data.optJSONObject(key).optJSONArray(
										"item_list");
								for (int i = 0; i < items.length(); i++) {
									DishBean db = new DishBean();
									JSONObject jobj = items.optJSONObject(i);
									db.setId(jobj.optString("item_id"));
									db.setDiscount(jobj.optDouble("discount"));
									db.setImg("" + jobj.optString(""));
									db.setName(jobj.optString("item_name"));
									db.setPrice(jobj.optDouble("mall_price"));
									db.setSalesNum(jobj.optInt("sales_num"));
									db.setType(key);
									// Keyed by item_id, so a dish id that appears under two
									// categories keeps only the last one read.
									dishList.put(db.getId(), db);
								}
							}
						}
						showDishList.clear();
						// An empty filter lists every dish. It also resets chooceType, so the menu
						// starts unfiltered.
						getShowList("");
						reqForOnSaleList();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Final step: loads up to 999 coupons into commList for the second tab. Parse errors and code
	 * 40011 end here silently.
	 */
	private void reqForOnSaleList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.item.getCouponList");
		map.put("appid", "YOUR_APP_ID");
		map.put("firstRow", 0 + "");
		map.put("fetch_num", 999 + "");
		map.put("merchant_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));

		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				// The progress dialog is dismissed in onResult, before the response is parsed, so
				// it closes even when parsing fails.
				HttpUtil.disProgress();
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				JSONArray data;
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if (returnCode.equals("0")) {
						data = response.optJSONArray("data");
						CommodityBean cb = null;
						List<CommodityBean> list = new ArrayList<CommodityBean>();
						JSONObject obj = null;
						// commList is replaced only when a data array is present; otherwise the
						// previous coupons stay.
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								obj = data.optJSONObject(i);
								cb = new CommodityBean();
								cb.setName(obj.optString("item_name"));
								cb.setImg("" + obj.optString(""));
								cb.setId(obj.optString("item_id"));
								cb.setContent(obj.optString("item_txt"));
								cb.setPrice(obj.optDouble("mall_price"));
								list.add(cb);
							}
							commList.clear();
							commList.addAll(list);
							adapter3.notifyDataSetChanged();
						}
					} else if (returnCode.equals("40011")) {

					} else {
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception excp) {
				HttpUtil.disProgress();
				if (excp != null) {
					excp.printStackTrace();
				}

				if (error.equals("")) {
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}

		});
	}

	/**
	 * Opens the quantity dialog for a dish, passing its discounted unit price and current count.
	 * Count changes are written straight to the DishBean in dishList.
	 */
	private void showDishDialog(final String dishId) {
		// The unit price uses the same price × 0.1 × discount formula as getBuyList and the
		// handler, so all three agree.
		dishDialog = new DishDialog(context, dishList.get(dishId).getName(),
				dishList.get(dishId).getImg(), dishList.get(dishId).getPrice()
						* 0.1 * dishList.get(dishId).getDiscount(), dishList
						.get(dishId).getCount(),
				new DishDialog.DishDialogCallBack() {

					@Override
					public void onjian(int count) {
						dishList.get(dishId).setCount(count);
					}

					@Override
					public void onjia(int count) {
						dishList.get(dishId).setCount(count);
					}
				});
		// Closing the dialog recomputes the cart and bottom bar from the updated counts.
		dishDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				initBottom();
			}
		});
		dishDialog.show();
	}

	/**
	 * Refreshes the bottom bar from a freshly built cart. The bar is hidden when no dish has a
	 * positive count.
	 */
	private void initBottom() {
		getBuyList();
		feeTv.setText(String.format("%.2f", amount));
		// Shows the number of distinct dishes in the cart, not the total quantity: three units of
		// one dish show as 1.
		countTv.setText(buyList.size() + "");
		if (buyList.size() > 0) {
			bottom.setVisibility(View.VISIBLE);
		} else {
			bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds buyList and amount from the counts in dishList and notifies the cart adapter. It is
	 * the authoritative total and overwrites any drift left by the JIA and JIAN messages.
	 */
	private void getBuyList() {
		amount = 0;
		buyList.clear();
		Iterator<String> iterator = dishList.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			if (dishList.get(key).getCount() > 0) {
				buyList.add(dishList.get(key));
				// Line total = discounted unit price × count: price 20, discount 8 and count 2 add
				// 16 × 2 = 32.00.
				double price = dishList.get(key).getPrice() * 0.1
						* dishList.get(key).getDiscount();
				amount += price * dishList.get(key).getCount();
			}
		}
		adapter5.notifyDataSetChanged();
	}

	/**
	 * Refills showDishList from dishList. An empty or null id keeps every dish, and otherwise only
	 * dishes whose type equals id. The order follows HashMap iteration, so it is not fixed.
	 */
	private void getShowList(String id) {
		// The filter is stored so the cart panel and payment result can restore the same view
		// later.
		chooceType = id;
		showDishList.clear();
		Iterator<String> iterator = dishList.keySet().iterator();
		String key = "";
		while (iterator.hasNext()) {
			key = iterator.next();
			if (StringUtil.isStringEmpty(id)) {
				showDishList.add(dishList.get(key));
			} else if (id.equals(dishList.get(key).getType())) {
				showDishList.add(dishList.get(key));
			}
		}
		adapter2.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both payment and the coupon detail screen are started with REQUEST. Only a PAY_SUCCESS
		// result clears the cart; other results leave the counts untouched.
		if (requestCode == Constant.REQUEST_CODE.REQUEST && resultCode == Constant.RESULT_CODE.PAY_SUCCESS) {
			// Counts are zeroed on the shared beans, so the menu, the dialog and the cart all see
			// an empty cart after the refresh below.
			Iterator<String> it = dishList.keySet().iterator();
			String key;
			while (it.hasNext()) {
				key = it.next();
				dishList.get(key).setCount(0);
			}
			buyList.clear();
			getShowList(chooceType);
			amount = 0;
			initBottom();
			return;
		}
	}

	/**
	 * Closes a dialog that is still open and nulls the static handler so that later
	 * sendHandlerMessage calls are ignored.
	 */
	@Override
	protected void onDestroy() {
		if (dishDialog != null && dishDialog.isShowing()) {
			try {
				dishDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the static field drops the handler that was created by this instance.
		mHandler = null;
		super.onDestroy();
	}

}
