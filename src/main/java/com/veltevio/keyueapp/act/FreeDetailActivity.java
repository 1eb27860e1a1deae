/*
 * Shows one free item passed in through the launching intent and lets the user buy it. onCreate
 * takes the serialized CommodityBean and the store name from the intent, and initView fills the
 * text, image and HTML body from them. The buy button puts a single-item order into the MainLogic
 * buy list and opens PayActivity; when that returns PAY_SUCCESS, this screen passes the result on
 * to its own caller and closes.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.bean.CommodityBean;
import com.veltevio.keyueapp.bean.DishBean;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.StringUtil;
import com.squareup.picasso.Picasso;

public class FreeDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView leftBtn;
	private Context context;
	private TextView buyBtn;
	private ImageView img;
	/**
	 * This default instance is replaced in onCreate by the bean taken from the intent bundle.
	 */
	private CommodityBean cb = new CommodityBean();
	private TextView ky;
	private TextView gundongTv;
	private TextView title;
	private WebView content;
	private TextView feeTv;
	private TextView nameTv;
	private String storeName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.free_detail_layout);
		// The intent must carry this bundle; if it is absent, getSerializable is called on null
		// and onCreate throws.
		Bundle bundle = getIntent().getBundleExtra("");
		cb = (CommodityBean) bundle.getSerializable("");
		storeName = getIntent().getStringExtra("storeName");
		this.context = this;
		initView();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		ky = (TextView) findViewById(R.id.ky);
		gundongTv = (TextView) findViewById(R.id.gundongTv);
		title = (TextView) findViewById(R.id.title);
		nameTv = (TextView) findViewById(R.id.nameTv);
		feeTv = (TextView) findViewById(R.id.feeTv);
		content = (WebView) findViewById(R.id.content);
		buyBtn = (TextView) findViewById(R.id.buyBtn);
		buyBtn.setOnClickListener(this);
		img = (ImageView) findViewById(R.id.img);
		ky.setText(storeName);
		nameTv.setText(cb.getName());
		// Appending an empty string turns the price into a String, so the CharSequence overload of
		// setText is used and a number is not taken as a resource id.
		feeTv.setText(cb.getPrice() + "");
		// Picasso is skipped when no image URL is set, which leaves the layout's default image in
		// place.
		if (!StringUtil.isStringEmpty(cb.getImg())) {
			Picasso.with(context).load(cb.getImg()).into(img);
		}
		// The single-column layout is set before the HTML is loaded, so the body is laid out in a
		// column as wide as the view.
		content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		content.loadDataWithBaseURL(null, cb.getContent(), "text/html",
				"utf-8", null);
		content.getSettings().setJavaScriptEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.buyBtn:
			DishBean db = new DishBean();
			db.setCount(1);
			db.setPrice(cb.getPrice());
			db.setName(cb.getName());
			db.setId(cb.getId());
			db.setDiscount(10.0);
			// The shared buy list is cleared first, so PayActivity sees only this item, with count
			// 1 and discount 10.0 as set above.
			MainLogic.getIns().getBuyList().clear();
			MainLogic.getIns().getBuyList().add(db);
			Intent intent = new Intent(context, PayActivity.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful payment closes this screen and forwards PAY_SUCCESS to its caller; any
		// other result leaves it open.
		if (requestCode == Constant.REQUEST_CODE.REQUEST
				&& resultCode == Constant.RESULT_CODE.PAY_SUCCESS) {
			setResult(resultCode);
			finish();
		}
	}
	
}
