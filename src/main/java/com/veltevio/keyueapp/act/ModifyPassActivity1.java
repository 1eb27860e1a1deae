/*
 * Runs the first step of resetting a password by SMS. The user enters a phone number, asks the
 * server to text a verification code, and then submits that code to be checked. Each button checks
 * its fields first, then builds a parameter map (api_name, app id, inputs and a token) and posts
 * it through HttpUtil with a callback that parses the JSON reply. When the check reply has code
 * "0" and data "1", the phone number and code go to ModifyPassActivity2 and this screen closes.
 * Every other outcome shows a toast.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPassActivity1 extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to this in onCreate. The anonymous callbacks use it for dialogs, toasts, resource
	 * strings and the Intent to the next step.
	 */
	private Context context;
	/**
	 * et1 holds the phone number and et2 the verification code, as the request maps below show.
	 */
	private EditText et1, et2;
	/**
	 * sendBtn requests a code and btn submits the entered code for checking.
	 */
	private TextView sendBtn;
	private TextView leftBtn;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.modifypass_layout1);
		initView();
	}

	private void initView() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each click runs its check first, so no request is sent while a required field is empty.
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.btn:
			if (checkInput()) {
				reqForCheckCode();
			}
			break;
		case R.id.sendBtn:
			if (checkPhoneInput()) {
				reqForCode();
			}
			break;
		}
	}

	// 请求验证码是否正确
	private void reqForCheckCode() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),
				false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.checkVerifyCodeValid");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", et1.getText().toString());
		map.put("verify_code", et2.getText().toString());
		// getToken receives the map as filled up to this point, so only the fields put above are
		// in what it sees.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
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
							// Code "0" means the call itself succeeded. The data field then says
							// whether the code was accepted, and only "1" moves on.
							if (returnCode.equals("0")) {
								if (response.optString("data").equals("1")) {
									// 验证码是正确的
									Intent intent = new Intent(context,
											ModifyPassActivity2.class);
									intent.putExtra("mobile", et1.getText()
											.toString());
									intent.putExtra("code", et2.getText()
											.toString());
									startActivity(intent);
									// Finishing takes this step off the back stack, so pressing
									// back in step two does not return to code entry.
									finish();
								} else {
									HttpUtil.disProgress();
									Toast.makeText(
											context,
											getString(R.string.yanzhengmacuowu),
											Toast.LENGTH_LONG).show();
								}
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, "", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							Toast.makeText(context, "", Toast.LENGTH_LONG)
									.show();
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String tag, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null)
							exception.printStackTrace();
						// The tag alone chooses between the netwrokerror and othererror messages.
						// The exception is only printed, and only when it is not null.
						if (tag.equals(""))
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						else
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
					}
				});
	}

	/**
	 * Asks the server to text a code to the number in et1. Only the phone number is sent. On
	 * success it shows a toast and stays on this screen, so the user can request again or go on to
	 * enter the code.
	 */
	private void reqForCode() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.sendVerifyCode");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", et1.getText().toString());
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");

		HttpUtil.httpExecute("", map, "post",
				new HttpResultCallback<String>() {

					@Override
					public String onResult(String result) {
						// The progress dialog is hidden here. The success and failure branches of
						// onHandlerPost below therefore only show toasts.
						HttpUtil.disProgress();
						return result;
					}

					@Override
					public void onHandlerPost(String object) {

						try {
							JSONObject response = new JSONObject(object);
							LogUtil.e("response", response.toString());
							String returnCode = response.optString("code");
							if (returnCode.equals("0")) {
								Toast.makeText(context,
										getString(R.string.yanzhengmayifasong),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							Toast.makeText(context, "", Toast.LENGTH_LONG)
									.show();
							e.printStackTrace();
						}

					}

					@Override
					public void onError(String tag, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null)
							exception.printStackTrace();
						if (tag.equals(""))
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
						else
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));
					}
				});

	}

	/**
	 * Starts true and turns false only when StringUtil reports the phone field empty. The number's
	 * format is not checked.
	 */
	private boolean checkPhoneInput() {
		boolean b = true;
		if (StringUtil.isStringEmpty(et1.getText().toString())) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
			b = false;
		}

		return b;
	}

	/**
	 * Checks the fields in order and stops at the first empty one, so at most one toast is shown
	 * per tap. It returns true only when both are filled.
	 */
	private boolean checkInput() {
		boolean b = false;
		if (StringUtil.isStringEmpty(et1.getText().toString())) {
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isStringEmpty(et2.getText().toString()))
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		else
			b = true;

		return b;
	}

}
