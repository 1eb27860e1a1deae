/*
 * Helpers for reading a whole stream into memory and for picking a decode sample size from a
 * bitmap's bounds.
 */
package com.veltevio.keyueapp.util;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureUtil {

	public static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads in 1 KB chunks until end of stream; the stream is left open for the caller to
		// close.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/**
	 * Power-of-two inSampleSize: at most maxNumOfPixels pixels, and the shorter side brought down
	 * towards minSideLength. -1 leaves that bound out.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// Worked example: a 4000x3000 image with maxNumOfPixels 1000000 gives ceil(sqrt(12)) = 4,
		// and minSideLength 500 gives min(8, 6) = 6. The larger, 6, is rounded up to 8 by the
		// loop. With both bounds at -1, the result is 1.
		int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upper = minSideLength == -1 ? 1 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		int initial = Math.max(lower, upper);
		int size = 1;
		// Doubles until the size reaches initial, so the result is always a power of two and at
		// least 1.
		while (size < initial) {
			size <<= 1;
		}
		return size;
	}
}
