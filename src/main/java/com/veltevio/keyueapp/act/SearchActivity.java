/*
 * Shows a paged list of merchants fetched either by a category id from the launching intent or by
 * the "search" keyword, and lets other code open a merchant or add it to the collection. onCreate
 * picks one of two request methods, and the last-item listener keeps calling the same one to load
 * further pages. Both request methods append parsed StoreBean rows to the shared list that backs
 * StoreAdatper. The static handler lets code outside this instance post TO_STORE or BOOK_STORE
 * messages carrying a list position. It is valid only between initHandler and onDestroy.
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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.StoreAdatper;
import com.veltevio.keyueapp.bean.StoreBean;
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

public class SearchActivity extends BaseActivity implements View.OnClickListener{
	private Context context;
	private ListView listView;
	/**
	 * id selects loading by category and search loading by keyword; id is checked first, so a
	 * non-empty id wins even when search is also set.
	 */
	private String id,search;
	private TextView leftBtn,ky;
	/**
	 * Message codes for sendHandlerMessage; msg.obj must carry an index into list, as a value
	 * whose toString parses as an int.
	 */
	public static final int TO_STORE=1001;
	public static final int BOOK_STORE=1002;
	
	/**
	 * Static, so it is shared across instances: creating a second SearchActivity replaces it, and
	 * onDestroy of either one clears it.
	 */
	private static Handler mHandler;
	private StoreAdatper adapter;
	/**
	 * Total count reported by the server. It stays 0 until a successful response with a "data"
	 * object arrives.
	 */
	private int total;
	private List<StoreBean> list=new ArrayList<StoreBean>();
	/**
	 * index is the next firstRow to request and grows by count after each successful page; it is
	 * never reset, so list only ever grows.
	 */
	private int index=0,count=10;
	private PullToRefreshListView refreshView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		
		id=getIntent().getStringExtra("");
		search=getIntent().getStringExtra("search");
		context=this;
		initHandler();
		initView();
		
		// Only one of the two request paths is used for the life of the activity; the scroll
		// listener repeats the same choice.
		if(!StringUtil.isStringEmpty(id)){
			reqForStoreListByType(id);
		}else{
			reqForStoreList(search);
		}
		
	}
	private void initView() {
		leftBtn=(TextView)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		refreshView=(PullToRefreshListView)findViewById(R.id.refreshView);
		listView=refreshView.getRefreshableView();
		adapter=new StoreAdatper(context , list);
		listView.setAdapter(adapter);
		ky=(TextView)findViewById(R.id.ky);
		// Concatenating with "" turns a null keyword into the text "null" instead of throwing.
		ky.setText(""+search);
		
		refreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Paging stops only once index exceeds total. With total 25, three successful
				// pages bring index to 30 and further scrolling just ends the refresh. With total
				// 20, index 20 still triggers another request with firstRow 20.
				if(index>total){
					refreshView.onRefreshComplete();
				}else{
					if(!StringUtil.isStringEmpty(id)){
						reqForStoreListByType(id);
					}else{
						reqForStoreList(search);
					}
					
				}
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Clearing the static handler makes later sendHandlerMessage calls do nothing instead of
		// reaching a destroyed activity.
		mHandler = null;
		super.onDestroy();
	}
	
	/**
	 * Static entry point for callers that have no reference to the activity; messages are dropped
	 * silently while no handler is installed.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	private void initHandler() {
		// The handler is created on the UI thread in onCreate, so handleMessage runs there and may
		// touch views and the list.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case TO_STORE:
					Intent intent =new Intent(context, StoreMainActivity.class);
					// The position from msg.obj is looked up in the current list, so it must be
					// sent before the list changes; an out-of-range value throws.
					intent.putExtra("", list.get(Integer.parseInt(msg.obj.toString())).getId());
					startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
					break;
				case BOOK_STORE:
					reqForBook(Integer.parseInt(msg.obj.toString()));
					break;
				}
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			onBackPressed();
			break;
		}
	}

	/**
	 * Requests the next page by shop name. The progress dialog and the refresh indicator are
	 * closed in onResult, before the JSON is parsed in onHandlerPost.
	 */
	private void reqForStoreList(String search) {
		HttpUtil.showProgress(context, "",getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantList");
		map.put("appid", "YOUR_APP_ID");
		// firstRow is the current index and fetch_num is index+count. For index 10 and count 10,
		// this sends firstRow 10 and fetch_num 20.
		map.put("firstRow", index+"");
		map.put("fetch_num",(index+count)+"");
		map.put("shop_name",search);
		// getToken is called on the map as it stands, so it sees only the entries put before this
		// line.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						HttpUtil.disProgress();
						refreshView.onRefreshComplete();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());

							String returnCode = response.optString("code");
							String returnMessage = response.optString("error_msg");
							// Only code "0" advances paging. On any other code, and on a parse
							// failure, index is unchanged and the same page is requested again on
							// the next scroll.
							if (returnCode.equals("0")) {
								// index advances before the body is checked, so a "0" response
								// with no data or no merchant_list still moves to the next page.
								index+=count;
								JSONObject data = response.optJSONObject("data");
								List<StoreBean> storeList=new ArrayList<StoreBean>();
								if(data!=null){
									// A missing "total" gives optInt's default of 0, which stops
									// paging once index passes 0.
									total=data.optInt("total");
									JSONArray array=data.optJSONArray("merchant_list");
									if(array!=null){
										for(int i=0;i<array.length();i++){
											JSONObject obj=array.optJSONObject(i);
											StoreBean sb=new StoreBean();
											sb.setName(obj.optString("shop_name"));
											sb.setHeadImg(obj.optString("logo")+"");
											sb.setId(obj.optString("merchant_id"));
											sb.setContent(obj.optString("business_scope"));
											sb.setTime(obj.optString("business_time"));
											// is_collected must be exactly 1 to count as
											// collected; a missing value counts as not collected.
											sb.setBook(obj.optInt("is_collected")==1);
											storeList.add(sb);
										}
									}
								}
								// Rows are appended rather than replacing the list, since each
								// response holds only one page.
								list.addAll(storeList);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
								
							}else{
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							}
								
							
						} catch (JSONException e) {
							
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							e.printStackTrace();
							
						}

					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						refreshView.onRefreshComplete();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}

					}
				});
	}
	
	/**
	 * Same paging request as reqForStoreList, filtered by class_id instead of shop_name and using
	 * the same index, count and total fields.
	 */
	private void reqForStoreListByType(String id) {
		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.merchant.getMerchantList");
		map.put("appid", "YOUR_APP_ID");
		map.put("firstRow", index+"");
		map.put("fetch_num",(index+count)+"");
		
		if(!StringUtil.isStringEmpty(id)){
			map.put("class_id",id);
		}
		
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
						// Unlike the keyword search, the refresh indicator is closed here after a
						// successful response, while the progress dialog is closed in onResult.
						refreshView.onRefreshComplete();
						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							
							String returnCode = response.optString("code");
							String returnMessage = response.optString("error_msg");
							if (returnCode.equals("0")) {
								index+=count;
							JSONObject data = response.optJSONObject("data");
								List<StoreBean> storeList=new ArrayList<StoreBean>();
								if(data!=null){
									total=data.optInt("total");
									JSONArray array=data.optJSONArray("merchant_list");
									if(array!=null){
										for(int i=0;i<array.length();i++){
											JSONObject obj=array.optJSONObject(i);
											StoreBean sb=new StoreBean();
											sb.setName(obj.optString("shop_name"));
											sb.setHeadImg(obj.optString("logo")+"");
											sb.setId(obj.optString("merchant_id"));
											sb.setContent(obj.optString("business_scope"));
											sb.setTime(obj.optString("business_time"));
											sb.setBook(obj.optInt("is_collected")==1);
											storeList.add(sb);
										}
									}
								}
								list.addAll(storeList);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
								
							}else{
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						refreshView.onRefreshComplete();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}
	/**
	 * Adds the merchant at position to the collection and, on success, marks that row as collected
	 * so the adapter redraws it.
	 */
	private void reqForBook(final int position) {
		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.collect.addCollect");
		map.put("appid", "YOUR_APP_ID");
		// position is read when the request is built; the callback uses the same position later,
		// so the list must not be reordered while the request is in flight.
		map.put("merchant_id",list.get(position).getId());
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
							String returnMessage = response.optString("error_msg");
							// On success, the dialog has already been closed in onResult. The
							// other branches call disProgress again, which repeats that step.
							if (returnCode.equals("0")) {
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
								// Updates only the local row; the server state was changed by the
								// request itself.
								list.get(position).setBook(true);
								adapter.notifyDataSetChanged();
							} else if (returnCode.equals("40011")) {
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
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("")) {
							HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}
				});
	}
}
