/*
 * Sends every request as a POST on a small shared thread pool and delivers the outcome to a
 * callback on the main thread. The form helpers URL-encode a parameter map into the body, the
 * bitmap helper builds a one-part multipart body by hand, and all of them funnel into execute. The
 * login variant also pulls the session id out of the response cookies into preferences. getToken
 * signs a parameter map, and a single static progress dialog is shown and dismissed around
 * requests by the callers.
 */
package com.veltevio.keyueapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run off the main thread; onResult and then onHandlerPost run on the main thread. An
 * IOException gives onError("", e), an HTTP error status onError("HTTP <status>", null).
 */
public class HttpUtil {

	private static final String BOUNDARY = "----KyFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * A fixed pool of three threads: at most three requests are in flight at once, and further
	 * ones queue in submission order.
	 */
	private static ExecutorService sExecutorService = Executors.newFixedThreadPool(3);
	/**
	 * Only one dialog is tracked; showProgress replaces it, so a second call dismisses the first
	 * one.
	 */
	private static ProgressDialog progressDialog;

	public static void httpExecute(String url, HashMap<String, String> map, String method,
			HttpResultCallback<String> cb) {
		// Prefixes ROOT_URL, so url here is a path below the server root, unlike the bitmap
		// variant.
		execute(Constant.ROOT_URL + url, "application/x-www-form-urlencoded; charset=UTF-8",
				getForm(map), false, cb);
	}

	/* Login: also keeps the PHPSESSID cookie as pref "phpsessid" for the later requests. */
	public static void httpExecuteWithCookie(String url, HashMap<String, String> map, String method,
			HttpResultCallback<String> cb) {
		execute(Constant.ROOT_URL + url, "application/x-www-form-urlencoded; charset=UTF-8",
				getForm(map), true, cb);
	}

	/* url is absolute; the bitmap goes as the JPEG file part "file". */
	public static void httpExecuteWithBitmap(String url, Bitmap bmp, String method,
			HttpResultCallback<String> cb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"head.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			// JPEG at quality 90, written between the part header and the closing boundary; the
			// body is assembled in this exact order because nothing else frames the multipart
			// parts.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		execute(url, "multipart/form-data; boundary=" + BOUNDARY, out.toByteArray(), false, cb);
	}

	/* MD5 of the parameters put so far, sorted by key, as key=value&..., followed by KEY. */
	public static String getToken(HashMap<String, String> map) {
		StringBuffer sb = new StringBuffer();
		// A TreeMap sorts the keys so the same parameters always give the same string whatever the
		// HashMap order; for example, {b=2, a=1} signs "a=1&b=2" followed by KEY. Values are not
		// URL-encoded here, unlike in getForm.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		// Md5Encode returns null if hashing fails, so the token can be null.
		return Md5Encode.MD5Encode(sb.toString() + Constant.KEY);
	}

	public static void showProgress(Context context, String title, String msg, boolean cancelable) {
		disProgress();
		progressDialog = ProgressDialog.show(context, title, msg, true, cancelable);
	}

	public static void disProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private static byte[] getForm(HashMap<String, String> map) {
		StringBuffer sb = new StringBuffer();
		try {
			// Pairs come out in HashMap order, so the body's order is arbitrary. URLEncoder turns
			// a space into '+': {name="a b"} becomes "name=a+b". A null key or value makes encode
			// throw.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (IOException e) {
			// The only IOException possible is an unsupported charset, rethrown unchecked so
			// callers need no try block.
			throw new RuntimeException(e);
		}
	}

	private static void execute(final String url, final String contentType, final byte[] body,
			final boolean saveCookie, final HttpResultCallback<String> cb) {
		// The handler is bound to the main looper, not to the caller's thread, so callbacks always
		// run on the UI thread even when execute is called from a background thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutorService.submit(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					// Timeouts surface as an IOException and so reach onError("", e).
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestProperty("Content-Type", contentType);
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					// getResponseCode completes the exchange; every status other than 200,
					// including other 2xx codes, is treated as an error.
					final int status = conn.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						handler.post(new Runnable() {
							public void run() {
								cb.onError("HTTP " + status, null);
							}
						});
						return;
					}
					// The cookie is stored only after a 200, so a failed login leaves the earlier
					// session id in place.
					if (saveCookie) {
						saveSessionId(conn);
					}
					InputStream is = conn.getInputStream();
					final String result = new String(PictureUtil.getBytes(is), "UTF-8");
					is.close();
					conn.disconnect();
					handler.post(new Runnable() {
						public void run() {
							// onResult runs on the main thread as well, and its return value is
							// handed straight to onHandlerPost.
							cb.onHandlerPost(cb.onResult(result));
						}
					});
				} catch (final IOException e) {
					handler.post(new Runnable() {
						public void run() {
							cb.onError("", e);
						}
					});
				}
			}
		});
	}

	private static void saveSessionId(HttpURLConnection conn) {
		String value;
		// Walks the headers by index until getHeaderField returns null. Index 0 on
		// HttpURLConnection is the status line, whose key is null, so the equalsIgnoreCase test
		// skips it.
		for (int i = 0; (value = conn.getHeaderField(i)) != null; i++) {
			if ("Set-Cookie".equalsIgnoreCase(conn.getHeaderFieldKey(i))
					&& value.startsWith("PHPSESSID=")) {
				// Keeps the text up to the first ';': "PHPSESSID=abc; path=/" stores "abc". If
				// several such cookies arrive, the last one wins.
				String id = value.substring("PHPSESSID=".length()).split(";")[0];
				// commit writes synchronously on this worker thread, so the id is saved before the
				// callback is posted.
				ConfigApp.getConfig().edit().putString(Constant.USER.PHPSESSID, id).commit();
			}
		}
	}
}
