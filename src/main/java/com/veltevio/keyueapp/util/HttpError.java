/*
 * Groups string results for HTTP failures under one nested interface, with one entry for each
 * exception kind plus one for a general failure.
 */
package com.veltevio.keyueapp.util;

public class HttpError {

	public interface HTTP_STATUS_RESULT {
		public static final String UNSUPPORTEDENCODING_EXCEPTION = "";
		public static final String CLIENTPROTOCOL_EXCEPTION = "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd";
		public static final String IO_EXCEPTION = "";
		public static final String FAILD = "";

	}

}
