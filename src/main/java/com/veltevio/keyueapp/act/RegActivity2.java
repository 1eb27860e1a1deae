/*
 * This is the second step of sign-up. It takes the mobile number passed by the previous screen in
 * the "mobile" extra and sends it to the server together with the code the user typed. On success,
 * it opens RegActivity3 with both the number and the code, then closes itself. Empty input is
 * rejected before any request is made.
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

public class RegActivity2 extends BaseActivity implements View.OnClickListener
{
	private Context context;
	private String mobile;
	private EditText et;
	private Button btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.reg_layout2);
		
		// This is null if the screen was started without the extra, and it is sent as it is in the
		// request.
		mobile = getIntent().getStringExtra("mobile");
		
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
			if(checkInput())//检查输入内容是否为空
				//请求检查验证码
				reqForCheckCode();
			break;
		}
	}
	
	private void reqForCheckCode()
	{
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		//参数封装到Map中
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.user.checkVerifyCodeValid");
		map.put("appid", "YOUR_APP_ID");
		map.put("mobile", mobile);
		map.put("verify_code", et.getText().toString());
		// The token is computed over api_name, appid, mobile and verify_code, the entries present
		// when getToken runs.
		map.put("token",HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		
		String url = "";
		//发送请求
		HttpUtil.httpExecute(url, map, "post", new HttpResultCallback<String>()
		{

			@Override
			public String onResult(String result)
			{
				// The dialog is closed as soon as the text comes back, before it is parsed.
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
					// A missing "code" gives an empty string from optString and is handled like a
					// failure code.
					String returnCode = response.optString("code");
					if(returnCode.equals("0"))
					{						
						String data = response.optString("data");
						// Any data value other than "1" is treated as a wrong code.
						if(data.equals("1"))//验证码输入正确
						{
							//把验证码传到下一个界面去
							Intent intent = new Intent(context, RegActivity3.class);
							intent.putExtra("mobile", mobile);
							intent.putExtra("code", et.getText().toString());
							startActivity(intent);
							// finish removes this screen, so pressing back in RegActivity3 skips
							// the code entry step.
							finish();
						}
						else//验证码错误
						{
							HttpUtil.disProgress();
							Toast.makeText(context, getString(R.string.yanzhengmacuowu), Toast.LENGTH_LONG).show();						
						}
					}
					else
					{
						HttpUtil.disProgress();
						Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e)
				{
					HttpUtil.disProgress();
					Toast.makeText(context, "", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception err)
			{
				// Network errors and other errors both close the dialog before showing the toast,
				// as the success paths do.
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
	 * 检查用户输入的内容是否为空
	 * @return	true表示输入符合要求，false表示不合法
	 */
	private boolean checkInput()
	{
		boolean result = true;
		// Blocks the request when no code has been entered.
		if(StringUtil.isStringEmpty(et.getText().toString()))
		{
			result = false;
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}
		return result;
	}
}
