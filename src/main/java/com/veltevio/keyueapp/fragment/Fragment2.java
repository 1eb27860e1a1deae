/*
 * Shows a paged list of stores that can be filtered by a two-level area picker and a two-level
 * category picker, and can send a collect request for a single store. The filter ids, their
 * labels, both picker trees and the fetched store list are all held in the MainLogic singleton, so
 * the pickers, the list adapter and the paging code share that one state. Choosing a filter stores
 * its ids and label, then getChooce resets paging and clears the list before reqForStoreList
 * fetches the first page. Pulling up fetches further pages. Other code reaches this fragment
 * through the static sendHandlerMessage, which posts TO_STORE or BOOK_STORE with a list position.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.act.LoginActivity;
import com.veltevio.keyueapp.act.StoreMainActivity;
import com.veltevio.keyueapp.adapter.Fenlei1ListAdapter;
import com.veltevio.keyueapp.adapter.Fenlei2ListAdapter;
import com.veltevio.keyueapp.adapter.Qvyu1ListAdapter;
import com.veltevio.keyueapp.adapter.Qvyu2ListAdapter;
import com.veltevio.keyueapp.adapter.StoreF2Adatper;
import com.veltevio.keyueapp.bean.AreaBean2;
import com.veltevio.keyueapp.bean.Item2Bean;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles the filter buttons, the dimmed picker backgrounds and the all button,
 * switching on the clicked view's id.
 */
public class Fragment2 extends Fragment implements View.OnClickListener {
	
	/**
	 * These are message codes for mHandler. The message obj must be a position in MainLogic's
	 * store list, given as any object whose toString parses as an int.
	 */
	public static final int TO_STORE = 1001;
	public static final int BOOK_STORE = 1002;

	private Context context;
	private RelativeLayout btnAll, btnCity, btnClassify;
	private LinearLayout cityChooseLayout;
	private LinearLayout cityLayout1, cityLayout2;
	private ListView cityListView1, cityListView2;
	private ListView listView;
	private LinearLayout itemChooseLayout;
	private LinearLayout itemLayout1, itemLayout2;
	private ListView itemListView1, itemListView2;
	private ImageView bottomAll;
	private PullToRefreshListView refreshView;

	private Qvyu1ListAdapter qvyu1ListAdapter;
	private Qvyu2ListAdapter qvyu2ListAdapter;
	private Fenlei1ListAdapter item1Adapter;
	private Fenlei2ListAdapter item2Adapter;
	private StoreF2Adatper adapter;
	private Intent intent;

	/**
	 * Static so that sendHandlerMessage can be static. It is created in onCreateView and set to
	 * null in onDestroy, so messages sent after destruction are silently dropped.
	 */
	private static Handler mHandler;
	
	private TextView areaTv, itemTv;
	
