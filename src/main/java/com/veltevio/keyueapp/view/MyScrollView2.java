/*
 * A ScrollView subclass with only the inflation constructor, so it must be built with a Context
 * and attributes, as MyPullToRefreshScrollView does.
 */
package com.veltevio.keyueapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the store page and of MyPullToRefreshScrollView.
 */
public class MyScrollView2 extends ScrollView {

	public MyScrollView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
