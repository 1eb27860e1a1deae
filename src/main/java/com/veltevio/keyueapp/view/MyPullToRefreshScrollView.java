/*
 * Plugs MyScrollView2 into the pull-to-refresh library as a vertical refreshable view. The library
 * calls createRefreshableView once to build the child, and it asks the two readiness checks
 * whether a pull from the top or bottom may start, based on the child's scroll position.
 */
package com.veltevio.keyueapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltevio.keyueapp.R;

/**
 * PullToRefreshScrollView of the library, around a MyScrollView2.
 */
public class MyPullToRefreshScrollView extends PullToRefreshBase<MyScrollView2> {

	public MyPullToRefreshScrollView(Context context) {
		super(context);
	}

	public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.VERTICAL;
	}

	@Override
	protected MyScrollView2 createRefreshableView(Context context, AttributeSet attrs) {
		MyScrollView2 scrollView = new MyScrollView2(context, attrs);
		// A fixed id lets the scroll view's scroll state be saved and restored and lets it be
		// found by id.
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		MyScrollView2 scrollView = getRefreshableView();
		View scrollViewChild = scrollView.getChildAt(0);
		if (null != scrollViewChild) {
			// Example: a 2000-high child inside an 800-high wrapper is ready once scrollY reaches
			// 1200. The wrapper's own height is used here, not the scroll view's.
			return scrollView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		// With no child there is nothing to scroll, so a pull from the end never starts.
		return false;
	}
}