	/**
	 * Paging state: index1 is the next first row to request, and it grows by count after each
	 * successful page. total1 is the server's total, read from each response.
	 */
	private int total1, index1, count = 10;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is kept as the context for adapters, toasts, progress dialogs and
		// intents.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, then the handler is created before the views are wired.
		View view = inflater.inflate(R.layout.fragment_store, null);
		initHandler();
		initView(view);
		return view;
	}

	private void initView(View view) {
		refreshView = (PullToRefreshListView) view.findViewById(R.id.refreshView);
		// The inner ListView holds the store adapter; the pull-to-refresh wrapper only supplies
		// the refresh gestures.
		listView = refreshView.getRefreshableView();
		btnAll = (RelativeLayout) view.findViewById(R.id.btnAll);
		btnAll.setOnClickListener(this);
		btnCity = (RelativeLayout) view.findViewById(R.id.btnCity);
		btnCity.setOnClickListener(this);
		btnClassify = (RelativeLayout) view.findViewById(R.id.btnClassify);
		btnClassify.setOnClickListener(this);

		bottomAll = (ImageView) view.findViewById(R.id.bottomAll);

		adapter = new StoreF2Adatper(context);
		listView.setAdapter(adapter);
		
		// Pull-down is left empty, so only pulling up at the end of the list loads more.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// load the next page until everything has been fetched
				if (index1 > total1) {
					// Once index1 exceeds total1, only the spinner is stopped. For example, with
					// total 25 and count 10, pages at rows 0, 10 and 20 raise index1 to 30, and
					// the next pull ends here.
					refreshView.onRefreshComplete();
				} else {
					// The next page reuses the filter ids currently stored in MainLogic, so the
					// same filter keeps paging.
					reqForStoreList(MainLogic.getIns().getAreaId(), MainLogic.getIns().getTradingId(), MainLogic.getIns().getItem1Id(), MainLogic.getIns().getItem2Id());
				}
			}
		});

		// 城区
		areaTv = (TextView)view.findViewById(R.id.areaTv);
		itemTv = (TextView)view.findViewById(R.id.itemTv);
		cityChooseLayout = (LinearLayout) view.findViewById(R.id.cityChooseLayout);
		cityLayout1 = (LinearLayout) view.findViewById(R.id.cityLayout1);
		cityLayout1.setOnClickListener(this);
		cityLayout2 = (LinearLayout) view.findViewById(R.id.cityLayout2);
		cityLayout2.setOnClickListener(this);
		cityListView1 = (ListView) view.findViewById(R.id.cityListView1);
		cityListView2 = (ListView) view.findViewById(R.id.cityListView2);

		qvyu1ListAdapter = new Qvyu1ListAdapter(context);
		qvyu2ListAdapter = new Qvyu2ListAdapter(context);
		cityListView1.setAdapter(qvyu1ListAdapter);
		cityListView2.setAdapter(qvyu2ListAdapter);

		cityListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long arg3) {
				// Position 0 is the "all" entry. It clears both area ids, shows that entry's name,
				// and reloads without waiting for a sub-area list.
				if (pos == 0) {
					cityChooseLayout.setVisibility(View.GONE);
					MainLogic.getIns().setAreaId("");
					MainLogic.getIns().setTradingId("");
					MainLogic.getIns().setAreaStr(MainLogic.getIns().getQvyu().getList().get(0).getName());
					areaTv.setText(MainLogic.getIns().getQvyu().getList().get(0).getName());
					getChooce();
				} else {
					// The chosen first-level position is remembered because the second list's
					// click handler and the sub-area response both read it back.
					MainLogic.getIns().getQvyu().setChoosePosition(pos);
					qvyu1ListAdapter.notifyDataSetChanged();
					reqForArea2List(pos);
				}
			}
		});

		cityListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				cityChooseLayout.setVisibility(View.GONE);
				// The area id comes from the remembered first-level entry, and the trading id from
				// the clicked entry of that entry's sub-list. This requires that a first-level
				// entry was picked and its sub-list loaded.
				MainLogic.getIns().setAreaId(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getId());
				MainLogic.getIns().setTradingId(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getList().get(position).getId());
				String str = MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getList().get(position).getName();
				MainLogic.getIns().setAreaStr(str);
				areaTv.setText(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getList().get(position).getName());
				getChooce();
			}
		});

		// 分类
		itemChooseLayout = (LinearLayout) view.findViewById(R.id.itemChooseLayout);
		itemLayout1 = (LinearLayout) view.findViewById(R.id.itemLayout1);
		itemLayout1.setOnClickListener(this);
		itemLayout2 = (LinearLayout) view.findViewById(R.id.itemLayout2);
		itemLayout2.setOnClickListener(this);
		itemListView1 = (ListView) view.findViewById(R.id.itemListView1);
		itemListView2 = (ListView) view.findViewById(R.id.itemListView2);

		item1Adapter = new Fenlei1ListAdapter(context);
		item2Adapter = new Fenlei2ListAdapter(context);
		itemListView1.setAdapter(item1Adapter);
		itemListView2.setAdapter(item2Adapter);

		itemListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long arg3) {
				// Same "all" handling as the area picker: both category ids are cleared and the
				// label is taken from entry 0.
				if (pos == 0) {
					itemChooseLayout.setVisibility(View.GONE);
					MainLogic.getIns().setItem1Id("");
					MainLogic.getIns().setItem2Id("");
					MainLogic.getIns().setItemStr(MainLogic.getIns().getFenlei().getList().get(0).getName());
					itemTv.setText(MainLogic.getIns().getFenlei().getList().get(0).getName());
					getChooce();
				} else {
					// The position is stored in the category tree so the second list and the
					// sub-category response can look up the parent entry.
					MainLogic.getIns().getFenlei().setChoosePosition(pos);
					item1Adapter.notifyDataSetChanged();
					reqForItem2List(pos);
				}
			}
		});

		itemListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long arg3) {
				itemChooseLayout.setVisibility(View.GONE);
				// The parent category id comes from the remembered first-level position, and the
				// child id from the clicked entry of its sub-list.
				MainLogic.getIns().setItem1Id(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getId());
				MainLogic.getIns().setItem2Id(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getList().get(position).getId());
				String str = MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getList().get(position).getName();
				MainLogic.getIns().setItemStr(str);
				itemTv.setText(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getList().get(position).getName());
				getChooce();
			}
		});

	}
	
	@Override
	public void onDestroy() {
		// Clearing the static handler stops sendHandlerMessage from delivering to a destroyed
		// fragment.
		mHandler = null;
		super.onDestroy();
	}

	public static void sendHandlerMessage(int what, Object object) {
		// With no live fragment the call does nothing, and the message is not queued.
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	
	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_STORE:
					intent = new Intent(context, StoreMainActivity.class);
					// msg.obj is parsed as an index into the shared store list, and that store's
					// id is passed to StoreMainActivity.
					intent.putExtra("", MainLogic.getIns().getF2StoreList().get(Integer.parseInt(msg.obj.toString())).getId());
					startActivity(intent);
					break;
					
				case BOOK_STORE:
					// The same parsed position selects which store the collect request is sent
					// for.
					reqForBook(Integer.parseInt(msg.obj.toString()));
					break;
				}
			}
		};
	}
	
	/**
	 * Restores both labels from MainLogic and reloads from the first page. It must be called after
	 * onCreateView, because it uses areaTv and itemTv.
	 */
	public void reqForData() {
		areaTv.setText(MainLogic.getIns().getAreaStr());
		itemTv.setText(MainLogic.getIns().getItemStr());
		getChooce();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCity:
			// Setting -1 matches no list index, so opening the picker starts with no first-level
			// entry chosen, then scrolls back to the top.
			MainLogic.getIns().getQvyu().setChoosePosition(-1);
			qvyu1ListAdapter.notifyDataSetChanged();
			cityListView1.smoothScrollToPosition(0);
			cityChooseLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.btnClassify:
			MainLogic.getIns().getFenlei().setChoosePosition(-1);
			item1Adapter.notifyDataSetChanged();
			itemListView1.smoothScrollToPosition(0);
			itemChooseLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.cityLayout1:
		case R.id.cityLayout2:
			// Both picker halves act as a backdrop here, and tapping either one closes the picker
			// without changing the filter.
			cityChooseLayout.setVisibility(View.GONE);
			break;

		case R.id.itemLayout1:
		case R.id.itemLayout2:
			itemChooseLayout.setVisibility(View.GONE);
			break;

		case R.id.btnAll:
			// Binding the same adapter again makes the ListView rebuild its rows from the current
			// shared store list.
			listView.setAdapter(adapter);
			break;
		}
	}
	
	/**
	 * Fetches the sub-areas of first-level area pos and stores them in that entry's own sub-list,
	 * which backs the second area list.
	 */
	private void reqForArea2List(int pos) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_name", "veltevio.city.getTradingAreaList");
		params.put("appid", "YOUR_APP_ID");
		params.put("area_id", MainLogic.getIns().getQvyu().getList().get(pos).getId());
		// The token is computed only over the entries added so far. The entries put after it,
		// including PHPSESSID, are not part of what it signs.
		String sign = HttpUtil.getToken(params);
		params.put("token", sign);
		params.put("", "api");
		params.put("", "api");
		// The session id saved in preferences is sent with every request; it is empty if none was
		// stored.
		params.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", params, "post",new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				// Dismisses the progress dialog and returns the raw response string unchanged.
				HttpUtil.disProgress();
				return result;
			}

			@Override
			public void onHandlerPost(String object) {
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					// Only code "0" is handled as success. Any other code is checked against the
					// cases below.
					if (returnCode.equals("0")) {
						JSONArray array = response.optJSONArray("data");
						List<AreaBean2> itemList = new ArrayList<AreaBean2>();
						// A missing data array means the chosen area has no sub-areas. That
						// first-level area then becomes the final choice, with an empty trading
						// id, and the picker closes and reloads.
						if (array != null) {
							JSONObject obj;
							for (int i = 0; i < array.length(); i++) {
								obj = array.optJSONObject(i);
								AreaBean2 cb = new AreaBean2();
								cb.setId(obj.optString("trading_area_id"));
								cb.setName(obj.optString("trading_area_name"));
								itemList.add(cb);
							}
						} else {
							// 没有3级城区，此2级城区就是3级城区
							cityChooseLayout.setVisibility(View.GONE);
							MainLogic.getIns().setAreaId(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getId());
							MainLogic.getIns().setTradingId("");
							MainLogic.getIns().setAreaStr(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getName());
							areaTv.setText(MainLogic.getIns().getQvyu().getList().get(MainLogic.getIns().getQvyu().getChoosePosition()).getName());
							getChooce();
						}
						
						// Runs in both branches, so an area with no sub-areas ends up with an
						// empty sub-list instead of stale entries.
						MainLogic.getIns().getQvyu().getList().get(pos).getList().clear();
						MainLogic.getIns().getQvyu().getList().get(pos).getList().addAll(itemList);
						qvyu2ListAdapter.notifyDataSetChanged();
					} else if (returnCode.equals("40011")) {
		
					} else {
						// Any code other than "0" and "40011" shows a toast; "40011" is left
						// without any action.
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
			@Override
			public void onError(String msg, Exception e) {
				HttpUtil.disProgress();
				if (e != null) {
					e.printStackTrace();
				}
				// msg must not be null. An empty msg shows the network error text, and any other
				// msg shows the generic error text.
				if (msg.equals("")) {
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
		});
	}
	
	/**
	 * Mirrors reqForArea2List for categories: it fetches the child categories of first-level entry
	 * pos into that entry's sub-list.
	 */
	private void reqForItem2List(int pos) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_name", "veltevio.category.getSortListByClassId");
		params.put("appid", "YOUR_APP_ID");
		// The id of the first-level category at pos selects which children the server returns.
		params.put("class_id", MainLogic.getIns().getFenlei().getList().get(pos).getId());
		String sign = HttpUtil.getToken(params);
		params.put("token", sign);
		params.put("", "api");
		params.put("", "api");
		params.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", params, "post",new HttpResultCallback<String>() {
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
							String returnMessage = response.optString("error_msg");
							if (returnCode.equals("0")) {
								JSONArray array = response.optJSONArray("data");
								List<Item2Bean> itemList = new ArrayList<Item2Bean>();
								if (array != null) {
									JSONObject obj;
									for (int i = 0; i < array.length(); i++) {
										obj = array.optJSONObject(i);
										Item2Bean cb = new Item2Bean();
										// Each child is read from its sort_id and sort_name
										// fields, and missing fields become empty strings through
										// optString.
										cb.setId(obj.optString("sort_id"));
										cb.setName(obj.optString("sort_name"));
										itemList.add(cb);
									}
								} else {
									// 没有2级分类，此1级分类就是2级分类
									itemChooseLayout.setVisibility(View.GONE);
									// With no child array, the parent category becomes the final
									// choice, with an empty second id, and the list reloads at
									// once.
									MainLogic.getIns().setItem1Id(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getId());
									MainLogic.getIns().setItem2Id("");
									MainLogic.getIns().setItemStr(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getName());
									itemTv.setText(MainLogic.getIns().getFenlei().getList().get(MainLogic.getIns().getFenlei().getChoosePosition()).getName());
									getChooce();
								}
								
								// The sub-list is replaced whether or not children were returned,
								// and the second category list is then refreshed.
								MainLogic.getIns().getFenlei().getList().get(pos).getList().clear();
								MainLogic.getIns().getFenlei().getList().get(pos).getList().addAll(itemList);
								item2Adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
				
							} else {
								// Unlike the area request, this one shows the server's error_msg
								// text for unhandled codes.
								Toast.makeText(context, returnMessage,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(String msg, Exception e) {
						HttpUtil.disProgress();
						if (e != null) {
							e.printStackTrace();
						}
						if (msg.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}

	/**
	 * Sends a collect request for the store at nPos in the shared list. nPos is final so the
	 * callback can mark the same entry afterwards.
	 */
	private void reqForBook(final int nPos) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_name", "veltevio.collect.addCollect");
		params.put("appid", "YOUR_APP_ID");
		// The merchant id comes from the shared list at the time of the call. The list must still
		// hold that position.
		params.put("merchant_id", MainLogic.getIns().getF2StoreList().get(nPos).getId());
		String sign = HttpUtil.getToken(params);
		params.put("token", sign);
		params.put("", "api");
		params.put("", "api");
		params.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", params, "post",new HttpResultCallback<String>() {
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
							String returnMessage = response.optString("error_msg");
							if (returnCode.equals("0")) {
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
								// Only a success response marks the store as booked, and
								// refreshing the adapter redraws its row.
								MainLogic.getIns().getF2StoreList().get(nPos).setBook(true);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
								// The progress dialog is dismissed here as well, although onResult
								// has normally dismissed it already.
								HttpUtil.disProgress();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
					@Override
					public void onError(String msg, Exception e) {
						HttpUtil.disProgress();
						if (e != null) {
							e.printStackTrace();
						}
						if (msg.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}
	
	/**
	 * Starts a new query. It resets paging to row 0 and empties the shared list, so the new
	 * filter's results do not append to the old ones.
	 */
	private void getChooce() {
		total1 = 0;
		index1 = 0;
		MainLogic.getIns().getF2StoreList().clear();
		reqForStoreList(MainLogic.getIns().getAreaId(), MainLogic.getIns().getTradingId(), MainLogic.getIns().getItem1Id(), MainLogic.getIns().getItem2Id());
	}

	/**
	 * Each filter id is optional and is sent only when non-empty, so an empty id means no filter
	 * on that level.
	 */
	private void reqForStoreList(String areaId, String tradingId, String item1Id, String item2Id) {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("api_name", "veltevio.merchant.getMerchantList");
		params.put("appid", "YOUR_APP_ID");
		// firstRow is index1 and fetch_num is index1 plus count. For example, with index1 20 the
		// request sends 20 and 30.
		params.put("firstRow", index1 + "");
		params.put("fetch_num", index1 + count + "");
		if (!StringUtil.isStringEmpty(areaId)) {
			params.put("area_id", areaId);
		}
		if (!StringUtil.isStringEmpty(tradingId)) {
			params.put("trading_area_id", tradingId);
		}
		if (!StringUtil.isStringEmpty(item1Id)) {
			params.put("class_id", item1Id);
		}
		if (!StringUtil.isStringEmpty(item2Id)) {
			params.put("sort_id", item2Id);
		}
		// The token is taken after the optional filters are added, so the filter fields present
		// are part of what it signs.
		String sign = HttpUtil.getToken(params);
		params.put("token", sign);
		params.put("", "api");
		params.put("", "api");
		params.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid",""));
		HttpUtil.httpExecute("", params, "post",new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// Stops the pull spinner first, so it ends whatever the response turns out
						// to be.
						refreshView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("error_msg");
							if (returnCode.equals("0")) {
								// index1 advances only on success. A failed page is requested
								// again from the same row on the next pull.
								index1 += count;
								JSONObject dataObj = response.optJSONObject("data");
								List<StoreBean> storeList = new ArrayList<StoreBean>();
								if (dataObj != null) {
									// optInt gives 0 when total is absent. Then index1, already
									// advanced by count, exceeds total1, and the next pull makes
									// no request.
									total1 = dataObj.optInt("total");
									JSONArray array = dataObj.optJSONArray("merchant_list");
									if (array != null) {
										JSONObject obj;
										for (int i = 0; i < array.length(); i++) {
											obj = array.optJSONObject(i);
											StoreBean sb = new StoreBean();
											sb.setName(obj.optString("shop_name"));
											sb.setHeadImg("" + obj.optString("logo"));
											sb.setId(obj.optString("merchant_id"));
											sb.setContent(obj.optString("business_scope"));
											sb.setTime(obj.optString("business_time"));
											// Only an is_collected value of exactly 1 marks the
											// store as booked.
											sb.setBook(obj.optInt("is_collected") == 1);
											storeList.add(sb);
										}
									}
								}
								// New rows are appended to the shared list, which the adapter
								// reads, so pages accumulate until getChooce clears them.
								MainLogic.getIns().getF2StoreList().addAll(storeList);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {

							} else {
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String msg, Exception e) {
						HttpUtil.disProgress();
						// The spinner is also stopped on transport errors, so a failed pull does
						// not stay stuck in the refreshing state.
						refreshView.onRefreshComplete();
						if (e != null) {
							e.printStackTrace();
						}
						if (msg.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair of the REQUEST request code and the RELOGIN result code reacts. It clears
		// the shared state and saved preferences, opens the login screen, and finishes the host
		// activity.
		if (requestCode == Constant.REQUEST_CODE.REQUEST && resultCode == Constant.RESULT_CODE.RELOGIN) {
			MainLogic.clear();
			ConfigApp.clearSharePreferences();
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			getActivity().finish();
		}
	}

}
