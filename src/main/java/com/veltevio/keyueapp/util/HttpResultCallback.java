/*
 * Three-step HTTP callback: onResult turns the raw response into T, onHandlerPost takes that
 * value, and onError reports failures.
 */
package com.veltevio.keyueapp.util;

@SuppressWarnings("hiding")
public interface HttpResultCallback<T> {
	
	public T onResult(String result);

	public void onHandlerPost(T object);

	public void onError(String error, Exception e);
}
