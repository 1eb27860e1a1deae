/*
 * Shows the user's points total and the history of point changes. initView sets the total from the
 * user info held by MainLogic. reqForIntegralDetail then requests the history in one call and
 * appends each entry to the list that backs the adapter. Error replies and network failures are
 * reported with toasts.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.adapter.RecordAdatper;
import com.veltevio.keyueapp.bean.IntegralBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntgeralActivity extends BaseActivity implements View.OnClickListener {
	private TextView leftBtn;
	private Context context;
	private MyListView listView;
	/**
	 * Shared with RecordAdatper; entries are appended in place, and the adapter is then told to
	 * refresh.
	 */
	private List<IntegralBean> list = new ArrayList<IntegralBean>();
	private RecordAdatper adapter;
	private TextView jifenTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrel_layout);
		context = this;
		initView();
		// Called after initView, so the adapter already exists when the reply arrives.
		reqForIntegralDetail();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.listView);
		adapter = new RecordAdatper(context, list);
		listView.setAdapter(adapter);
		jifenTv = (TextView) findViewById(R.id.jifenTv);
		jifenTv.setText(MainLogic.getIns().getUserInfo().getIntegral());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void reqForIntegralDetail() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.getIntegralList");
		map.put("appid", "YOUR_APP_ID");
		// Requests rows starting at 1 and up to 9999 of them, so the whole history comes back in
		// one page with no further paging.
		map.put("firstRow", 1 + "");
		map.put("fetch_num", 9999 + "");
		// getToken receives the map with api_name, appid, firstRow and fetch_num, the four entries
		// put before this line.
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
							if (returnCode.equals("0")) {
								IntegralBean ib;
								JSONObject obj;
								JSONObject data = response.optJSONObject("data");
								if (data != null) {
									JSONArray integralArray = data
											.optJSONArray("integral_list");
									if (integralArray != null) {
										for (int i = 0; i < integralArray
												.length(); i++) {
											ib = new IntegralBean();
											obj = integralArray.optJSONObject(i);
											// optInt yields 0 when the integral field is missing
											// or not numeric, so a bad entry shows as zero points
											// instead of failing the parse.
											ib.setIntegral(obj.optInt("integral"));
											ib.setAddtime(obj
													.optString("addtime"));
											ib.setChange_type(obj
													.optString("change_type"));
											// Appends without clearing; the request runs once from
											// onCreate, so the list starts out empty.
											list.add(ib);
										}
									}
									// The refresh runs only when data is present; a reply without
									// data leaves the list untouched.
									adapter.notifyDataSetChanged();
								}
							} else if (returnCode.equals("40011")) {
								// 重新申请Token 再次请求或做出提示 暂不做处理

							} else {
								Toast.makeText(
										context,
										"",
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							Toast.makeText(context,
									"",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						if (exception != null) {
							exception.printStackTrace();
						}
						// An empty error text is reported as a network error; any other text is
						// reported as a generic error.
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
}
