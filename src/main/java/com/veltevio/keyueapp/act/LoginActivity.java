/*
 * Logs a user in and then loads the data the app needs before the main screen opens, through a
 * fixed chain of requests in which each success callback starts the next one: login, user info,
 * opened city list, change to the first city, area list and class list. The progress dialog opened
 * at login stays up across the whole chain. It is dismissed by the last step's success or by
 * whichever step fails first. After the user-info step the username and MD5 password are saved in
 * ConfigApp, so a later start can log in again through autoLogin without typing. Fetched results
 * are stored in the shared MainLogic instance, and only after the final step does the activity
 * open MainActivity and finish.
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
import com.veltevio.keyueapp.bean.AreaBean;
import com.veltevio.keyueapp.bean.CityBean;
import com.veltevio.keyueapp.bean.Item1Bean;
import com.veltevio.keyueapp.bean.UserInfoBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.Md5Encode;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Holds the activity itself so the anonymous callbacks below can show dialogs and toasts and
	 * build intents, since this inside them refers to the callback.
	 */
	private Context context;
	/**
	 * Reused for every navigation from this screen: the two side screens from onClick and
	 * MainActivity at the end of the chain.
	 */
	private Intent intent;
	/**
	 * et1 is sent as the username and is saved after success; et2 holds the typed password, which
	 * is MD5-encoded before it is sent.
	 */
	private EditText et1, et2;
	private Button loginBtn;
	private TextView rightBtn, tvReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;
		initView();
	}

	/**
	 * Finds the views and wires the three clickable ones to onClick, then tries an automatic
	 * login.
	 */
	private void initView() {
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		tvReg = (TextView) findViewById(R.id.tvReg);
		tvReg.setOnClickListener(this);

		et1 = (EditText) findViewById(R.id.et1);
		et2 = (EditText) findViewById(R.id.et2);

		loginBtn = (Button) findViewById(R.id.btn);

		loginBtn.setOnClickListener(this);
		// Must come after et1 is looked up, because autoLogin writes into et1 and reqForLogin
		// reads the username back from it.
		autoLogin();
	}

	/*
	 * 记住密码 自动登陆
	 */
	private void autoLogin() {
		// Both stored values must be non-empty; if either is missing the form is left for manual
		// entry and no request is made.
		if (StringUtil.isStringEmpty(ConfigApp.getConfig().getString("username",
				""))
				|| StringUtil.isStringEmpty(ConfigApp.getConfig().getString(
						"password", ""))) {
			return;
		}
		et1.setText(ConfigApp.getConfig().getString("username", ""));

		// The stored password is already the MD5 form saved after an earlier success, so it is
		// passed on as is and not hashed a second time.
		reqForLogin(ConfigApp.getConfig().getString("password", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			if (checkInput()) {
				// Only reached when checkInput passes; hashing here makes a typed login send the
				// same form of password that autoLogin replays from storage.
				reqForLogin(Md5Encode.MD5Encode(et2.getText().toString()));
			}
			break;
		case R.id.rightBtn:
			intent = new Intent(context, ModifyPassActivity1.class);
			startActivity(intent);
			break;
		case R.id.tvReg:
			intent = new Intent(context, RegActivity1.class);
			startActivity(intent);
			break;
		}

	}

	// password: the MD5 that the server takes, also kept for the next start
	private void reqForLogin(final String password) {
		// The dialog opened here is not closed on success, because the later requests in the chain
		// continue under it.
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong),
				false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.login");
		map.put("appid", "YOUR_APP_ID");
		map.put("password", password);
		map.put("username", et1.getText().toString());
		// The token is computed from the entries present at this moment, so parameters put above
		// this line are part of its input and those put after it are not.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		// Only the login request uses the cookie variant; every later step instead sends the value
		// stored under phpsessid in ConfigApp as PHPSESSID.
		HttpUtil.httpExecuteWithCookie("", map,
				"post", new HttpResultCallback<String>() {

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
							// A code of "0" continues the chain with the same password so it can
							// be saved once user info arrives; any other code ends the chain and
							// closes the progress dialog.
							if (returnCode.equals("0")) {
								// 登陆成功
								reqForUserInfo(password);
							} else {
								// 登陆失败
								HttpUtil.disProgress();
								Toast.makeText(context, "", Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							HttpUtil.disProgress();
							e.printStackTrace();
							Toast.makeText(context, "", Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						// Any transport failure stops the chain here, so the progress dialog must
						// be dismissed before the toasts are shown.
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
							HttpUtil.showToast(context,
									context.getString(R.string.netwrokerror));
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
	 * Second step; the password is carried through only so it can be persisted once this request
	 * succeeds.
	 */
	private void reqForUserInfo(final String password) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.getUserInfo");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID",
				ConfigApp.getConfig().getString(
						"phpsessid", ""));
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

					if (returnCode.equals("0")) {
						JSONObject data = response.optJSONObject("data");
						UserInfoBean user = new UserInfoBean();
						// When the response has no data object, an empty UserInfoBean is still
						// stored and the chain goes on.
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
						// clear runs before setUserInfo, so it takes effect before anything from
						// this login is stored.
						MainLogic.clear();
						MainLogic.getIns().setUserInfo(user);
						// Credentials are written only after both login and user info succeed, so
						// a failed attempt leaves any earlier stored pair untouched.
						ConfigApp.getConfig().edit()
								.putString("username", et1.getText().toString())
								.commit();
						ConfigApp.getConfig().edit()
								.putString("password", password)
								.commit();
						// 获取城市列表
						reqForCityList();
					} else if (returnCode.equals("40011")) {

						// For code 40011 the chain stops and only the dialog is closed, with no
						// toast, unlike the other non-zero codes.
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();

					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null) {
					exception.printStackTrace();
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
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
	 * Third step: reads the opened cities into MainLogic's city list and picks the first one.
	 */
	private void reqForCityList() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.city.getOpenedCityList");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID",
				ConfigApp.getConfig().getString(
						"phpsessid", ""));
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

					if (returnCode.equals("0")) {
						JSONArray data = response.optJSONArray("data");
						List<CityBean> cityList = new ArrayList<CityBean>();
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.optJSONObject(i);
								CityBean cb = new CityBean();
								cb.setId(obj.optString("city_id"));
								cb.setName(obj.optString("city_name"));
								cityList.add(cb);
							}
						}
						// Clearing and refilling keeps the same list object that MainLogic hands
						// out and replaces only its contents.
						MainLogic.getIns().getCityList().clear();
						MainLogic.getIns().getCityList().addAll(cityList);
						// The first city in server order becomes current; for example data
						// [{city_id:"5"},{city_id:"8"}] leads to reqForChangeCity("5"). An empty
						// or missing array ends the chain with a toast.
						if (MainLogic.getIns().getCityList().size() > 0) {
							reqForChangeCity(MainLogic.getIns().getCityList()
									.get(0).getId());
						} else {
							HttpUtil.disProgress();
							Toast.makeText(context, "", Toast.LENGTH_LONG).show();
						}

					} else if (returnCode.equals("40011")) {

						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();

					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null) {
					exception.printStackTrace();
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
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
	 * Fourth step: tells the server which city is selected; the area list requested next is not
	 * passed a city id.
	 */
	private void reqForChangeCity(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.city.changeCity");
		map.put("appid", "YOUR_APP_ID");
		// city_id is put before the token line so it is included in the token's input, unlike
		// PHPSESSID.
		map.put("city_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID",
				ConfigApp.getConfig().getString(
						"phpsessid", ""));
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

					if (returnCode.equals("0")) {
						// 获取区域 列表
						reqForArea1List();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();

					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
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
	 * Fifth step: fills MainLogic's area list; the local list is named cityList but holds AreaBean
	 * entries.
	 */
	private void reqForArea1List() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.city.getAreaList");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID",
				ConfigApp.getConfig().getString(
						"phpsessid", ""));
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

					if (returnCode.equals("0")) {
						JSONArray data = response.optJSONArray("data");
						List<AreaBean> cityList = new ArrayList<AreaBean>();
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.optJSONObject(i);
								AreaBean cb = new AreaBean();
								cb.setId(obj.optString("area_id"));
								cb.setName(obj.optString("area_name"));
								cityList.add(cb);
							}
						}
						// An extra entry with an empty name and no id is put at index 0, so three
						// areas from the server give a list of four, with the real areas at
						// indices 1 to 3.
						AreaBean cb = new AreaBean();
						cb.setName("");
						cityList.add(0, cb);
						// As with the city list, the existing list is cleared and refilled in
						// place rather than swapped for a new object.
						MainLogic.getIns().getQvyu().getList().clear();
						MainLogic.getIns().getQvyu().getList().addAll(cityList);
						reqForItem1List();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();

					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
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
	 * Last step: loads the class list, then leaves the login screen.
	 */
	private void reqForItem1List() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.category.getClassList");
		map.put("appid", "YOUR_APP_ID");
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID",
				ConfigApp.getConfig().getString(
						"phpsessid", ""));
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

					if (returnCode.equals("0")) {
						JSONArray data = response.optJSONArray("data");
						List<Item1Bean> itemList = new ArrayList<Item1Bean>();
						if (data != null) {
							for (int i = 0; i < data.length(); i++) {
								JSONObject obj = data.optJSONObject(i);
								Item1Bean cb = new Item1Bean();
								cb.setId(obj.optString("class_id"));
								cb.setName(obj.optString("class_name"));
								itemList.add(cb);
							}
						}
						// Same leading entry as the area list: empty name, no id, at index 0 ahead
						// of the server's classes.
						Item1Bean cb = new Item1Bean();
						cb.setName("");
						itemList.add(0, cb);
						MainLogic.getIns().getFenlei().getList().clear();
						MainLogic.getIns().getFenlei().getList()
								.addAll(itemList);
						// 登录成功 跳转
						HttpUtil.disProgress();
						// The dialog is closed just before this, and finish removes the login
						// screen so Back from the main screen does not return here.
						intent = new Intent(context, MainActivity.class);
						startActivity(intent);
						finish();
					} else if (returnCode.equals("40011")) {
						HttpUtil.disProgress();
					} else {
						HttpUtil.disProgress();

						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();

					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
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
					HttpUtil.showToast(context,
							context.getString(R.string.netwrokerror));
				} else {
					HttpUtil.showToast(context,
							context.getString(R.string.othererror));
				}
			}
		});

	}

	/*
	 * 非空验证
	 */
	private boolean checkInput() {
		// Checks the username first and then the password. The first empty field shows a toast and
		// returns false, so a login request is sent only when both fields have text.
		if (StringUtil.isStringEmpty(et1.getText().toString())) {
			Toast.makeText(context, "请输入用户名", Toast.LENGTH_LONG).show();
			return false;
		} else if (StringUtil.isStringEmpty(et2.getText().toString())) {
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}
}
