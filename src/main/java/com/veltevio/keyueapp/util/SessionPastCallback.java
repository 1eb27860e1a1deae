/*
 * Two hooks an implementer supplies: one to log in again, one to repeat a request.
 */
package com.veltevio.keyueapp.util;

public interface SessionPastCallback {
	void reLogin();
	void reRequest();
}
