/*
 * Small working replacement for AutoScrollViewPager (no registry serves the original): a support
 * ViewPager that moves to the next page every interval, that page change slowed by a factor.
 */
package com.autoscroll;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class AutoScrollViewPager extends ViewPager {
	private long interval = 1500;
	private double durationFactor = 1;
	private DurationScroller scroller;
	private Handler handler = new Handler();
	private Runnable next = new Runnable() {
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				if (scroller != null) {
					scroller.factor = durationFactor;
				}
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
				if (scroller != null) {
					scroller.factor = 1;
				}
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// ViewPager keeps its Scroller in a private field: put one there whose duration can grow.
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new DurationScroller(context);
			field.set(this, scroller);
		} catch (Exception e) {
			scroller = null;
		}
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(next);
	}

	public void setAutoScrollDurationFactor(double factor) {
		durationFactor = factor;
	}

	private static class DurationScroller extends Scroller {
		double factor = 1;

		DurationScroller(Context context) {
			super(context);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
