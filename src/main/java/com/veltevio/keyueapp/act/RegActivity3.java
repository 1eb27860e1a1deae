/*
 * Registers a new account from a password entered twice and an optional shop number, combined with
 * the "mobile" and "code" values the launching Intent supplies. onCreate reads those extras and
 * binds the views, and initView routes button clicks to onClick. onClick runs checkInput and posts
 * the registration only when it passes. On a "0" response the screen closes with a success toast;
 * any other response shows a toast and keeps the screen open.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.Md5Encode;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity3 extends BaseActivity implements View.OnClickListener {

	private Context context ;
	private EditText et1,et2,et3;
	private Button btn;
	/**
	 * Both are read once from the Intent extras "mobile" and "code" and sent as username and
	 * verify_code; they are null when the extra is absent.
	 */
	private String mobile,code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.reg_layout3);
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("code");
		initView();
	}
	
	private void initView(){
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		et3 = (EditText) findViewById(R.id.et3);
		
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			// checkInput shows its own toast on failure, so nothing more is needed here when it
			// returns false.
			if(checkInput()){
				reqForReg();
			}
			break;
		}
	}
	
	private void reqForReg(){

		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),false);
 		HashMap<String, String> map = new HashMap<>();
		map.put("api_name","veltevio.user.register");
 		map.put("appid", "YOUR_APP_ID");
 		map.put("username", mobile);
 		// Only et2 is sent, hashed through Md5Encode; et1 serves only to confirm the password in
 		// checkInput.
 		map.put("password", Md5Encode.MD5Encode(et2.getText().toString()));
 		// shop_no is left out of the request entirely when the field is empty, rather than being
 		// sent with no value.
 		if(!StringUtil.isStringEmpty(et3.getText().toString())) {
 			map.put("shop_no", et3.getText().toString());
 		}
 		map.put("verify_code", code);
		// getToken is called after every request field has been put, so it receives them all;
		// entries put afterwards are not in the map when it runs.
		map.put("token",HttpUtil.getToken(map));

 		map.put("", "api");

		map.put("", "api");
 		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {

						// Closes the progress dialog that reqForReg opened, then returns the body
						// unchanged for onHandlerPost.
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
							// optString gives an empty string for a missing "code", so a reply
							// without a code takes the failure branch.
							if (returnCode.equals("0")) {
								finish();
								Toast.makeText(context, getString(R.string.zhuchechenggong), Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(context, context.getString(R.string.othererror));
						}
					}

					public void onError(String error, Exception e) {

						HttpUtil.disProgress();

						if (e != null) {
							e.printStackTrace();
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
	 * Checks run in order and stop at the first failure, which shows one toast: first field empty,
	 * second field empty, then the two fields differ. For example, "abc" against "abd" fails only
	 * the last check, and the method returns true only when both fields are non-empty and equal.
	 */
	private boolean checkInput(){
		boolean isOk = false;
		if(StringUtil.isStringEmpty(et1.getText().toString())){
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isStringEmpty(et2.getText().toString())){
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}else if(!et1.getText().toString().equals(et2.getText().toString())){
			Toast.makeText(context, "\u4e24\u6b21\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u4e00\u81f4", Toast.LENGTH_LONG).show();
		}else{
			isOk = true;
		}
		
		return isOk;
	}
	
	
	
}
