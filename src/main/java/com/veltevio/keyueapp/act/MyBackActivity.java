/*
 * Two-tab screen with an indicator under each tab. The overridden showFragment moves the indicator
 * and then hands off to BaseActivity, so every switch, including the first one in onCreate, keeps
 * tab and indicator in step. layout, fragment1 and fragment2 are protected so a subclass can set
 * them in its constructor, before onCreate reads them.
 */
package com.veltevio.keyueapp.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.fragment.BackFragment1;
import com.veltevio.keyueapp.fragment.BackFragment2;

/**
 * My refunds: refunding (BackFragment1) and refunded (BackFragment2) orders.
 */
public class MyBackActivity extends BaseActivity implements View.OnClickListener {
	private TextView leftBtn;
	private LinearLayout btn1, btn2;
	private ImageView bottom1, bottom2;
	protected int layout = R.layout.myback_layout;
	protected Fragment fragment1 = new BackFragment1();
	protected Fragment fragment2 = new BackFragment2();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		initView();
		// Comes after initView, because the override touches bottom1 and bottom2.
		showFragment(fragment1);
	}

	private void initView() {
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		bottom1 = (ImageView) findViewById(R.id.bottom1);
		bottom2 = (ImageView) findViewById(R.id.bottom2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftBtn:
			onBackPressed();
			break;
		case R.id.btn1:
			showFragment(fragment1);
			break;
		case R.id.btn2:
			showFragment(fragment2);
			break;
		}
	}

	@Override
	protected boolean showFragment(Fragment fragment) {
		// Compared by identity with the fields, so fragments a subclass puts in their place still
		// move the indicator.
		bottom1.setVisibility(fragment == fragment1 ? View.VISIBLE : View.INVISIBLE);
		bottom2.setVisibility(fragment == fragment2 ? View.VISIBLE : View.INVISIBLE);
		return super.showFragment(fragment);
	}
}
