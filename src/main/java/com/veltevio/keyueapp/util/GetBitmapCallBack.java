/*
 * Listener with three events: a bitmap delivered with its URL path, a deletion at a list position,
 * and a big-image request with no arguments.
 */
package com.veltevio.keyueapp.util;

import android.graphics.Bitmap;

public interface GetBitmapCallBack {
	public void onGetBitmap(Bitmap TmpBitmap, String urlpath);

	public void onDeleteBitmap(int position);

	public void onBigImage();

}
