/*
 * Edits the signed-in user's profile: nickname, birthday, head image, and three radio-group
 * choices. initData pre-fills the views from the user held by MainLogic. Picking a date stores
 * birthdayStr, and picking a photo uploads it and stores the returned path in headUrl. The send
 * button then posts these fields. On success, reqForUserInfo fetches the profile again, replaces
 * the user in MainLogic and closes the screen. A transport error during saving or uploading
 * returns RESULT_CODE.RELOGIN to the caller.
 */
package com.veltevio.keyueapp.act;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.UserInfoBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.CircleTransform;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.DateUtil;
import com.veltevio.keyueapp.util.GetBitmapCallBack;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegMoreActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private TextView leftBtn, timeTv;
	private Button sendBtn;
	private ImageView headImg;
	private EditText nameEt;
	private RadioGroup groupSex, groupIdentity, groupInfo;
	private RadioButton btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btn10, btn11;
	/**
	 * Set only by a successful upload in reqForUploadImg; reqForModifyMy sends it as headimgurl.
	 */
	private String headUrl;// 头像地址
	/**
	 * Set only by the date picker. A birthday shown by initData is not copied here, so it is sent
	 * only after the user picks a date.
	 */
	private String birthdayStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_more);
		context = this;
		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	private void initData() {
		String name = MainLogic.getIns().getUserInfo().getNickname();
		if (!StringUtil.isStringEmpty(name)) {
			nameEt.setText(name);
		}
		String dateStr = MainLogic.getIns().getUserInfo().getBirthday();
		if (!StringUtil.isStringEmpty(dateStr)) {
			timeTv.setText(dateStr);
		}
		// Sex 1 selects btn1 and 2 selects btn2; any other value falls back to btn3.
		// reqForModifyMy maps these back to "1", "2" and "3".
		switch (MainLogic.getIns().getUserInfo().getSex()) {
		case 2:
			groupSex.check(R.id.btn2);
			break;
		case 1:
			groupSex.check(R.id.btn1);
			break;
		default:
			groupSex.check(R.id.btn3);
			break;
		}
		// Identity values 1 to 3 select btn4 to btn6, and anything else selects btn7, which is
		// sent back as "4".
		switch (MainLogic.getIns().getUserInfo().getIdentity()) {
		case 1:
			groupIdentity.check(R.id.btn4);
			break;
		case 2:
			groupIdentity.check(R.id.btn5);
			break;
		case 3:
			groupIdentity.check(R.id.btn6);
			break;
		default:
			groupIdentity.check(R.id.btn7);
			break;
		}
		// personal_info follows the same pattern: 1 to 3 select btn8 to btn10, and anything else
		// selects btn11, which is sent back as "4".
		switch (MainLogic.getIns().getUserInfo().getPersonal_info()) {
		case 1:
			groupInfo.check(R.id.btn8);
			break;
		case 2:
			groupInfo.check(R.id.btn9);
			break;
		case 3:
			groupInfo.check(R.id.btn10);
			break;
		default:
			groupInfo.check(R.id.btn11);
			break;
		}
		
		if(!StringUtil.isStringEmpty(MainLogic.getIns().getUserInfo().getHeadImg())){
			// Loads the stored head image URL through Picasso with CircleTransform; the head_bg
			// drawable is shown when no URL is stored.
			Picasso.with(context).load(Uri.parse(MainLogic.getIns().getUserInfo().getHeadImg())).transform(new CircleTransform()).into(headImg);
		}else{
			headImg.setImageResource(R.drawable.head_bg);
		}
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);

		headImg = (ImageView) findViewById(R.id.headImg);
		headImg.setOnClickListener(this);

		sendBtn = (Button) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);

		nameEt = (EditText) findViewById(R.id.nameEt);

		timeTv = (TextView) findViewById(R.id.timeTv);
		timeTv.setOnClickListener(this);

		groupSex = (RadioGroup) findViewById(R.id.groupSex);
		groupIdentity = (RadioGroup) findViewById(R.id.groupIdentity);
		groupInfo = (RadioGroup) findViewById(R.id.groupInfo);

		// Defaults so that each group has a selection; initData overrides them from the stored
		// user.
		groupSex.check(R.id.btn3);
		groupIdentity.check(R.id.btn7);
		groupInfo.check(R.id.btn11);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.headImg:
			// Only onGetBitmap acts, starting the upload with the chosen bitmap; the delete and
			// big-image callbacks do nothing on this screen.
			selectPhoto(context, new GetBitmapCallBack() {

				@Override
				public void onGetBitmap(Bitmap bitmap, String bitmapPath) {
					reqForUploadImg(bitmap);
				}

				@Override
				public void onDeleteBitmap(int index) {

				}

				@Override
				public void onBigImage() {
				}
			});
			break;
		case R.id.sendBtn:
			reqForModifyMy();
			break;
		case R.id.timeTv:
			showDatePicker();
			break;
		}
	}
	
	/**
	 * Seeds the dialog from timeTv, or from DateUtil.getNowDate when timeTv is empty. The text
	 * must have three numeric parts joined by "-", or the parsing below throws. For example,
	 * "1990-5-7" opens on year 1990, month index 4 (DatePicker months count from 0) and day 7.
	 */
	private void showDatePicker(){
		String dateStr = timeTv.getText().toString();
		if(StringUtil.isStringEmpty(dateStr)){
			dateStr = DateUtil.getNowDate();
		}
		String[] dates = dateStr.split("-");
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
	            @Override
	            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
	                // Adds 1 back to the month and uses no zero padding, so 7 May 1990 becomes
	                // "1990-5-7", which showDatePicker can parse again.
	                birthdayStr = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
	                timeTv.setText(birthdayStr);
	            }
	        },Integer.parseInt(dates[0]),Integer.parseInt(dates[1])-1,Integer.parseInt(dates[2]));

		dialog.show();
	}

	private void reqForModifyMy() {

		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaijiazai), false);
		HashMap<String, String> map = new HashMap<>();

		// Nickname, birthday and head URL are sent only when non-empty, so an empty field leaves
		// the stored value out of the request.
		if (!StringUtil.isStringEmpty(nameEt.getText().toString())) {
			map.put("nickname", nameEt.getText().toString());
		}
		if (!StringUtil.isStringEmpty(birthdayStr)) {
			map.put("birthday", birthdayStr);
		}
		if (!StringUtil.isStringEmpty(headUrl)) {
			map.put("headimgurl", headUrl);
		}

		// Each radio group maps its checked button to a numeric string; any unmatched id,
		// including no selection, takes the default value.
		switch (groupSex.getCheckedRadioButtonId()) {
		case R.id.btn1:
			map.put("", "1");
			break;
		case R.id.btn2:
			map.put("", "2");
			break;
		default:
			map.put("", "3");
			break;
		}

		switch (groupIdentity.getCheckedRadioButtonId()) {
		case R.id.btn4:
			map.put("identity", "1");
			break;
		case R.id.btn5:
			map.put("identity", "2");
			break;
		case R.id.btn6:
			map.put("identity", "3");
			break;
		default:
			map.put("identity", "4");
			break;
		}

		switch (groupInfo.getCheckedRadioButtonId()) {
		case R.id.btn8:
			map.put("personal_info", "1");
			break;
		case R.id.btn9:
			map.put("personal_info", "2");
			break;
		case R.id.btn10:
			map.put("personal_info", "3");
			break;
		default:
			map.put("personal_info", "4");
			break;
		}
		
		map.put("api_name", "veltevio.user.editUserInfo");
 		map.put("appid", "YOUR_APP_ID");
		// The token is built after all profile fields are in the map, so getToken receives them.
		map.put("token",HttpUtil.getToken( map));


 		map.put("", "api");
		// The session id comes from the saved config under "phpsessid".
		map.put("PHPSESSID",ConfigApp.getConfig().getString("phpsessid", ""));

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
							String returnMessage = response
									.optString("error_msg");
							// A "0" response chains into reqForUserInfo so that MainLogic holds
							// the saved values before the screen closes. Code 40011 only hides the
							// dialog, and any other code shows error_msg.
							if (returnCode.equals("0")) {
								reqForUserInfo();
							} else if (returnCode.equals("40011")) {
								HttpUtil.disProgress();
							} else {

								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
						}
					}

					public void onError(String error, Exception e) {

						HttpUtil.disProgress();

						if (e != null) {
							e.printStackTrace();
						}

						if (error.equals("")) {
							HttpUtil.showToast(context, context
									.getString(R.string.netwrokerror));
						} else {
							HttpUtil.showToast(context,
									context.getString(R.string.othererror));

						}
						// Transport failures return RELOGIN to the caller and close the screen,
						// after the toast.
						setResult(Constant.RESULT_CODE.RELOGIN);
						finish();
					}
				});
	}

	// 获取我的个人信息
	private void reqForUserInfo() {
		// Builds a fresh UserInfoBean from the "data" object and replaces the user in MainLogic,
		// so initData on the next visit shows the saved values. When "data" is absent, an empty
		// bean is stored.
		HashMap<String, String> map = new HashMap<>();

 		map.put("api_name", "veltevio.user.getUserInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("token",HttpUtil.getToken( map));

 		map.put("", "api");
		map.put("PHPSESSID",ConfigApp.getConfig().getString("phpsessid", ""));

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
								JSONObject data = response.optJSONObject("data");
								UserInfoBean user = new UserInfoBean();
								if (data != null) {
									user.setBirthday(data.optString("birthday"));
									user.setHeadImg(data.optString("headimgurl"));
									user.setIdentity(data.optInt("identity"));
									user.setIntegral(data.optString("integral"));
									user.setMobile(data.optString("mobile"));
									user.setNickname(data.optString("nickname"));
									user.setPersonal_info(data.optInt("personal_info"));
									user.setSex(data.optInt(""));
								}
								MainLogic.getIns().setUserInfo(user);
								Toast.makeText(context, "", Toast.LENGTH_LONG).show();
								finish();
							} else if (!returnCode.equals("40011")) {
								Toast.makeText(context, "",
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					public void onError(String error, Exception e) {

						HttpUtil.disProgress();
						if (e != null) {
							e.printStackTrace();
						}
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
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the base class; the photo result reaches this screen through the
		// selectPhoto callback.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the bitmap to a fixed endpoint. On success it shows the image and stores its path in
	 * headUrl for the next save. Unlike reqForModifyMy, a transport error here also returns
	 * RELOGIN and closes the screen.
	 */
	private void reqForUploadImg(Bitmap b) {

		HttpUtil.showProgress(context, "",
				getString(R.string.zhengzaijiazai), false);

		HttpUtil.httpExecuteWithBitmap("http://upload.example/?m=api&a=uploadImage&appid=1&submit=submit", b,
				"post", new HttpResultCallback<String>() {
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

								String data = response.optString("file_path");

								// headUrl is set from file_path before the emptiness check, so an
								// empty path both shows head_bg and is later skipped by
								// reqForModifyMy.
								headUrl = "" + data;

								if (!StringUtil.isStringEmpty(data)) {
									Picasso.with(context).load(headUrl)
											.transform(new CircleTransform())
											.into(headImg);
								} else {
									headImg.setImageResource(R.drawable.head_bg);
								}

							} else if (returnCode.equals("40011")) {
								HttpUtil.disProgress();
							} else {
								HttpUtil.disProgress();
								Toast.makeText(context, returnMessage,
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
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
						setResult(Constant.RESULT_CODE.RELOGIN);
						finish();
					}
				});
	}

}
