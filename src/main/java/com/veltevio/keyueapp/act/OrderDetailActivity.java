/*
 * Shows one order's details: on creation it requests the order by the id from the intent, writes
 * the shop, code, time, contact and remark fields into text views, and appends the order's items
 * to the list shown by Item2Adatper. The send button opens OrderBackActivity with the same id
 * under the same extra key, so the refund screen loads the same order. The progress dialog shown
 * before the request is dismissed in onResult, before the response is parsed.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.Item2Adatper;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.bean.OrderBean;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.DateUtil;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;
import com.veltevio.keyueapp.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private String type;
	private TextView leftBtn;
	private TextView sendBtn;
	private MyListView listView;
	private Item2Adatper adpter;
	/**
	 * Shared with the adapter; items are only appended, so the list grows with each successful
	 * load while this screen lives.
	 */
	private List<DishBean> list=new ArrayList<DishBean>();
	private String id;
	private TextView noTv;
	private TextView nameTv;
	private TextView timeTv;
	private TextView passTv;
	private TextView priceTv;
	private TextView pnameTv;
	private TextView phoneTv;
	private TextView timeTv2;
	private TextView pcountTv;
	private TextView moreTv;
	private OrderBean ob;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail_layout);
		type=getIntent().getStringExtra("type");
		// Read under the same extra key that onClick uses when passing the id on to
		// OrderBackActivity.
		id=getIntent().getStringExtra("");
		context = this;
		initView();
		reqForOrderDetail();
	}

	private void initView() {
		leftBtn=(TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		sendBtn=(TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		listView=(MyListView) findViewById(R.id.listView);
		adpter=new Item2Adatper(context, list);
		listView.setAdapter(adpter);
		noTv=(TextView) findViewById(R.id.noTv);
		nameTv=(TextView) findViewById(R.id.nameTv);
		timeTv=(TextView) findViewById(R.id.timeTv);
		passTv=(TextView) findViewById(R.id.passTv);
		priceTv=(TextView) findViewById(R.id.priceTv);
		pnameTv=(TextView) findViewById(R.id.pnameTv);
		phoneTv=(TextView) findViewById(R.id.phoneTv);
		timeTv2=(TextView) findViewById(R.id.timeTv2);
		pcountTv=(TextView) findViewById(R.id.pcountTv);
		moreTv=(TextView) findViewById(R.id.moreTv);
	}

	@Override
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.sendBtn:
			intent=new Intent(context, OrderBackActivity.class);
			// The refund screen reads this id back under the same key.
			intent.putExtra("", id);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**请求详情*/
	private void reqForOrderDetail() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.getOrderInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", id);
		// The token is computed while the map holds api_name, appid and order_id; the entries put
		// after it are not yet in the map.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("",map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// The dialog is dismissed before parsing, so it closes whatever the
						// response holds.
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response=new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("error_msg");
							if (returnCode.equals("0")) {
								JSONObject data=response.optJSONObject("data");
								if (data != null) {
									nameTv.setText(data.optString("shop_name"));
									passTv.setText(data.optString("confirm_code"));
									noTv.setText(data.optString("order_sn"));
									// addtime must be a numeric string, because Long.parseLong
									// throws NumberFormatException otherwise, and the
									// JSONException catch below does not cover that.
									timeTv.setText(DateUtil.getDateTime(Long.parseLong(data.optString("addtime"))));
									String time=data.optString("meal_time");
									// An empty meal_time shows "--" instead of a formatted time.
									if (StringUtil.isStringEmpty(time)) {
										timeTv2.setText("--");
									} else {
										time=DateUtil.getDateTime(Long.parseLong(time));
										timeTv2.setText(time);
									}
									pnameTv.setText(data.optString("consignee"));
									priceTv.setText(data.optString("real_price"));
									phoneTv.setText(data.optString("mobile"));
									// people_num is shown as given, or as "--" when it is empty.
									if (StringUtil.isStringEmpty(data.optString("people_num"))) {
										pcountTv.setText("--");
									} else {
										pcountTv.setText(data.optString("people_num")+"");
									}
									moreTv.setText(data.optString("user_remark"));
									JSONArray items=data.optJSONArray("order_item_list");
									// A missing order_item_list skips the loop; otherwise each
									// entry adds a DishBean built from number, item_name and
									// real_price.
									for (int i = 0; items != null && i < items.length(); i++) {
										JSONObject jobj=items.optJSONObject(i);
										DishBean db=new DishBean();
										db.setCount(jobj.optInt("number"));
										db.setName(jobj.optString("item_name"));
										db.setPrice(jobj.optDouble("real_price"));
										list.add(db);
									}
									adpter.notifyDataSetChanged();
								}
							} else {
								// Code 40011 closes the dialog with no message; any other nonzero
								// code also toasts error_msg.
								if (returnCode.equals("40011")) {
									HttpUtil.disProgress();
								} else {
									HttpUtil.disProgress();
									Toast.makeText(context,returnMessage,Toast.LENGTH_LONG).show();
								}
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						// The error string decides between the network-error message and the
						// generic-error message.
						if (error.equals("")) {
							HttpUtil.showToast(context,context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,context.getString(R.string.othererror));
						} 
					}
				});
		}
}
