/*
 * Loads bitmaps off the UI thread using a memory cache and a set of URLs in flight, and can save a
 * cached bitmap to the device gallery. The cache, the in-flight set, the LoaderImpl and the cache
 * directory are static, and every constructor call replaces them, so the static save and
 * clearCache work on whatever the newest instance set up. loadBitmap returns a cached bitmap at
 * once. Otherwise it queues a download on a three-thread pool and hands the result to the callback
 * through the Handler.
 */
package com.veltevio.keyueapp.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.veltevio.keyueapp.application.AppApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncBitmapLoader2 {
	private static Map<String, SoftReference<Bitmap>> sImageCache;
	private static ExecutorService sExecutorService;
	/**
	 * URLs with a download queued or running; repeat requests are dropped until the callback for
	 * that URL has run.
	 */
	private static HashSet<String> sDownloadingSet;
	/**
	 * Created in the constructor, so callbacks run on the thread that built the loader, which must
	 * have a Looper.
	 */
	private Handler handler;
	private static LoaderImpl impl;
	private static File cacheDir;

	public AsyncBitmapLoader2() {
		sDownloadingSet = new HashSet<String>();
		sImageCache = new HashMap<String, SoftReference<Bitmap>>();
		// impl must exist before cacheDir and setCache2File use it.
		impl = new LoaderImpl(sImageCache);
		cacheDir = new File(impl.cachedDir);
		setCache2File(true);
		handler = new Handler();
		startThreadPoolIfNecessary();
	}

	public void setCache2File(boolean flag) {
		impl.setCache2File(flag);
	}

	public void setCachedDir(String cachedDir) {
		impl.setCachedDir(cachedDir);
	}





	public static void startThreadPoolIfNecessary() {
		// Rebuilds the pool if it was never made or has been shut down.
		if (sExecutorService == null || sExecutorService.isShutdown()
				|| sExecutorService.isTerminated()) {
			sExecutorService = Executors.newFixedThreadPool(3);
		}
	}

	public void clear() {
		cacheDir = null;
	}

	public Bitmap loadBitmap(final ImageView imageView,
			final String imageURL, final ImageCallBack imageCallBack) {
		Bitmap bitmap = null;
		// A URL that is already being fetched returns null with no callback; only the first
		// request's callback fires.
		if (sDownloadingSet.contains(imageURL)) {
			LogUtil.i("AsyncImageLoader", "");
			return null;
		}
		bitmap = impl.getBitmapFromMemory(imageURL);
		if (bitmap != null) {
			return bitmap;
		} else {
			// Marked before submitting, so a second call for the same URL made before the download
			// ends is rejected.
			sDownloadingSet.add(imageURL);
			sExecutorService.submit(new Runnable() {
				public void run() {
					final Bitmap bitmap = impl.getBitmapFromUrl(imageURL);
					handler.post(new Runnable() {
						public void run() {
							if (imageCallBack != null)
								imageCallBack.imageLoad(imageView, bitmap);
							// Removed only after the callback runs, on the handler's thread.
							sDownloadingSet.remove(imageURL);
						}
					});
				}
			});

		}

		// On a cache miss the bitmap arrives only through imageCallBack.
		return null;
	}

	public static void checkImageCache() {
		clearCache();
	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	public static boolean save(String url) {
		boolean flag = false;
		// Only the memory cache is checked, so an image not loaded in this process cannot be
		// saved.
		Bitmap bitmap = impl.getBitmapFromMemory(url);
		if (bitmap == null) {
			Toast.makeText(AppApplication.getIns().getApplicationContext(),
					"", Toast.LENGTH_SHORT).show();
		} else {
			String fileName = getMD5Str(url);
			String url2 = MediaStore.Images.Media.insertImage(AppApplication
					.getIns().getApplicationContext().getContentResolver(),
					bitmap, fileName, "");
			LogUtil.e("url", url2);
			// From KITKAT on, the cached file path is scanned; older versions broadcast a
			// media-mounted intent for the whole external storage.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String filePath = impl.cachedDir + "/" + fileName;
				MediaScannerConnection.scanFile(AppApplication.getIns().getApplicationContext(),
					    new String[] { filePath }, null,
					    new MediaScannerConnection.OnScanCompletedListener() {
					        public void onScanCompleted(String path, Uri uri) {
					        	LogUtil.i("ExternalStorage", "Scanned " + path + ":");
					        	LogUtil.i( "ExternalStorage", "-> uri=" + uri);
					        }
					    });
			}else{
				AppApplication.getIns().getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
			}
			// true means a bitmap was in memory and the insert was attempted.
			flag = true;
		}
		return flag;
	}

	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		// Either caught failure returns null instead of a name.
		try {
			messageDigest = MessageDigest.getInstance("");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Each byte is masked to 0..255 and padded to two hex digits: byte 10 gives 0a and
			// byte -1 gives ff.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

	private static void clearCache() {
		File[] cachedFiles = cacheDir.listFiles();
		// listFiles returns null when the directory is missing or is not a directory, so there is
		// nothing to delete.
		if(cachedFiles==null) return;
		for (File f : cachedFiles) {
			f.delete();
		}
	}
}
