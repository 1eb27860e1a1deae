/*
 * Home screen with four bottom tabs, each a fragment created once and kept for the life of the
 * activity. A tab click moves the indicator under the chosen tab and swaps the fragment through
 * BaseActivity.showFragment. The second and third tabs ask their fragment to load data only when
 * the switch actually happened.
 */
package com.veltevio.keyueapp.act;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.fragment.Fragment1;
import com.veltevio.keyueapp.fragment.Fragment2;
import com.veltevio.keyueapp.fragment.Fragment3;
import com.veltevio.keyueapp.fragment.Fragment4;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout btn1, btn2, btn3, btn4;
	private ImageView bottom1, bottom2, bottom3, bottom4;
	private Fragment1 fragment1 = new Fragment1();
	private Fragment2 fragment2 = new Fragment2();
	private Fragment3 fragment3 = new Fragment3();
	private Fragment4 fragment4 = new Fragment4();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Must come after initView, because showFragment reads the bottom indicator views that
		// initView looks up.
		showFragment(fragment1, bottom1);
	}

	private void initView() {
		btn1 = (LinearLayout) findViewById(R.id.btn1);
		btn1.setOnClickListener(this);
		btn2 = (LinearLayout) findViewById(R.id.btn2);
		btn2.setOnClickListener(this);
		btn3 = (LinearLayout) findViewById(R.id.btn3);
		btn3.setOnClickListener(this);
		btn4 = (LinearLayout) findViewById(R.id.btn4);
		btn4.setOnClickListener(this);
		bottom1 = (ImageView) findViewById(R.id.bottom1);
		bottom2 = (ImageView) findViewById(R.id.bottom2);
		bottom3 = (ImageView) findViewById(R.id.bottom3);
		bottom4 = (ImageView) findViewById(R.id.bottom4);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn1:
			showFragment(fragment1, bottom1);
			break;
		case R.id.btn2:
			// Tapping the tab that is already shown returns false, so its data is not requested
			// again.
			if (showFragment(fragment2, bottom2)) {
				fragment2.reqForData();
			}
			break;
		case R.id.btn3:
			if (showFragment(fragment3, bottom3)) {
				fragment3.reqForData();
			}
			break;
		case R.id.btn4:
			showFragment(fragment4, bottom4);
			break;
		}
	}

	private boolean showFragment(Fragment fragment, ImageView bottom) {
		// Exactly one indicator is visible, the one passed in; INVISIBLE keeps the space of the
		// others so the bar does not shift.
		bottom1.setVisibility(bottom == bottom1 ? View.VISIBLE : View.INVISIBLE);
		bottom2.setVisibility(bottom == bottom2 ? View.VISIBLE : View.INVISIBLE);
		bottom3.setVisibility(bottom == bottom3 ? View.VISIBLE : View.INVISIBLE);
		bottom4.setVisibility(bottom == bottom4 ? View.VISIBLE : View.INVISIBLE);
		return showFragment(fragment);
	}
}
