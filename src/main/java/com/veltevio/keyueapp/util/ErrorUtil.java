/*
 * Maps a numeric error code to a message string through a switch: -1 and 0 each have their own
 * branch, codes 40001 to 40003 share one branch, and any other code falls to the default.
 */
package com.veltevio.keyueapp.util;

public class ErrorUtil {

	public static String getError(int errorCode) {
		String errorMessage = "";
		switch (errorCode) {
		case -1:
			errorMessage = "";
			break;
		case 0:
			errorMessage = "";
			break;

		case 40001:
		case 40002:
		case 40003:
			errorMessage = "";
			break;
		default:
			errorMessage = "";
			break;
		}
		return errorMessage;
	}

}
