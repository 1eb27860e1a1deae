/*
 * Shows a paged list of records in a pull-to-refresh list, loading ten at a time from the server.
 * onCreateView inflates the layout, gives the adapter the shared list and fires the first request.
 * Pulling up asks for the next page while index has not passed total. Each successful response
 * appends parsed RecordBean items to list, advances index by count and refreshes the adapter, so
 * list, index and total are the state carried from one request to the next.
 */
package com.veltevio.keyueapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.MyIntgerelAdatper2;
import com.veltevio.keyueapp.bean.RecordBean;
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

public class IntegrelFragment2 extends Fragment{
	
	private Context context;
	private PullToRefreshListView refreshView;
	private ListView listView;
	private MyIntgerelAdatper2 adapter2;
	/**
	 * The same list object is handed to the adapter, and responses only append to it, so it is
	 * never replaced.
	 */
	private List<RecordBean> list = new ArrayList<RecordBean>();
	/**
	 * Row offset of the next request: starts at 0 and grows by count after each successful
	 * response.
	 */
	private int index;
	private int count = 10;
	/**
	 * Total row count from the latest response; 0 until the first one arrives.
	 */
	private int total;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listview_fragment, null);
		initView(view);
		// The first page is requested as soon as the view exists. index and list live on the
		// fragment, so a later call continues from where the previous one stopped.
		reqForRecordList();
		return view;
	}

	private void initView(View view){
		refreshView = (PullToRefreshListView) view.findViewById(R.id.refreshView);
		listView = refreshView.getRefreshableView();
		adapter2 = new MyIntgerelAdatper2(context, list);
		listView.setAdapter(adapter2);
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Keeps paging while index is at most total. With total 25, index goes 10, 20, 30,
				// and the pull after index reaches 30 only ends the refresh animation.
				if (index <= total) {
					reqForRecordList();
				} else {
					refreshView.onRefreshComplete();
				}
			}
		});
	}
	
	private void reqForRecordList() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai),
				false);
		HashMap<String, String> paramsList2 = new HashMap<String, String>();
		paramsList2.put("api_name", Constant.BIZ.GET_RECORDED);
		paramsList2.put("appid", Constant.APP_ID);
		// firstRow is the start offset and fetch_num is sent as index + count, so the first
		// request sends 0 and 10 and the second sends 10 and 20.
		paramsList2.put("firstRow", index + "");
		paramsList2.put("fetch_num", (index + count) + "");
		// getToken is called before the remaining entries are put, so it sees only the four
		// entries added so far.
		paramsList2.put("token", HttpUtil.getToken(paramsList2));
		paramsList2.put("", "api");
		paramsList2.put("", "api");
		paramsList2.put("PHPSESSID",
				ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", paramsList2, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// Progress is hidden here on success, while onError hides it itself. The
						// raw string is returned unchanged, since T is String here.
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						// The refresh indicator is stopped before parsing, so it ends even when
						// the JSON is malformed.
						refreshView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response
									.optString("error_msg");
							// Only code 0 advances the page. Any other code leaves index
							// unchanged, so the next pull asks for the same rows again.
							if (returnCode.equals("0")) {
								index = index + count;
								JSONObject data = response.optJSONObject("data");
								List<RecordBean> list2 = new ArrayList<RecordBean>();
								if (data != null) {
									// total is refreshed from every response, so the stop
									// condition follows the server's latest count.
									total = data.optInt("total");
									JSONArray array = data.optJSONArray("comment_list");
									if (array != null) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject obj = array.optJSONObject(i);
											RecordBean rb = new RecordBean();
											rb.setId(obj.optString("order_id"));
											rb.setLogo("" + obj.optString("logo"));
											rb.setStoreName(obj.optString("shop_name"));
											list2.add(rb);
										}
									}
								}
								list.addAll(list2);
								adapter2.notifyDataSetChanged();
							} else if (!returnCode.equals("40011")) {
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// Malformed JSON shows a generic error and leaves index and list
							// untouched.
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						refreshView.onRefreshComplete();
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						// An empty error string is shown as a network failure; any other text gets
						// the generic error message.
						if (error.equals("")) {
							HttpUtil.showToast(context, context
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
						}
					}
				});
	}
}
