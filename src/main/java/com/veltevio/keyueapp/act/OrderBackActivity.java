/*
 * Lets the user request a refund for one order: on creation it fetches the order's items into a
 * list, then fetches the refund reasons and turns each into a radio button, and the send button
 * posts the checked reason for that order. The requests run in a fixed chain: the order request
 * shows the progress dialog, its success path starts the reason request, and the reason callback's
 * onResult dismisses that same dialog. The order id read from the intent is used by both the
 * detail and the refund request. The list field is shared with the adapter, so appending to it and
 * calling notifyDataSetChanged updates the screen.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.Item2Adatper;
import com.veltevio.keyueapp.bean.BackReasonBean;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;
import com.veltevio.keyueapp.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退货
 */

public class OrderBackActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private String id;
	private TextView leftBtn;
	private TextView sendBtn;
	private TextView sendBtn2;
	private MyListView listView;
	private Item2Adatper adpter;
	/**
	 * Backing list handed to Item2Adatper in initView; the order callback appends to this same
	 * instance, so it must not be replaced after the adapter is built.
	 */
	private List<DishBean> list=new ArrayList<DishBean>();
	/**
	 * Receives one RadioButton per refund reason from initBack; each button's tag carries the
	 * reason id that is sent to the server.
	 */
	private RadioGroup group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderback_layout);
		context = this;
		// Order id, read under the same extra key that OrderDetailActivity uses when it starts
		// this screen; it is sent as order_id in both the detail and the refund request.
		id=getIntent().getStringExtra("");
		// initView must run before the request so that the adapter and the group exist when the
		// callbacks use them.
		initView();
		reqForOrderDetail();
	}

	private void initView() {
		leftBtn=(TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		sendBtn=(TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		sendBtn2=(TextView) findViewById(R.id.sendBtn2);
		sendBtn2.setOnClickListener(this);
		listView=(MyListView) findViewById(R.id.listView);
		adpter=new Item2Adatper(context, list);
		listView.setAdapter(adpter);
		group=(RadioGroup) findViewById(R.id.group);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.sendBtn:
			String str="";
			// Scans the group's children for the one whose id equals the checked id; with nothing
			// checked, getCheckedRadioButtonId returns -1, no child matches, and str keeps its
			// initial value.
			for (int i = 0; i < group.getChildCount(); i++) {
				View child=group.getChildAt(i);
				if (group.getCheckedRadioButtonId() == child.getId()) {
					str=(String) child.getTag();
					break;
				}
			}
			// When no reason was chosen, a toast is shown and nothing is sent.
			if (StringUtil.isStringEmpty(str)) {
				Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			} else {
				reqForBack(str);
			}
			break;
		case R.id.sendBtn2:
			// Closes the screen without sending anything.
			finish();
			break;
		default:
			break;
		}
	}
	/**请求退货原因列表*/
	private void reqForBackReason() {
		// Called only from the order-detail success path, so the progress dialog shown there stays
		// visible until this request's onResult dismisses it.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.getRefundReasonList");
		map.put("appid", "YOUR_APP_ID");
		// The token is computed while the map holds only api_name and appid; entries put
		// afterwards are not in the map when getToken runs.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("",map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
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
									List<BackReasonBean> brbList=new ArrayList<BackReasonBean>();
									// Each key of the data object becomes a reason id and its
									// string value the label, so a pair "3":"x" gives id 3 with
									// name x; reasons are added in the order data.keys() yields
									// them.
									for (Iterator<String> it = data.keys(); it.hasNext();) {
										String key = it.next();
										String name=data.optString(key);
										BackReasonBean brb=new BackReasonBean();
										brb.setId(key);
										brb.setName(name);
										brbList.add(brb);
									}
									initBack(brbList);
								}
							} else {
								// Code 40011 only closes the dialog and shows no message, while
								// any other nonzero code also toasts error_msg.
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
	/**申请退货*/
	private void reqForBack(String backCode) {
		// Here the dialog is dismissed in onHandlerPost or onError, not in onResult, so it stays
		// up until the outcome has been handled.
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.refundApply");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", id);
		map.put("reason", backCode);
		// The token is taken after order_id and reason are in the map, so both are present when
		// getToken runs.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("",map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						return result;
					}

					@Override
					public void onHandlerPost(String object) {
						try {
							JSONObject response=new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							String returnMessage = response.optString("error_msg");
							// On success the dialog closes, a toast is shown and the screen
							// finishes.
							if (returnCode.equals("0")) {
								HttpUtil.disProgress();
								Toast.makeText(context,"",Toast.LENGTH_LONG).show();
								finish();
							} else {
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
						if (error.equals("")) {
							HttpUtil.showToast(context,context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,context.getString(R.string.othererror));
						} 
					}
				});

	}
	/**请求详情*/
	private void reqForOrderDetail() {
		// This dialog stays up through the chained reason request, and that request's onResult
		// dismisses it.
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.getOrderInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("",map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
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
									// A missing order_item_list leaves the list empty; otherwise
									// each item supplies the count, name and price for one
									// DishBean.
									JSONArray items=data.optJSONArray("order_item_list");
									for (int i = 0; items != null && i < items.length(); i++) {
										JSONObject jobj=items.optJSONObject(i);
										DishBean db=new DishBean();
										db.setCount(jobj.optInt("number"));
										db.setName(jobj.optString("item_name"));
										db.setPrice(jobj.optDouble("real_price"));
										list.add(db);
									}
									adpter.notifyDataSetChanged();
									// Reasons are requested only after the order loads with data
									// present, so a failed order load leaves the reason group
									// empty.
									reqForBackReason();
								}
							} else {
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
							// Unlike the other two requests, a parse failure here also shows the
							// generic error toast.
							HttpUtil.showToast(context,context.getString(R.string.othererror));
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						if (error.equals("")) {
							HttpUtil.showToast(context,context.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,context.getString(R.string.othererror));
						} 
					}
				});
	}
	private void initBack(List<BackReasonBean> brbList) {
		// Adds one button per reason in list order; nothing clears the group first, so each call
		// appends more buttons.
		for (int i = 0; i < brbList.size(); i++) {
			RadioButton rb=new RadioButton(context);
			rb.setText(brbList.get(i).getName());
			// The tag holds the reason id that onClick reads back and passes to reqForBack.
			rb.setTag(brbList.get(i).getId());
			rb.setButtonDrawable(R.drawable.radiobg3);
			rb.setTextColor(context.getResources().getColor(R.color.tv_black));
			rb.setTextSize(13);
			group.addView(rb);
		}
	}
}
