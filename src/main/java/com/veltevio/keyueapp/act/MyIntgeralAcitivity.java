/*
 * Only configures the superclass; all behaviour comes from MyBackActivity.
 */
package com.veltevio.keyueapp.act;

import com.veltevio.keyueapp.R;
import com.veltevio.keyueapp.fragment.IntegrelFragment1;
import com.veltevio.keyueapp.fragment.IntegrelFragment2;

/**
 * My comments: the two-tab screen of MyBackActivity over the comments with score and reply
 * (IntegrelFragment1) and the rated stores (IntegrelFragment2).
 */
public class MyIntgeralAcitivity extends MyBackActivity {
	/**
	 * Runs after MyBackActivity's field initializers, so these values replace theirs before
	 * onCreate uses them.
	 */
	public MyIntgeralAcitivity() {
		layout = R.layout.myintegrel_layout;
		fragment1 = new IntegrelFragment1();
		fragment2 = new IntegrelFragment2();
	}
}
