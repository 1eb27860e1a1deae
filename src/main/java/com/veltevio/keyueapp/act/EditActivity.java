/*
 * Profile menu screen: shows the user's head image and nickname and opens the edit-info,
 * change-phone and change-password screens. Every child screen is started with the same request
 * code. If any of them returns RELOGIN, this screen also finishes with RELOGIN, so the logout
 * signal travels back to whoever started it. The logout button sends that result directly.
 */
package com.veltevio.keyueapp.act;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.logic.MainLogic;
import com.veltevio.keyueapp.util.CircleTransform;
import com.veltevio.keyueapp.util.Constant;
import com.veltevio.keyueapp.util.StringUtil;

/**
 * Edit profile: opens edit info, change phone and change password; btn logs out.
 */
public class EditActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private TextView leftBtn, tv1;
	private ImageView headImg;
	private LinearLayout line1, line2, line3;
	private Button btn;
	/**
	 * Reused for each child screen started from onClick.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_my_layout);
		context = this;
		initView();
	}

	@Override
	protected void onResume() {
		// Refreshed every time the screen comes back to the front, not only in onCreate, so the
		// header matches MainLogic's current user info after a child screen closes; with no head
		// image the default head_bg is shown.
		if (!StringUtil.isStringEmpty(MainLogic.getIns().getUserInfo().getHeadImg())) {
			Picasso.with(context).load(Uri.parse(MainLogic.getIns().getUserInfo().getHeadImg())).transform(new CircleTransform()).into(headImg);
		} else {
			headImg.setImageResource(R.drawable.head_bg);
		}
		tv1.setText(MainLogic.getIns().getUserInfo().getNickname());
		super.onResume();
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.headImg);
		tv1 = (TextView) findViewById(R.id.tv1);
		line1 = (LinearLayout) findViewById(R.id.line1);
		line1.setOnClickListener(this);
		line2 = (LinearLayout) findViewById(R.id.line2);
		line2.setOnClickListener(this);
		line3 = (LinearLayout) findViewById(R.id.line3);
		line3.setOnClickListener(this);
		btn = (Button) findViewById(R.id.btn);
		btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.line1:
			intent = new Intent(context, RegMoreActivity.class);
			startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
			break;
		case R.id.line2:
			intent = new Intent(context, ModifyPhoneActivity.class);
			startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
			break;
		case R.id.line3:
			intent = new Intent(context, ModifyPassActivity1.class);
			startActivityForResult(intent, Constant.REQUEST_CODE.REQUEST);
			break;
		case R.id.btn:
			// Only a result code is returned; the screen that started this one decides what
			// RELOGIN does.
			setResult(Constant.RESULT_CODE.RELOGIN);
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BaseActivity's handler acts only on its own photo request code, so calling it first does
		// not use up this result.
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from a child, including a plain back press, leaves this screen open.
		if (requestCode == Constant.REQUEST_CODE.REQUEST && resultCode == Constant.RESULT_CODE.RELOGIN) {
			setResult(resultCode);
			finish();
		}
	}
}
