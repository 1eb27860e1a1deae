/*
 * This is the first step of sign-up. It reads a mobile number and asks the server whether that
 * number is already registered. If it is not, it asks the server to send a verification code, then
 * opens RegActivity2 with the number under the "mobile" extra and closes itself. reqForMobile
 * opens the progress dialog and chains into reqForCode on success, so one dialog spans both
 * requests; it is dismissed in reqForCode's onResult or on any failure. Each request is a HashMap
 * of parameters signed with HttpUtil.getToken and posted through HttpUtil.httpExecute. The
 * response is parsed as JSON in onHandlerPost, and failures are reported in onError.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.StringUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity1 extends BaseActivity implements View.OnClickListener
{
	private Context context;
	private EditText et;
	private Button btn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.reg_layout1);
		
		initView();
	}
	
	private void initView()
	{
		et = (EditText) findViewById(R.id.et);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.btn:
			// The server is contacted only when the number is not empty.
			if(checkInput())//检查输入内容是否为空
				reqForMobile();//请求服务器看看是否已经注册过
			break;
		}
	}
	
	/**
	 * 请求服务器检查手机号是否已经注册过
	 */
	private void reqForMobile()
	{
		//显示等待框
		HttpUtil.showProgress(context, null, getString(R.string.zhengzaifasong), false);
		
		//封装请求的数据
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.checkMobileRegistered");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", et.getText().toString());
		// getToken receives the map as it stands at this point, so it sees api_name, appid and
		// mobile but none of the entries put after it.
		map.put("token",HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		
		//发送请求得到结果结果
		String url = "";
		HttpUtil.httpExecute(url, map, "post", new HttpResultCallback<String>()
		{

			//在这里处理后台返回的结果
			@Override
			public String onResult(String result)
			{
				// Returns the text unchanged and leaves the dialog open, because reqForCode may
				// continue under it.
				return result;
			}

			//在这里处理结果
			@Override
			public void onHandlerPost(String object)
			{
				try
				{
					//把字符串封装成JSON对象
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					// optString gives an empty string when "code" is missing, which lands in the
					// failure branch just like any non-zero code.
					String returnCode = response.optString("code");
					
					//根据后台返回的code进行判断
					if(returnCode.equals("0"))//返回的code为0，成功
					{
						String data = response.optString("data");//后台返回的数据
						if(data.equals("0"))//未注册过
						{
							// The dialog stays open here; reqForCode closes it.
							reqForCode();//请求发送验证码
						}
						else//已经注册过了
						{
							//手机已注册
							HttpUtil.disProgress();
							Toast.makeText(context, getString(R.string.shoujiyizhuce), Toast.LENGTH_LONG).show();
						}
					}
					else//返回的code不是0，即请求失败
					{
						HttpUtil.disProgress();
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();						
					}
				} catch (JSONException e)
				{
					//捕获到异常，表示解析错误
					HttpUtil.disProgress();
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			//在这里处理错误
			@Override
			public void onError(String error, Exception err)
			{
				// Every failure path closes the dialog first so the screen stays usable; the error
				// text then selects one of two toast messages.
				HttpUtil.disProgress();
				if(err != null)
					err.printStackTrace();
				if (error.equals(""))
				{
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else
				{
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}		
		});
	}
	
	/**
	 * 请求发送验证码
	 */
	private void reqForCode()
	{
		// Sends the code request for the same number, building the parameters and token the same
		// way as reqForMobile.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.sendVerifyCode");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", et.getText().toString());
		map.put("token",HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		
		String url = "";
		HttpUtil.httpExecute(url, map, "post", new HttpResultCallback<String>()
		{

			@Override
			public String onResult(String result)
			{
				// Closes the dialog opened in reqForMobile, so the non-zero-code and parse-error
				// branches below have no dialog left to dismiss.
				HttpUtil.disProgress();
				return result;
			}

			@Override
			public void onHandlerPost(String object)
			{
				try
				{
					JSONObject response = new JSONObject(object);
					LogUtil.e("response", response.toString());
					String returnCode = response.optString("code");
					if(returnCode.equals("0"))
					{						
						//验证码返回成功
						Intent intent = new Intent(context, RegActivity2.class);
						intent.putExtra("mobile", et.getText().toString());
						// Starting the next step and then calling finish takes this screen off the
						// back stack, so pressing back in RegActivity2 does not return here.
						startActivity(intent);
						Toast.makeText(context, getString(R.string.yanzhengmayifasong), Toast.LENGTH_LONG).show();						
						finish();
					}
					else
					{
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception err)
			{
				HttpUtil.disProgress();
				if(err != null)
					err.printStackTrace();
				if (error.equals(""))
				{
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				} else
				{
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}			
			}
		});
		
	}
	
	/**
	 * 检查输入内容是否为空
	 * @return	true表示输入正确，false表示输入有误
	 */
	private boolean checkInput()
	{
		boolean result = true;
		// Only emptiness is checked, not the format of the number.
		if(StringUtil.isStringEmpty(et.getText().toString()))
		{
			result = false;
			Toast.makeText(context, "请输入手机号", Toast.LENGTH_LONG).show();
		}
		return result;
	}
}
