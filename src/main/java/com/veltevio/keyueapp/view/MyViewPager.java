/*
 * Registers one platform listener that forwards every page event and remembers the last selected
 * page. That lets listeners compare the new page with the old one.
 */
package com.veltevio.keyueapp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Support ViewPager whose page change listener is also told the page that was shown before.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position, int prePosition);

		void onPageScrollStateChanged(int state);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		// The ViewPager keeps a single such listener, so each call replaces any listener set
		// before.
		super.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Starts from the page shown when the listener is registered. Starting on page 0,
			// swiping to 1 reports (1, 0), and a further swipe to 2 reports (2, 1).
			private int prePosition = getCurrentItem();

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position) {
				int pre = prePosition;
				prePosition = position;
				listener.onPageSelected(position, pre);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}
}
