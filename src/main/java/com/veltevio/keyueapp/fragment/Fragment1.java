/*
 * Runs the app's home screen: it loads a paged merchant list, a rotating banner and on-sale or
 * free commodity lists over HTTP, and stores the parsed beans in MainLogic's shared lists, which
 * the adapters display. One MyListView shows whichever adapter the radio group selects, and
 * pulling up on the All tab fetches the next page of merchants. Other code reaches the fragment
 * through the static handler, posting TO_STORE or BOOK_STORE with a list position. Changing city
 * chains three requests (changeCity, then getAreaList, then getMerchantList) and resets paging
 * before the store list is rebuilt.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.autoscroll.AutoScrollViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.SearchActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.adapter.CityListAdapter;
import com.veltevio.keyueapp.adapter.CommodityAdapter;
import com.veltevio.keyueapp.adapter.ImagePagerAdapter;
import com.veltevio.keyueapp.adapter.StoreF1Adatper;
import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;
import com.veltevio.keyueapp.view.MyListView;
import com.veltevio.keyueapp.view.MyPullToRefreshScrollView;
import com.veltevio.keyueapp.view.MyScrollView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves the city, search and menu views that initView registers with this
 * listener.
 */
public class Fragment1 extends Fragment implements View.OnClickListener {

