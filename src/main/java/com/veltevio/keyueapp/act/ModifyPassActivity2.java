/*
 * Runs the second step of the SMS password reset. It takes the phone number and the already
 * checked code from the launching Intent, and the user types the new password twice. After
 * checkInput passes, it posts findPasswordBySms with the password run through Md5Encode.MD5Encode.
 * A reply code of "0" shows a success toast and closes the screen. Any other reply, or a reply
 * that does not parse, shows a toast and leaves the fields for another try.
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

public class ModifyPassActivity2 extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private EditText et1, et2;
	private Button btn;
	/**
	 * mobile and code are filled from the Intent extras set by ModifyPassActivity1. If the screen
	 * is started without them, getStringExtra leaves both null.
	 */
	private String mobile;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.modifypass_layout2);
		mobile = getIntent().getStringExtra("mobile");
		code = getIntent().getStringExtra("code");
		initView();

	}

	/**
	 * Only btn gets a listener, so this screen's one action is submitting the new password.
	 */
	private void initView() {
		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn:
			if (checkInput()) {
				reqForModify();
			}
			break;
		}

	}

	private void reqForModify() {
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),
				false);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.findPasswordBySms");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", mobile);
		map.put("verify_code", code);
		// Only et1 is sent. et2 is used solely to confirm the entry in checkInput, and the plain
		// text never goes into the map.
		map.put("new_password",
				Md5Encode.MD5Encode(et1.getText().toString()));
		// The token is taken after new_password is in the map, so the hashed password is among the
		// fields getToken receives.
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
							if (returnCode.equals("0")) {
								Toast.makeText(context,
										getString(R.string.mimaxiugaichenggong),
										Toast.LENGTH_LONG).show();
								// Closing here after the toast returns the user to whatever screen
								// was below the finished first step.
								finish();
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
	 * Checks are made in order: first field empty, second field empty, then the two do not match
	 * exactly. Text is compared as typed with no trimming, so a trailing space makes the entries
	 * differ.
	 */
	private boolean checkInput() {
		boolean b = false;
		if (StringUtil.isStringEmpty(et1.getText().toString())) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		} else if (StringUtil.isStringEmpty(et2.getText().toString())) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		} else if (!et1.getText().toString().equals(et2.getText().toString())) {
			Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_LONG).show();
		} else
			b = true;

		return b;
	}

}
