/*
 * Collects booking details for the dishes in MainLogic's buy list, creates an order on the server,
 * fetches the server's payment parameters for that order and hands them to the Alipay SDK's
 * PayTask. A send tap runs checkInput, then reqForAddOrder. When that succeeds it stores orderId
 * and calls reqForGetOrderSign, which builds the payment string and calls pay. pay runs PayTask on
 * a worker thread and posts the result to the static mHandler. The handler runs on the main
 * thread: it opens PaySuccessActivity on success, finishes on a pending result and otherwise
 * leaves the screen open. initHandler must run before any payment starts, and onDestroy clears the
 * handler so that late results are dropped.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.ConfigApp;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.DateUtil;
import com.veltevio.keyueapp.util.HttpResultCallback;
import com.veltevio.keyueapp.util.HttpUtil;
import com.veltevio.keyueapp.util.LogUtil;
import com.veltevio.keyueapp.util.Result;
import com.veltevio.keyueapp.util.StringUtil;
import com.veltevio.keyueapp.view.DateTimePickerDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements OnClickListener{
	private Context context;
	private TextView leftBtn,sendBtn,itemTv,countTv,feeTv;
	private EditText nameEt,phoneEt,moreEt,countEt;
	private TextView timeEt;
	private LinearLayout timeRel,countRel;
	private DateTimePickerDialog dateTimePicKDialog; 
	private Intent intent;
	/**
	 * Read from the "type" extra, with a default of 0. A value of 1 hides the time and head-count
	 * rows and removes them from both validation and the addOrder request.
	 */
	private int type;//预约：0，排号：1；
	/**
	 * Stays null until addOrder succeeds. Once it is set, later send taps skip order creation and
	 * only ask again for the payment info of the same order.
	 */
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);
		context = this;
		type = getIntent().getIntExtra("type", 0);
		initHandler();
		initView();
		initData();
	}
	
	/**
	 * These strings are filled once by initData and sent with the order. dishIdStr and
	 * dishCountStr list items in the same order, so each id lines up with its count by position.
	 */
	private String dishIdStr = "";
	private String dishCountStr = "";
	private String itemStr = "";
	private void initData() {
		double price = 0;
		for(DishBean db: MainLogic.getIns().getBuyList()){
			dishCountStr += ","+db.getCount();
			dishIdStr += ","+db.getId();
			itemStr += db.getName()+""+db.getCount()+"\n";
			// The discount is applied as tenths: price 20, discount 8 and count 2 add 20*0.1*8*2 =
			// 32.0, which the fee view shows as "32.00".
			price += db.getPrice()*0.1*db.getDiscount()*db.getCount();
		}
		// Each loop pass put a comma in front of its value, so removing the first comma turns
		// ",3,7" into "3,7". With an empty buy list there is no comma and both strings stay empty.
		dishCountStr = dishCountStr.replaceFirst(",", "");
		dishIdStr = dishIdStr.replaceFirst(",", "");
		itemTv.setText(itemStr);
		// Shows the number of entries in the buy list, not the sum of their counts.
		countTv.setText(""+MainLogic.getIns().getBuyList().size());
		feeTv.setText(String.format("%.2f", price));
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		sendBtn.setOnClickListener(this);
		
		nameEt = (EditText) findViewById(R.id.nameEt);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		moreEt = (EditText) findViewById(R.id.moreEt);
		countEt = (EditText) findViewById(R.id.countEt);
		
		timeEt = (TextView) findViewById(R.id.timeEt);
		timeEt.setOnClickListener(new DateTimeOnClick());
		itemTv = (TextView) findViewById(R.id.item);
		countTv = (TextView) findViewById(R.id.countTv);
		feeTv = (TextView) findViewById(R.id.feeTv);
		timeRel = (LinearLayout) findViewById(R.id.timeRel);
		countRel = (LinearLayout) findViewById(R.id.countRel);
		// In queue mode (type 1) the time and head count are not asked for, which matches
		// checkInput and reqForAddOrder.
		if(type==1){
			timeRel.setVisibility(View.GONE);
			countRel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Static so that the payment worker thread can reach the handler without holding the activity.
	 * Messages are dropped when mHandler is null, that is before initHandler runs or after
	 * onDestroy.
	 */
	public static void sendHandlerMessage(int msgId,Object obj){
		 if(mHandler != null){
			  Message msg = mHandler.obtainMessage(msgId, obj);
			  mHandler.sendMessage(msg);
		 }
	}
	
	private static final int SDK_PAY_FLAG = 1;
	/**
	 * Shared by all PayActivity instances. The newest onCreate replaces it, so a result goes to
	 * whichever instance created it last.
	 */
	private static Handler mHandler;
	private void initHandler() {
		 // Built with the no-argument constructor inside onCreate, so it binds to the main
		 // thread's looper. That lets handleMessage touch views, show toasts and start activities.
		 mHandler = new Handler(){
			 @Override
			 public void handleMessage(Message msg) {
				 switch(msg.what){
				 case SDK_PAY_FLAG:
					 LogUtil.e("result", msg.obj.toString());
					 // msg.obj is the raw string returned by PayTask.pay. Result parses it, and
					 // only its resultStatus decides which branch runs.
					 Result resultObj = new Result((String) msg.obj);
					 String resultStatus = resultObj.resultStatus;
					 // 判断resultStatus 为“9000”则代表支付成功
					 if (TextUtils.equals(resultStatus, "9000")) {
						 HttpUtil.disProgress();
						 Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						 // The result code is set before finish so the calling activity can tell
						 // that payment succeeded. The order id is passed on under the same extra
						 // key that PaySuccessActivity reads.
						 setResult(Constant.RESULT_CODE.PAY_SUCCESS);
						 intent = new Intent(context, PaySuccessActivity.class);
						 intent.putExtra("", orderId);
						 startActivity(intent);
						 finish();
					 } else {
						 HttpUtil.disProgress();
						 // “8000”代表支付结果还在等待确认
						 if (TextUtils.equals(resultStatus, "8000")) {
							 Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
							 // A pending result finishes without calling setResult, so the caller
							 // gets no success code.
							 finish();
						 } else {
							 // 其他值判断为支付失败
							 HttpUtil.disProgress();
							 // On failure the screen stays open and keeps orderId, so the next
							 // send tap retries payment for the same order instead of creating a
							 // new one.
							 Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
						 }
					 }
					break;
				default:
					break;
				}
			 }
		 };
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.sendBtn:
			// Nothing is sent and no progress dialog appears when checkInput reports a missing
			// field.
			if(checkInput()){
				if(StringUtil.isStringEmpty(orderId)){
					reqForAddOrder();
				}else{
					// This retry path opens the progress dialog itself because reqForGetOrderSign
					// does not; reqForAddOrder opens its own.
					HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
					reqForGetOrderSign(orderId);
				}
			}
			break;
		}
	}

	/**
	 * Checks the fields in a fixed order and shows a toast for only the first missing one. Name
	 * and phone are always required; time and head count are required only when type is 0. Input
	 * made only of whitespace counts as empty because of trim.
	 */
	private boolean checkInput() {
		boolean can = false;
		String name = nameEt.getText().toString().trim();
		String phone = phoneEt.getText().toString().trim();
		String time = timeEt.getText().toString().trim();
		String count = countEt.getText().toString().trim();
		if(StringUtil.isStringEmpty(name)){
			Toast.makeText(context, "请输入预约人姓名", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isStringEmpty(phone)){
			Toast.makeText(context, "", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isStringEmpty(time)&&type==0){
			Toast.makeText(context, "请输入预约时间", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isStringEmpty(count)&&type==0){
			Toast.makeText(context, "请输入预约人数", Toast.LENGTH_LONG).show();
		}else{
			can = true;
		}
		return can;
	}
	
	private void reqForAddOrder(){
		HttpUtil.showProgress(context, "", getString(R.string.zhengzaifasong), false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.order.addOrder");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_type", ""+type);//预约：0，排号：1；
		if(type==0){
			// The picked time text is converted by DateUtil.getDateInt before sending. Only
			// reservation orders carry date and people_num.
			map.put("date",DateUtil.getDateInt(timeEt.getText().toString()));
			map.put("people_num",countEt.getText().toString());
		}
		map.put("realname", nameEt.getText().toString());
		map.put("mobile", phoneEt.getText().toString());
		map.put("item_str", dishIdStr);//用逗号分隔
		map.put("number_str", dishCountStr);//用逗号分隔
		map.put("user_remark", moreEt.getText().toString());
		// The token is computed from the entries put so far, so fields added after this line are
		// not covered by it. Any new parameter the token should cover must be put above it.
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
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
					String returnMessage = response.optString("error_msg");
					if(returnCode.equals("0")){
						String data = response.optString("data");
						// The returned data string becomes orderId before payment info is
						// requested, so a failed payment step can be retried without adding the
						// order again. The progress dialog stays open into the second request.
						orderId = data;
						reqForGetOrderSign(data);
					}else if(returnCode.equals("40011")){
						HttpUtil.disProgress();
					}else{
						HttpUtil.disProgress();
						Toast.makeText(context, returnMessage, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					HttpUtil.disProgress();
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (exception != null){
					exception.printStackTrace();
				}
				// An empty error text shows the network-error string; any other text shows the
				// generic error string.
				if(error.equals("")){
					HttpUtil.showToast(context, context.getString(R.string.netwrokerror));
				}else{
					HttpUtil.showToast(context, context.getString(R.string.othererror));
				}
			}
			
		});
	}
	
	/**
	 * Requests the server-signed payment parameters for an order, turns them into the quoted
	 * key="value" string that PayTask takes, and then starts payment. The progress dialog opened
	 * by the caller stays up until the handler or an error path closes it.
	 */
	private void reqForGetOrderSign(final String id){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("api_name", "veltevio.pay.getPayInfoByOrderId");
		map.put("appid", "YOUR_APP_ID");
		map.put("order_id", id);
		map.put("token", HttpUtil.getToken(map));
		map.put("", "api");
		map.put("", "api");
		map.put("PHPSESSID", ConfigApp.getConfig().getString("phpsessid", ""));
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
					String returnMessage = response.optString("error_msg");
					if(returnCode.equals("0")){
						JSONObject data = response.optJSONObject("data");
						if(data!=null){
							HashMap<String, String> map = new HashMap<String, String>();
							// Only the sign value is URL-encoded. Every value, sign included, is
							// wrapped in double quotes.
							map.put("sign", "\""+URLEncoder.encode(data.optString("sign"))+"\"");
							map.put("_input_charset", "\""+data.optString("_input_charset")+"\"");
							map.put("total_fee", "\""+data.optString("total_fee")+"\"");
							map.put("subject", "\""+data.optString("subject")+"\"");
							map.put("sign_type", "\""+data.optString("sign_type")+"\"");
							map.put("notify_url", "\""+data.optString("notify_url")+"\"");
							map.put("service", "\""+data.optString("service")+"\"");
							map.put("seller_id", "\""+data.optString("seller_id")+"\"");
							map.put("partner", "\""+data.optString("partner")+"\"");
							map.put("out_trade_no", "\""+data.optString("out_trade_no")+"\"");
							map.put("payment_type", "\""+data.optString("payment_type")+"\"");
							map.put("body", "\""+data.optString("body")+"\"");
							String str="";
							 Collection<String> keyset= map.keySet();
						     List<String> list =new ArrayList<String>(keyset);
						     // Keys are sorted in natural String order, where "_" comes before
						     // lowercase letters. The string therefore starts with _input_charset,
						     // followed by body, notify_url, out_trade_no, partner, payment_type,
						     // seller_id, service, sign, sign_type, subject and total_fee.
						     Collections.sort(list);
						     for(int i=0;i<list.size();i++){
						    	 str += "&"+list.get(i)+"="+ map.get(list.get(i));
						     }
						     // Every pair was given a leading "&", so dropping the first one makes
						     // the string start directly with the first key.
						     str = str.replaceFirst("&", "");
						     Log.e("payinfo", str);
							pay(str);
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
    
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public String getOrderInfo(String partner,String seller_id,String out_trade_no,String fee,String subject,String body) {
		
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\""+partner+"\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\""+seller_id+"\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\""+out_trade_no+"\"";

		// 商品名称
		orderInfo += "&subject=" + "\""+subject+"\"";

		// 商品详情
		orderInfo += "&body=" + "\""+body+"\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\""+fee+"\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
				+ "\"";

		// 服务接口名称， 固定值
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=\"1\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间：30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		// 支付完成后跳转的页面路径
		orderInfo += "&return_url=\"m.alipay.com\"";

		return orderInfo;
	}
	
	public void pay(String partner,String seller_id,String out_trade_no,String fee,String subject,String body,String sign){
		
		final String payInfo = getOrderInfo(partner,seller_id,out_trade_no,fee,subject,body) 
				+ "&sign=\"" + sign + "\"&"
				+ getSignType();
		LogUtil.e("payinfo", payInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				sendHandlerMessage(SDK_PAY_FLAG, result);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * Hands a finished payment string to PayTask. The result string reaches the main thread as an
	 * SDK_PAY_FLAG message, and the handler closes the progress dialog there.
	 */
	public void pay(final String payInfo){
		
		LogUtil.e("payinfo", payInfo);
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口
				String result = alipay.pay(payInfo);
				sendHandlerMessage(SDK_PAY_FLAG, result);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	public String getSignType() {
		return "sign_type=\"RSA\"";
	}
	
	/**
	 * 时间设置
	 * 
	 */
	private final class DateTimeOnClick implements OnClickListener {  
    	  
        /**
         * Each tap creates a new picker that writes the chosen time into timeEt. The field keeps
         * only the latest dialog, which is the one onDestroy dismisses.
         */
        public void onClick(View v) {  
            dateTimePicKDialog = new DateTimePickerDialog(PayActivity.this);  
            dateTimePicKDialog.dateTimePicKDialog(timeEt,0);  
        }  
  
    } 
	
	@Override
	protected void onDestroy() {
		// Any exception from dismiss is caught and printed so that teardown still goes on.
		if(dateTimePicKDialog!=null){
			try {
				dateTimePicKDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clearing the static handler releases this activity, and sendHandlerMessage then drops
		// any payment result that arrives after the screen is gone.
		mHandler = null;
		super.onDestroy();
	}
	
}
