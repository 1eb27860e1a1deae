/*
 * Hashes a string as UTF-8 with MD5 and renders the digest as 32 lower-case hex characters.
 */
package com.veltevio.keyueapp.util;

import java.security.MessageDigest;

public class Md5Encode {

	/* Lower-case hex MD5 of the UTF-8 bytes. */
	public static String MD5Encode(String origin) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// OR-ing in 0x100 forces three hex digits, and substring(1) keeps the last two, so
				// byte 0x0a gives "0a" rather than "a".
				sb.append(Integer.toHexString((0xFF & bytes[i]) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of throwing.
			return null;
		}
	}
}
