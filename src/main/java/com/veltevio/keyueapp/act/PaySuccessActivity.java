/*
 * Shows the details of a paid order. It reads the order id passed by PayActivity, asks the server
 * once in onCreate for that order's info, and fills in the shop name, confirmation code, meal time
 * and item list from the response. The back button and the main button both just leave the screen.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.DateUtil;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySuccessActivity extends BaseActivity implements OnClickListener{
	private Context context;
	private TextView nameTv,contentTv,passTv,timeTv,btn;
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_success);
		// The extra key matches the one PayActivity uses when it starts this screen; a missing
		// extra leaves orderId null.
		orderId = getIntent().getStringExtra("");
		context = this;
		initView();
		reqForOrderDetail();
	}
	
	private void initView() {
		nameTv = (TextView) findViewById(R.id.nameTv);
		contentTv = (TextView) findViewById(R.id.contentTv);
		passTv = (TextView) findViewById(R.id.passTv);
		timeTv = (TextView) findViewById(R.id.timeTv);
		btn = (TextView) findViewById(R.id.btn);
		btn.setOnClickListener(this);
		findViewById(R.id.leftBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.btn:
			finish();
			break;
		}
	}
	
	private void reqForOrderDetail(){
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.getOrderInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", orderId);
		// As in PayActivity, the token covers only the entries put before it, so new parameters it
		// should cover belong above this line.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
		HttpUtil.httpExecute("", map, "post", new HttpResultCallback<String>() {

			@Override
			public String onResult(String result) {
				// Unlike in PayActivity, the progress dialog is closed as soon as a raw result
				// arrives, before it is parsed, so the later disProgress calls only repeat the
				// close.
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
					if(returnCode.equals("0")){
						JSONObject data = response.optJSONObject("data");
						if(data!=null){
							nameTv.setText(data.optString("shop_name"));
							passTv.setText(data.optString("confirm_code"));
							// meal_time is read as a number string and formatted by
							// DateUtil.getDateTime. An empty value shows "--" instead.
							String time = data.optString("meal_time");
							if(StringUtil.isStringEmpty(time)){
								timeTv.setText("--");
							}else{
								time = DateUtil.getDateTime(Long.parseLong(time));
								timeTv.setText(time);
							}
							String name = "";
							JSONArray items = data.optJSONArray("order_item_list");
							// Each item becomes one line, its name followed directly by its count,
							// with newlines only between lines. Items {A,2} and {B,1} give
							// "A2\nB1". A missing list leaves the text empty.
							for(int i=0;items!=null&&i<items.length();i++){
								JSONObject jobj = items.optJSONObject(i);
								if(!StringUtil.isStringEmpty(name)){
									name = name+"\n"+jobj.optString("item_name")+""+jobj.optInt("number");
								}else{
									name = name+jobj.optString("item_name")+""+jobj.optInt("number");
								}
							}
							contentTv.setText(name);
						}
					}else if(returnCode.equals("40011")){
						HttpUtil.disProgress();
					}else{
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null){
					exception.printStackTrace();
				}
				if(error.equals("")){
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			
		});
	}
	
}
