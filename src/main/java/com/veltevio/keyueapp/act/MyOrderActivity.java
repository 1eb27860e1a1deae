/*
 * Shows the user's orders in a pull-to-refresh list, loading them from the server a page at a
 * time, and acts on messages posted through the static sendHandlerMessage: open detail, write a
 * review, request a refund, show a code dialog, or pay. onResume resets the paging state and
 * reloads from the first page, and pulling up loads the next page while index does not exceed
 * total. Payment takes two steps: the server returns signed parameters, which are joined into a
 * sorted key="value" string and passed to the Alipay PayTask on a background thread. The SDK
 * result comes back through the same Handler, and once onDestroy clears that Handler, posted
 * messages are silently dropped.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.OrderAdatper;
import com.veltevio.keyueapp.bean.OrderBean;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.Result;
import com.veltevio.keyueapp.view.PassDialog;
import com.veltevio.keyueapp.view.RecordDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Set to this activity in onCreate and used for every dialog, toast, intent and progress call
	 * below.
	 */
	private Context context;
	
	private TextView leftBtn;
	
	private ListView listView;
	private PullToRefreshListView refreshView;
	/**
	 * The adapter is built over orderList itself, so the list is changed in place and then
	 * refreshed with notifyDataSetChanged rather than by handing the adapter a new list.
	 */
	private OrderAdatper adapter;
	
	private Intent intent;
	
	private PassDialog passDialog;
	private RecordDialog rDialog;
	
	/**
	 * Order currently being paid: set on TO_PAY before the sign request, read when the SDK result
	 * arrives to open PaySuccessActivity, and cleared in onResume.
	 */
	private String payOrderId;
	
	/**
	 * Message codes for mHandler; they are distinct from SDK_PAY_FLAG (1), which shares the same
	 * switch.
	 */
	public static final int TO_DETAIL = 10001;
	public static final int TO_REPLY = 10002;
	public static final int TO_BACK = 10003;
	public static final int SHOW_PASS = 10004;
	public static final int TO_PAY = 10005;
	
	/**
	 * index is the offset of the next page and grows by count after each successful load; total is
	 * the server's order count. After two successful loads index is 20, so the next request sends
	 * firstRow=20 and fetch_num=30.
	 */
	private int index = 0;
	private int count = 10;
	private int total = 0;
	
	private List<OrderBean> orderList = new ArrayList<OrderBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_layout);
		context = this;
		initHandler();
		initView();
	}
	
	@Override
	public void onResume() {
		// The list is rebuilt from the first page every time the activity returns to the
		// foreground, for example after the detail or refund screen. Without clearing orderList
		// and index, the first page would be appended again after the rows already shown.
		payOrderId = "";
		orderList.clear();
		index = 0;
		reqForOrder();
		super.onResume();
	}
	
	private void initView(){
		leftBtn = (TextView)findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		refreshView = (PullToRefreshListView)findViewById(R.id.refreshView);
		listView = refreshView.getRefreshableView();
		adapter = new OrderAdatper(context, orderList);
		listView.setAdapter(adapter);
		
		// OnRefreshListener2 splits pull-down from pull-up; only pull-up does any work.
		refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ends the spinner without a request once index passes total. With total=15, one
				// load gives index=10, which is not greater, so a second page is requested; after
				// it index=20 stops further requests.
				if(index > total){
					refreshView.onRefreshComplete();
				}else{
					reqForOrder();
				}
			}
		});
	}
	
	/**
	 * Static so other classes can post here without a reference to the activity; it is replaced in
	 * onCreate and cleared in onDestroy.
	 */
	private static Handler mHandler;
	
	/**
	 * Does nothing when no activity has a live Handler. Messages are handled on the thread whose
	 * Looper the Handler uses, which lets the pay thread hand its result back.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}
	
	public static final int SDK_PAY_FLAG = 1;
	
	private void initHandler(){
		// The no-argument Handler uses the Looper of the thread running onCreate, which is the
		// main thread, so handleMessage may touch views and start activities.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SDK_PAY_FLAG:{
					LogUtil.e("result", msg.obj.toString());
					Result resultObj = new Result((String) msg.obj);
					String resultStatus = resultObj.resultStatus;

					// resultStatus 为“9000”则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						HttpUtil.disProgress();
						Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						// Lets a caller that started this screen for a result see the successful
						// payment.
						setResult(Constant.RESULT_CODE.PAY_SUCCESS);
						
						intent = new Intent(context, PaySuccessActivity.class);
						intent.putExtra("", payOrderId);
						startActivity(intent);
					} else {
						HttpUtil.disProgress();
						// "8000"代表支付结果确认中
						if (TextUtils.equals(resultStatus, "8000")) {
							Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();

						} else {
							// 其他值判断为支付失败
							HttpUtil.disProgress();
							Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				// Every case below calls msg.obj.toString(), so senders must pass a non-null
				// object.
				case TO_DETAIL:{
					intent = new Intent(context, OrderDetailActivity.class);
					intent.putExtra("", msg.obj.toString());
					startActivity(intent);
					break;
				}
				case TO_REPLY:{
					// The id is captured for the dialog callback, and the review is sent only when
					// the user confirms it.
					final String id = msg.obj.toString();
					rDialog = new RecordDialog(context, new RecordDialog.RecordDialogCallback(){
						@Override
						public void onConfirm(int score, String text) {
							reqForAddReply(id, text, score);
						}
					});
					rDialog.show();
					break;
				}
				case TO_BACK:{
					intent = new Intent(context, OrderBackActivity.class);
					intent.putExtra("", msg.obj.toString());
					startActivity(intent);
					break;
				}
				case SHOW_PASS:{
					passDialog = new PassDialog(context, msg.obj.toString());
					passDialog.show();
					break;
				}
				case TO_PAY:{
					// Stored before the sign request so the id is still at hand when the
					// asynchronous SDK result returns.
					payOrderId = msg.obj.toString();
					reqForGetOrderSign(payOrderId);
					break;
				}
				default:
					break;
				}
			};
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:{
			onBackPressed();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Loads one page and appends it to orderList. fetch_num is index plus count, so index=10 sends
	 * firstRow=10 and fetch_num=20.
	 */
	private void reqForOrder(){
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.getOrderList");
		map.put("appid", "YOUR_APP_ID");
		map.put("firstRow", index+"");
		map.put("fetch_num", (index+count)+"");
		// The token is computed from the map at this point, so only the keys put above it reach
		// getToken; keys added after it are not seen.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				HttpUtil.disProgress();
				return result;
			}
			@Override
			public void onHandlerPost(String object) {
				// The pull-up spinner is stopped whatever the response holds.
				refreshView.onRefreshComplete();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if(returnCode.equals("0")){
						// index moves on only for code "0", so a failed page is asked for again at
						// the same offset on the next pull.
						index += count;
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							total = data.optInt("total");
							JSONArray itemArray = data.optJSONArray("order_list");
							if(itemArray != null){
								for(int i= 0; i < itemArray.length(); i++){
									JSONObject obj = itemArray.optJSONObject(i);
									OrderBean ob = new OrderBean();
									ob.setId(obj.optString("order_id"));
									ob.setStatus(obj.optInt("order_status"));
									ob.setNo(obj.optString("order_sn"));
									ob.setAmount(obj.optDouble("total_amount"));
									ob.setCode(obj.optString("confirm_code"));
									ob.setPayTime(obj.optString("pay_time"));
									ob.setBackTime(obj.optString("refund_apply_time"));
									ob.setStatusName(obj.optString("order_status_name"));
									ob.setStoreName(obj.optString("shop_name"));
									ob.setCommodityStr(obj.optString("item_list"));
									// Orders with status 9 are skipped, so a page can add fewer
									// than count rows while index still grows by count.
									if(ob.getStatus() != 9){
										orderList.add(ob);
									}
								}
							}
							adapter.notifyDataSetChanged();
						}
					}else if(returnCode.equals("40011")){
						HttpUtil.disProgress();
					}else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				refreshView.onRefreshComplete();
				HttpUtil.disProgress();
				if (exception != null)
					exception.printStackTrace();
				if (error.equals(""))
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				else
					HttpUtil.showToast(context, context.getString(R.string.othererror));
			}
		});
	}
	
	/**
	 * Sends a score and remark for one order; on success it clears the list and reloads from the
	 * first page, so the rows match fresh server data.
	 */
	private void reqForAddReply(String id, String remark, int score){
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.commentOrder");
		map.put("appid", "YOUR_APP_ID");
		map.put("score", score+"");
		map.put("order_id", id);
		map.put("remark", remark);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {
			@Override
			public String onResult(String result) {
				HttpUtil.disProgress();
				return result;
			}
			@Override
			public void onHandlerPost(String object) {
				refreshView.onRefreshComplete();
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if(returnCode.equals("0")){
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
						orderList.clear();
						index = 0;
						reqForOrder();
					}else if(returnCode.equals("40011")){
						HttpUtil.disProgress();
					}else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				refreshView.onRefreshComplete();
				HttpUtil.disProgress();
				if (exception != null)
					exception.printStackTrace();
				if (error.equals(""))
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				else
					HttpUtil.showToast(context, context.getString(R.string.othererror));
			}
		});
	}
	
	/**
	 * Fetches signed payment fields for one order. No progress dialog is opened here, but
	 * disProgress is still called on failure.
	 */
	private void reqForGetOrderSign(String id){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.pay.getPayInfoByOrderId");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", id);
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
				try {
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					String returnMessage = response.optString("error_msg");
					if(returnCode.equals("0")){
						JSONObject data = response.optJSONObject("data");
						if (data != null) {
							// This map shadows the request map. Each value is wrapped in double
							// quotes, and sign is URL-encoded before quoting.
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("sign", "\""+URLEncoder.encode(data.optString("sign"))+"\"");
							map.put("_input_charset", "\""+data.optString("_input_charset")+"\"");
							map.put("total_fee", "\""+data.optString("total_fee")+"\"");
							map.put("subject", "\""+data.optString("subject")+"\"");
							map.put("sign_type", "\""+data.optString("sign_type")+"\"");
							map.put("notify_url", "\""+data.optString("notify_url")+"\"");
							map.put("service", "\""+data.optString("service")+"\"");
							map.put("seller_id", "\""+data.optString("seller_id")+"\"");
							map.put("partner", "\""+data.optString("partner")+"\"");
							map.put("out_trade_no", "\""+data.optString("out_trade_no")+"\"");
							map.put("payment_type", "\""+data.optString("payment_type")+"\"");
							map.put("body", "\""+data.optString("body")+"\"");
							
							String str = "";
							Collection<String> keyset = map.keySet();
							// 集合--> 列表，按键排序
							List<String> mapList = new ArrayList<String>(keyset);
							// Keys are sorted alphabetically and joined as &key=value. With only
							// body and partner this builds &body="x"&partner="y", and the next
							// step removes the leading separator.
							Collections.sort(mapList);
							for(int i = 0; i < mapList.size(); i++){
								str += "&"+mapList.get(i)+"="+map.get(mapList.get(i));
							}
							// replaceFirst takes a regex, but "&" has no special meaning there, so
							// only the first, leading separator is removed.
							str = str.replaceFirst("&", "");
							Log.e("payinfo", str);
							pay(str);
						}
					}else if(returnCode.equals("40011")){
						HttpUtil.disProgress();
					}else {
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null)
					exception.printStackTrace();
				if (error.equals(""))
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				else
					HttpUtil.showToast(context, context.getString(R.string.othererror));
			}
		});
	}

	/**
	 * PayTask.pay blocks until the payment flow ends, so it runs on a new thread. Its result
	 * returns through sendHandlerMessage and is lost if the activity has been destroyed in the
	 * meantime.
	 */
	public void pay(final String payInfo) {
		LogUtil.e("payinfo", payInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(MyOrderActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				MyOrderActivity.sendHandlerMessage(SDK_PAY_FLAG, result);
			}
		};
		// 在子线程中调用支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@Override
	protected void onDestroy() {
		// Showing dialogs are dismissed before the activity goes away. Exceptions from dismiss are
		// caught so that onDestroy still reaches super.onDestroy.
		if(passDialog != null && passDialog.isShowing()){
			try {
				passDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(rDialog != null && rDialog.isShowing()){
			try {
				rDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the static Handler makes later sendHandlerMessage calls no-ops, and the field
		// stops referring to this destroyed activity's handler.
		mHandler = null;
		super.onDestroy();
	}
}
