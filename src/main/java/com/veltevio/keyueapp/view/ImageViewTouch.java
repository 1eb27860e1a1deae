/*
 * Scales and pans a bitmap by rebuilding the image matrix as the base matrix followed by the
 * supplementary one. The base is recomputed whenever the view's size changes or a new bitmap is
 * set, which also resets mBaseZoom and mMaxZoom. Zoom methods post-scale the supplementary matrix
 * around a point, and center then pans it to remove gaps. getScale reports the supplementary scale
 * only, so 1 means fitted. Callers must apply a bitmap through setImageBitmapResetBase, since the
 * matrices read mBitmapDisplayed rather than the drawable.
 */
package com.veltevio.keyueapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Shows a bitmap that can be zoomed and panned. The base matrix fits the bitmap in the view, the
 * supplementary matrix carries zoom and pan; the image matrix is both together.
 */
public class ImageViewTouch extends ImageView {
	private static final int ZOOM_ANIMATION_TIME = 200;
	private Matrix mBaseMatrix = new Matrix();
	private Matrix mSuppMatrix = new Matrix();
	private Matrix mDisplayMatrix = new Matrix();
	/**
	 * A reused buffer for reading matrix values without allocating on each call.
	 */
	private float[] mMatrixValues = new float[9];
	public BitmapDisplayed mBitmapDisplayed = new BitmapDisplayed();
	/** scale of the base matrix: below 1 when the bitmap is larger than the view */
	public float mBaseZoom = 1f;
	/** largest zoom of the supplementary matrix */
	public float mMaxZoom = 3f;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The image matrix is only honoured in MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * The bitmap on show.
	 */
	public static class BitmapDisplayed {
		private Bitmap bitmap;

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public void recycle() {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// On a size change only the base is refitted; the supplementary zoom and pan are kept.
		if (changed) {
			setBaseMatrix();
			setImageMatrix(getImageViewMatrix());
		}
	}

	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmapDisplayed.setBitmap(bitmap);
		setImageBitmap(bitmap);
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		setBaseMatrix();
		setImageMatrix(getImageViewMatrix());
	}

	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	private void setBaseMatrix() {
		mBaseMatrix.reset();
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		// Before the first layout the size is 0, so the base stays identity and the zoom fields
		// keep their old values until onLayout runs again.
		if (bitmap == null || viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Worked example: a 1000x500 bitmap in a 500x500 view gives min(0.5, 1) = 0.5, a max zoom
		// of max(3, 6) = 6, and a translation of (0, 125) that centres it vertically.
		mBaseZoom = Math.min(viewWidth / w, viewHeight / h);
		mMaxZoom = Math.max(3f, 3f / mBaseZoom);
		mBaseMatrix.postScale(mBaseZoom, mBaseZoom);
		mBaseMatrix.postTranslate((viewWidth - w * mBaseZoom) / 2, (viewHeight - h * mBaseZoom) / 2);
	}

	public Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		// postConcat applies the supplementary matrix after the base, in view coordinates, so pans
		// and pivots are in screen pixels.
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Reads the x scale only, so it assumes uniform scaling, and it leaves out the base zoom.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomToPoint(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomToPoint(float scale, float x, float y) {
		// Only the upper bound is applied here, then the result is re-centred.
		zoomToNoCenterValue(Math.min(scale, mMaxZoom), x, y);
		center(true, true);
	}

	public void zoomToNoCenter(float scale, float cx, float cy) {
		zoomToNoCenterValue(scale, cx, cy);
	}

	public void zoomToNoCenterValue(float scale, float cx, float cy) {
		// The new scale is reached relative to the current one: going from 2 to 3 posts a factor
		// of 1.5.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, cx, cy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Animates the view from fromScale to toScale around (cx, cy); the matrix is left as it is.
	 */
	public void zoomToNoCenterWithAni(float fromScale, float toScale, float cx, float cy) {
		// The pivot is in absolute pixels of this view. The animation is visual only, so callers
		// set the matrix scale separately.
		ScaleAnimation ani = new ScaleAnimation(fromScale, toScale, fromScale, toScale, cx, cy);
		ani.setDuration(ZOOM_ANIMATION_TIME);
		startAnimation(ani);
	}

	public void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * Centers the bitmap when it is smaller than the view, else closes any gap at its edges.
	 */
	public void center(boolean horizontal, boolean vertical) {
		Bitmap bitmap = mBitmapDisplayed.getBitmap();
		if (bitmap == null) {
			return;
		}
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Maps the bitmap's bounds into view coordinates to see where it sits on screen now.
		getImageViewMatrix().mapRect(rect);
		float deltaX = horizontal ? centerDelta(rect.left, rect.right, getWidth()) : 0;
		float deltaY = vertical ? centerDelta(rect.top, rect.bottom, getHeight()) : 0;
		panBy(deltaX, deltaY);
	}

	private float centerDelta(float start, float end, int viewSize) {
		if (end - start < viewSize) {
			// Smaller than the view: a 300-wide image at left 50 in a 500 view moves by (500 -
			// 300) / 2 - 50 = 50, ending at left 100.
			return (viewSize - (end - start)) / 2 - start;
		} else if (start > 0) {
			// Larger, with a gap at the start: a left edge at 20 moves by -20.
			return -start;
		} else if (end < viewSize) {
			// Larger, with a gap at the end: a right edge at 480 in a 500 view moves by 20.
			return viewSize - end;
		}
		return 0;
	}
}
