/*
 * Shows the user's saved stores in a list and lets a row either open that store or remove it from
 * the saved set. onCreate creates a static Handler, binds the adapter to the shared list, then
 * posts a collect-list request whose JSON reply replaces the list contents. sendHandlerMessage
 * delivers a list position to that handler, which then starts StoreMainActivity with the row's id
 * or sends a cancel request that removes the row on success. The adapter and the requests share
 * one List instance, so each change to it is followed by notifyDataSetChanged.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.FavoriteAdatper;
import com.veltevio.keyueapp.bean.StoreBean;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView leftBtn;
	private ListView listView;
	/**
	 * Backs the adapter directly: the adapter is built on this same instance, so it is changed in
	 * place with clear, addAll and remove and is never reassigned.
	 */
	private List<StoreBean> list = new ArrayList<StoreBean>();
	private FavoriteAdatper adapter;
	private int count = 10;
	private int total = 0;
	private Context context;
	private int index = 0;
	/**
	 * Static so sendHandlerMessage can reach the live screen without an instance reference; each
	 * onCreate replaces it and onDestroy sets it to null.
	 */
	private static Handler mHandler;
	/**
	 * Message codes for the handler; in both cases msg.obj carries a list position whose toString
	 * must parse as an int.
	 */
	public static final int TO_STORE = 1001;
	public static final int UNBOOK_STORE = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		this.context = this;
		initHandler();
		initView();
		// Runs after initView because the reply handler calls adapter.notifyDataSetChanged, and
		// the adapter is only created there.
		reqForBookList();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.refreshView);
		adapter = new FavoriteAdatper(context, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onDestroy() {
		// Clearing the static reference makes sendHandlerMessage ignore messages once this screen
		// is gone, so nothing is delivered to a destroyed activity.
		mHandler = null;
		super.onDestroy();
	}

	/**
	 * Posts to the current screen's handler if there is one; with no live instance the call does
	 * nothing.
	 */
	public static void sendHandlerMessage(int what, Object object) {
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
					Intent intent = new Intent(context, StoreMainActivity.class);
					// msg.obj is read as a list index, e.g. obj "2" sends list.get(2).getId(); a
					// non-numeric value throws NumberFormatException and an out-of-range one
					// IndexOutOfBoundsException.
					intent.putExtra(
							"",
							list.get(
									Integer.parseInt(msg.obj.toString()))
									.getId());
					startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
					break;
				case UNBOOK_STORE:
					reqForUnBook(Integer.parseInt(msg.obj.toString()));
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		}
	}

	private void reqForBookList() {
		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.collect.getCollectList");
		map.put("appid", "YOUR_APP_ID");
		// getToken receives the map holding only api_name and appid, because the token is put
		// before the remaining entries.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// Closes the progress dialog opened above as soon as the raw result
						// arrives, before any parsing.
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
							// Code "0" means success; any code other than 0 and 40011 shows the
							// server's error_msg as a toast.
							if (returnCode.equals("0")) {
								JSONObject data = response.optJSONObject("data");
								List<StoreBean> storeList = new ArrayList<StoreBean>();
								// A missing data object or collect_list leaves storeList empty, so
								// the screen is cleared rather than keeping stale rows.
								if (data != null) {
									JSONArray array = data
											.optJSONArray("collect_list");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array
													.optJSONObject(i);
											StoreBean sb = new StoreBean();
											sb.setName(obj
													.optString("merchant_name"));
											sb.setHeadImg(""
													+ obj.optString("merchant_logo"));
											sb.setId(obj
													.optString("merchant_id"));
											storeList.add(sb);
										}
									}
								}
								// Replaces rather than appends, so a repeated load does not
								// duplicate rows.
								list.clear();
								list.addAll(storeList);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
								// 重新申请Token 再次请求或做出提示 暂不做处理
							} else {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							// A reply that is not valid JSON falls back to the generic error
							// toast.
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error,
							Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						// An empty error text is reported as a network failure; any other text
						// gets the generic error message.
						if (error.equals("")) {
							HttpUtil.showToast(
									context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									context.getString(R.string.othererror));
						}
					}
				});
	}

	private void reqForUnBook(final int position) {
		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.collect.cancelCollect");
		map.put("appid", "YOUR_APP_ID");
		// The merchant id is read from the position before the request is sent, and the same
		// position is removed from the list on success.
		map.put("merchant_id", list.get(position).getId());
		// getToken sees api_name, appid and merchant_id, the entries put before this line.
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
								// Removes the row at the captured position, so the list updates
								// without reloading it from the server.
								list.remove(position);
								adapter.notifyDataSetChanged();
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
					public void onError(String error,
							Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("")) {
							HttpUtil.showToast(
									context,
									context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(
									context,
									context.getString(R.string.othererror));
						}
					}
				});
	}

}