	private Context context;
	private MyListView listView;
	private StoreF1Adatper adapter1;
	private CommodityAdapter adapter2, adapter3;
	private TextView searchBtn;
	private EditText searchEt;
	/**
	 * index1 is the firstRow offset of the next merchant page and grows by count, which is 10,
	 * after each successful page; total1 is the server's total for that list, and together they
	 * decide when pull-up stops paging.
	 */
	private int index1, index2, index3, total1, total2, total3, count = 10;
	private Intent intent;
	private MyPullToRefreshScrollView refreshView;
	private ScrollView scrollView;
	private RelativeLayout cityBtn;
	private LinearLayout cityChooseLayout, cityLayout1, cityLayout2;
	private ListView cityListView;
	private CityListAdapter cityAdapter;
	private AutoScrollViewPager pager2;
	private TextView cityTv;
	private LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7,
			menu8;
	/**
	 * Message codes for mHandler; for both, msg.obj carries a position in MainLogic's F1 store
	 * list and is parsed from its toString(), so an Integer or a digit String both work.
	 */
	public static final int TO_STORE = 1001;
	public static final int BOOK_STORE = 1002;
	private LinearLayout dotLayout;
	private List<ImageView> dotList = new ArrayList<ImageView>();
	private ImagePagerAdapter imgAdapter;
	private RadioButton btnAll, btnOnSale, btnFree;
	private RadioGroup group;
	/**
	 * Static so sendHandlerMessage can reach the live fragment without holding a reference to it;
	 * whichever instance last ran initHandler owns it, and onDestroy sets it back to null.
	 */
	private static Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once here and used by every request, toast and intent below.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		// The handler is created before the views so that messages posted from then on have a
		// receiver.
		initHandler();
		// initView must run before the requests, because their callbacks use refreshView,
		// adapter1, pager2, dotLayout and listView, which it assigns.
		initView(view);
		reqForStoreList();
		reqForGuanggao();
		return view;
	}

	private void initView(View view) {
		listView = (MyListView) view.findViewById(R.id.listView);
		cityBtn = (RelativeLayout) view.findViewById(R.id.cityBtn);
		cityBtn.setOnClickListener(this);
		searchEt = (EditText) view.findViewById(R.id.searchEt);
		searchBtn = (TextView) view.findViewById(R.id.searchBtn);
		searchBtn.setOnClickListener(this);
		pager2 = (AutoScrollViewPager) view.findViewById(R.id.pager2);
		dotLayout = (LinearLayout) view.findViewById(R.id.dotLayout);
		btnAll = (RadioButton) view.findViewById(R.id.btnAll);
		btnOnSale = (RadioButton) view.findViewById(R.id.btnOnSale);
		btnFree = (RadioButton) view.findViewById(R.id.btnFree);
		group = (RadioGroup) view.findViewById(R.id.group);
		// This runs before the checked-change listener is attached further down, so it starts no
		// request and swaps no adapter.
		group.check(R.id.btnAll);
		cityTv = (TextView) view.findViewById(R.id.cityTv);
		// Requires MainLogic's city list to hold at least one entry; an empty list makes get(0)
		// throw.
		cityTv.setText(MainLogic.getIns().getCityList().get(0).getName());
		menu1 = (LinearLayout) view.findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (LinearLayout) view.findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		menu3 = (LinearLayout) view.findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		menu4 = (LinearLayout) view.findViewById(R.id.menu4);
		menu4.setOnClickListener(this);
		menu5 = (LinearLayout) view.findViewById(R.id.menu5);
		menu5.setOnClickListener(this);
		menu6 = (LinearLayout) view.findViewById(R.id.menu6);
		menu6.setOnClickListener(this);
		menu7 = (LinearLayout) view.findViewById(R.id.menu7);
		menu7.setOnClickListener(this);
		menu8 = (LinearLayout) view.findViewById(R.id.menu8);
		menu8.setOnClickListener(this);

		// The on-sale and free tabs load lazily: the first selection with an empty MainLogic list
		// resets that tab's counters and requests it, and the success callback installs the
		// adapter. Later selections find the list filled and swap in the adapter straight away,
		// without a network call.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.btnOnSale:
					if (MainLogic.getIns().getF1onsaleList().size() == 0) {
						total2 = 0;
						index2 = 0;
						reqForOnSaleList(0);
					} else {
						listView.setAdapter(adapter2);
					}
					break;
				case R.id.btnFree:
					if (MainLogic.getIns().getF1freeList().size() == 0) {
						total3 = 0;
						index3 = 0;
						reqForOnSaleList(1);
					} else {
						listView.setAdapter(adapter3);
					}
					break;
				case R.id.btnAll:
					listView.setAdapter(adapter1);
					break;
				default:
					break;
				}
			}
		});

		// The adapter for the All tab is installed first, because btnAll is the tab checked at
		// startup.
		adapter1 = new StoreF1Adatper(context);
		listView.setAdapter(adapter1);
		refreshView = (MyPullToRefreshScrollView) view
				.findViewById(R.id.refreshView);
		scrollView = refreshView.getRefreshableView();
		// Pull-down does nothing. Pull-up pages only the All tab; the other two tabs fetch
		// everything in one request, so their branches just close the refresh indicator.
		refreshView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<MyScrollView2>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<MyScrollView2> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<MyScrollView2> refreshView) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.btnOnSale:
							refreshView.onRefreshComplete();
							break;
						case R.id.btnFree:
							refreshView.onRefreshComplete();
							break;
						case R.id.btnAll:
							// Paging stops once index1 passes total1. With total1 = 25, successful
							// loads move index1 to 10, 20, then 30, and at 30 the next pull-up
							// stops here. When index1 equals total1 exactly, one more request is
							// still sent.
							if (index1 > total1) {
								refreshView.onRefreshComplete();
								return;
							}

							// reqForStoreList closes the refresh indicator itself, in both its
							// success and error callbacks.
							reqForStoreList();
							break;
						default:
							break;
						}
					}
				});

		cityChooseLayout = (LinearLayout) view
				.findViewById(R.id.cityChooseLayout);
		cityLayout1 = (LinearLayout) view.findViewById(R.id.cityLayout1);
		cityLayout1.setOnClickListener(this);
		cityLayout2 = (LinearLayout) view.findViewById(R.id.cityLayout2);
		cityLayout2.setOnClickListener(this);
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		cityAdapter = new CityListAdapter(context);
		cityListView.setAdapter(cityAdapter);
		// position is used as an index into MainLogic's city list for both the label and the id
		// sent to reqForChangeCity. The chooser is hidden right after the request starts.
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cityTv.setText(MainLogic.getIns().getCityList().get(position)
						.getName());
				reqForChangeCity(MainLogic.getIns().getCityList().get(position)
						.getId());
				cityChooseLayout.setVisibility(View.GONE);
			}
		});

		// These adapters are built over MainLogic's on-sale and free lists, which reqForOnSaleList
		// refills in place instead of replacing.
		adapter2 = new CommodityAdapter(context, MainLogic.getIns()
				.getF1onsaleList());
		adapter3 = new CommodityAdapter(context, MainLogic.getIns()
				.getF1freeList());

		// Item clicks act only on the on-sale and free tabs, opening the item's store by its
		// merchant id. Store rows on the All tab are opened through the TO_STORE message instead.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (group.getCheckedRadioButtonId()) {

				case R.id.btnOnSale:
					intent = new Intent(context, StoreMainActivity.class);
					intent.putExtra("", MainLogic.getIns()
							.getF1onsaleList().get(position).getStoreId());
					intent.putExtra("flag", false);
					// startActivityForResult, not startActivity, so that a RELOGIN result from the
					// store screen reaches onActivityResult.
					startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
					break;
				case R.id.btnFree:
					intent = new Intent(context, StoreMainActivity.class);
					intent.putExtra("", MainLogic.getIns()
							.getF1freeList().get(position).getStoreId());
					intent.putExtra("flag", false);
					startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy so that sendHandlerMessage drops any message sent after
		// the fragment is gone.
		mHandler = null;
		super.onDestroy();
	}

	/**
	 * Static entry point for other classes. It does nothing while mHandler is null, which is the
	 * case before onCreateView and after onDestroy.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread that creates it, and that is
		// the UI thread in onCreateView, so handleMessage can touch views and start activities.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_STORE:
					Intent intent = new Intent(context, StoreMainActivity.class);
					// msg.obj must parse as an int that is a valid index into the F1 store list;
					// otherwise parseInt or get throws on the UI thread.
					intent.putExtra("", MainLogic.getIns()
							.getF1StoreList().get(Integer.parseInt(msg.obj.toString())).getId());
					startActivity(intent);
					break;
				case BOOK_STORE:
					reqForBook(Integer.parseInt(msg.obj.toString()));
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cityLayout1:
		// Both city layouts close the chooser overlay, and cityBtn opens it.
		case R.id.cityLayout2:
			cityChooseLayout.setVisibility(View.GONE);
			break;
		case R.id.cityBtn:
			cityChooseLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.searchBtn:
			// Opens SearchActivity with the typed text only when checkInput accepts it.
			if (checkInput()) {
				intent = new Intent(context, SearchActivity.class);
				intent.putExtra("search", searchEt.getText().toString());
				startActivity(intent);
			}
			break;
		// menu1 to menu7 each open SearchActivity with an empty search term and their own category
		// string, "2" up to "8" in order.
		case R.id.menu1:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "2");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu2:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "3");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu3:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "4");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu4:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "5");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu5:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "6");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu6:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "7");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		case R.id.menu7:
			intent = new Intent(context, SearchActivity.class);
			intent.putExtra("", "8");
			intent.putExtra("search", "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast and returns false when StringUtil reports the search field empty; otherwise
	 * the search goes ahead.
	 */
	private boolean checkInput() {
		if (StringUtil.isStringEmpty(searchEt.getText().toString())) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}

	/**
	 * Labels the two tab buttons from the first two entries of MainLogic's on-sale menu list; any
	 * entries after index 1 are passed over.
	 */
	@SuppressWarnings("unused")
	private void initMenu() {
		for (int i = 0; i < MainLogic.getIns().getOnSaleMenuList().size(); i++) {
			if (i == 0) {
				btnOnSale.setText(MainLogic.getIns().getOnSaleMenuList()
						.get(i).getMenuName());
			} else if (i == 1) {
				btnFree.setText(MainLogic.getIns().getOnSaleMenuList().get(i)
						.getMenuName());
			}
		}
	}

	/**
	 * Fetches one page of merchants starting at index1. The first call sends firstRow 0 and
	 * fetch_num 10; after it succeeds, index1 is 10 and the next call sends firstRow 10 and
	 * fetch_num 20.
	 */
	private void reqForStoreList() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantList");
		map.put("appid", "YOUR_APP_ID");
		map.put("firstRow", index1 + "");
		map.put("fetch_num", (index1 + count) + "");
		// The token is computed from the map as it stands at this point, so moving a put above or
		// below this line changes what the token is derived from.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		// Sends the saved session id, or an empty string when none is stored.
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// The progress dialog is dismissed as soon as a result arrives, before
						// onHandlerPost parses it.
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// Closed on both the success and error paths so that a pull-up indicator
						// never stays open.
						refreshView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							// Code "0" means success. Code "40011" ends quietly, without a toast,
							// and any other code shows one.
							if (returnCode.equals("0")) {
								// Advanced by a full page even when the server returned fewer
								// rows; the index1 > total1 check in onPullUpToRefresh then ends
								// paging.
								index1 += count;
								JSONObject data = response.optJSONObject("data");
								List<StoreBean> storeList = new ArrayList<StoreBean>();
								if (data != null) {
									total1 = data.optInt("total");
									JSONArray array = data
											.optJSONArray("merchant_list");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											StoreBean sb = new StoreBean();
											sb.setName(obj
													.optString("shop_name"));
											sb.setHeadImg(""
													+ obj.optString("logo"));
											sb.setId(obj.optString("merchant_id"));
											sb.setContent(obj.optString("business_scope"));
											sb.setTime(obj.optString("business_time"));
											// is_collected equal to 1 marks the store as already
											// collected.
											sb.setBook(obj.optInt("is_collected") == 1);
											storeList.add(sb);
										}
									}
								}
								// Pages are appended, so the list grows with every pull-up;
								// reqForChangeCity clears it before reloading from page one.
								MainLogic.getIns().getF1StoreList()
										.addAll(storeList);
								adapter1.notifyDataSetChanged();
							} else if (!returnCode.equals("40011")) {
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						refreshView.onRefreshComplete();
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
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
	 * isfree picks the list: 0 loads on-sale items into F1onsaleList, 1 loads free items into
	 * F1freeList. Every item comes in a single request of up to 999 rows from row 0, which is why
	 * pull-up never pages these tabs.
	 */
	private void reqForOnSaleList(int isfree) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.item.getCouponList");
		map.put("appid", "YOUR_APP_ID");
		map.put("firstRow", 0 + "");
		map.put("fetch_num", 999 + "");
		map.put("is_free", isfree + "");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							if (returnCode.equals("0")) {
								JSONArray data = response.optJSONArray("data");
								List<CommodityBean> commList = new ArrayList<CommodityBean>();
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject obj = data.optJSONObject(i);
										CommodityBean cb = new CommodityBean();
										cb.setName(obj.optString("item_name"));
										cb.setImg(""
												+ obj.optString(""));
										cb.setId(obj.optString("item_id"));
										cb.setContent(
												obj.optString("item_txt"));
										cb.setPrice(obj
												.optDouble("mall_price"));
										cb.setStoreId(obj
												.optString("merchant_id"));
										commList.add(cb);
									}
								}

								// clear plus addAll replaces the contents but keeps the same list
								// object, the one adapter2 or adapter3 was built on.
								if (isfree == 0) {
									MainLogic.getIns().getF1onsaleList()
											.clear();
									MainLogic.getIns().getF1onsaleList()
											.addAll(commList);
									listView.setAdapter(adapter2);
								} else {
									MainLogic.getIns().getF1freeList().clear();
									MainLogic.getIns().getF1freeList()
											.addAll(commList);
									listView.setAdapter(adapter3);
								}
							} else if (!returnCode.equals("40011")) {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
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
	 * Loads the banner without a progress dialog. For each image it adds one dot ImageView to both
	 * dotLayout and dotList, so dot i matches image i.
	 */
	private void reqForGuanggao() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.mall.getMallHomeImgList");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							if (returnCode.equals("0")) {
								JSONArray data = response.optJSONArray("data");
								List<String> imgList = new ArrayList<String>();
								if (data != null) {
									dotList.clear();
									for (int i = 0; i < data.length(); i++) {
										JSONObject obj = data.optJSONObject(i);
										imgList.add(""
												+ obj.optString(""));
										ImageView img = new ImageView(context);
										img.setPadding(5, 0, 5, 0);
										img.setImageResource(R.drawable.xy_ico6);
										dotLayout.addView(img);
										dotList.add(img);
									}

									// Page 0 is shown first, so its dot starts highlighted and the
									// others keep the plain drawable.
									if (dotList.size() > 0) {
										dotList.get(0).setImageResource(
												R.drawable.xy_ico5);
									}

									// With an infinite loop, pager positions can exceed the image
									// count; MyOnPageChangeListener maps them back with a modulo.
									imgAdapter = new ImagePagerAdapter(context,
											imgList).setInfiniteLoop(true);
									pager2.setAdapter(imgAdapter);
									pager2.setOnPageChangeListener(new MyOnPageChangeListener());
									// Moves to the next banner every 5000 ms; onPause and onResume
									// stop and restart this.
									pager2.setInterval(5000);
									pager2.startAutoScroll();
									pager2.setAutoScrollDurationFactor(5);
									pager2.setCurrentItem(0);
									imgAdapter.notifyDataSetChanged();
								}
							} else if (!returnCode.equals("40011")) {
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						if (exception != null) {
							exception.printStackTrace();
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
	 * Keeps exactly one dot highlighted: the one whose index equals the selected page modulo the
	 * dot count.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The pager loops infinitely, so map the page back onto a dot
			for (int i = 0; i < dotList.size(); i++) {
				// With 3 dots, page 7 gives 7 % 3 = 1, so dot 1 is highlighted. When dotList is
				// empty the loop body never runs, so the modulo is never evaluated.
				if (position % dotList.size() == i) {
					dotList.get(i).setImageResource(R.drawable.xy_ico5);
				} else {
					dotList.get(i).setImageResource(R.drawable.xy_ico6);
				}
			}
		}

	}

	/**
	 * The progress dialog opened here spans the whole chain. On success, paging is reset and the
	 * store list emptied before reqForArea1List runs, so the reload starts again from row 0. Each
	 * failure path dismisses the dialog itself, because onResult here does not.
	 */
	private void reqForChangeCity(String cityId) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.city.changeCity");
		map.put("appid", "YOUR_APP_ID");
		map.put("city_id", cityId);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							if (returnCode.equals("0")) {
								index1 = 0;
								total1 = 0;
								MainLogic.getIns().getF1StoreList().clear();
								reqForArea1List();
							} else if (returnCode.equals("40011")) {
								HttpUtil.disProgress();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							Toast.makeText(context, "",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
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
	 * Fetches the area list for the newly chosen city and replaces MainLogic's Qvyu list in place.
	 * It then calls reqForStoreList, so the merchant list reloads only after the areas have
	 * arrived.
	 */
	private void reqForArea1List() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.city.getAreaList");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							if (returnCode.equals("0")) {
								JSONArray data = response.optJSONArray("data");
								List<AreaBean> cityList = new ArrayList<AreaBean>();
								if (data != null) {
									for (int i = 0; i < data.length(); i++) {
										JSONObject obj = data.optJSONObject(i);
										AreaBean cb = new AreaBean();
										cb.setId(obj.optString("area_id"));
										cb.setName(obj.optString("area_name"));
										cityList.add(cb);
									}
								}
								// An extra AreaBean with no id is inserted at index 0, ahead of
								// the server's areas, so that every server area sits one position
								// higher than in the response.
								AreaBean cb = new AreaBean();
								cb.setName("");
								cityList.add(0, cb);
								MainLogic.getIns().getQvyu().getList().clear();
								MainLogic.getIns().getQvyu().getList()
										.addAll(cityList);
								reqForStoreList();
							} else if (returnCode.equals("40011")) {
								HttpUtil.disProgress();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							Toast.makeText(context, "",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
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
	 * Collects the merchant at position in the F1 store list. On success it flags that store as
	 * collected and refreshes adapter1, which updates the row in place. The position must still be
	 * valid when the response arrives, because the callback indexes the list again.
	 */
	private void reqForBook(final int position) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.collect.addCollect");
		map.put("appid", "YOUR_APP_ID");
		// The merchant id is read before the token line, so it is part of the map the token is
		// computed from.
		map.put("merchant_id", MainLogic.getIns().getF1StoreList()
				.get(position).getId());
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							if (returnCode.equals("0")) {
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
								MainLogic.getIns().getF1StoreList()
										.get(position).setBook(true);
								adapter1.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
								HttpUtil.disProgress();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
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

	@Override
	public void onPause() {
		super.onPause();
		// Stops banner scrolling while the fragment is hidden.
		pager2.stopAutoScroll();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts scrolling only once the banner request has installed imgAdapter, so a pager
		// without an adapter is never started.
		if (imgAdapter != null) {
			pager2.startAutoScroll();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only store screens opened by item clicks on the on-sale or free tabs use this request
		// code; the TO_STORE path uses startActivity, so no result comes back from it. On RELOGIN
		// the code clears the shared state and saved preferences, opens the login screen and
		// finishes the host activity.
		if (requestCode == Constant.REQUEST_CODE.REQUEST && resultCode == Constant.RESULT_CODE.RELOGIN) {
			MainLogic.clear();
			ConfigApp.clearSharePreferences();
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

}
