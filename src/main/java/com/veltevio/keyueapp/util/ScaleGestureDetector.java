/*
 * Wraps the platform scale detector so listeners get this wrapper and the gesture's focus point.
 * Callers feed every touch event through onTouchEvent. The platform detector then calls the
 * anonymous listener, which relays each phase to the SimpleOnScaleGestureListener. getScaleFactor
 * and isInProgress read the wrapped detector's current state.
 */
package com.veltevio.keyueapp.util;

import android.content.Context;
import android.view.MotionEvent;

/* Wraps the platform ScaleGestureDetector and passes the focus point to onScale. */
public class ScaleGestureDetector {

	private android.view.ScaleGestureDetector detector;

	public ScaleGestureDetector(Context context, final SimpleOnScaleGestureListener listener) {
		detector = new android.view.ScaleGestureDetector(context,
				new android.view.ScaleGestureDetector.OnScaleGestureListener() {
					@Override
					public boolean onScale(android.view.ScaleGestureDetector d) {
						// Focus coordinates are in the view's pixels, so they can serve directly
						// as a pivot for scaling.
						return listener.onScale(ScaleGestureDetector.this, d.getFocusX(), d.getFocusY());
					}

					@Override
					public boolean onScaleBegin(android.view.ScaleGestureDetector d) {
						return listener.onScaleBegin(ScaleGestureDetector.this);
					}

					@Override
					public void onScaleEnd(android.view.ScaleGestureDetector d) {
						listener.onScaleEnd(ScaleGestureDetector.this);
					}
				});
	}

	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	/**
	 * The factor since the previous scale event, meaningful while a gesture is in progress.
	 */
	public float getScaleFactor() {
		return detector.getScaleFactor();
	}

	public boolean isInProgress() {
		return detector.isInProgress();
	}

	/**
	 * Every default returns true, so a subclass overrides only the phases it needs. Returning
	 * false from onScaleBegin tells the platform detector to ignore the rest of that gesture.
	 */
	public static class SimpleOnScaleGestureListener {

		public boolean onScale(ScaleGestureDetector detector, float mx, float my) {
			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}

		public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
}
