/*
 * Pulls the status text out of a payment SDK result string.
 */
package com.veltevio.keyueapp.util;

/* Reads resultStatus from the payment SDK's answer: resultStatus={9000};memo={...};result={...} */
public class Result {

	public String resultStatus;

	public Result(String raw) {
		String key = "resultStatus={";
		int start = raw.indexOf(key);
		if (start >= 0) {
			start += key.length();
			// The text between the braces is taken as is, for example "9000". When the key is
			// missing, resultStatus stays null.
			resultStatus = raw.substring(start, raw.indexOf("}", start));
		}
	}
}
