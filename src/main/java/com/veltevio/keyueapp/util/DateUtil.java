/*
 * Converts between "yyyy-MM-dd HH:mm" text and whole Unix seconds, both read as the device's
 * default time zone. A new SimpleDateFormat is built on every call, so no formatter object is
 * shared between threads.
 */
package com.veltevio.keyueapp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	/* "yyyy-MM-dd HH:mm" to Unix seconds. */
	public static String getDateInt(String time) {
		try {
			// Dividing by 1000 drops milliseconds. For example, "1970-01-01 00:01" in a UTC zone
			// gives "60".
			return String.valueOf(new SimpleDateFormat(FORMAT).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable text yields an empty string rather than an exception, so callers must
			// check for it.
			return "";
		}
	}

	/* Unix seconds to "yyyy-MM-dd HH:mm". */
	public static String getDateTime(long seconds) {
		return new SimpleDateFormat(FORMAT).format(new Date(seconds * 1000));
	}

	public static String getNowDate() {
		// Only the date part, with no time of day.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
