/*
 * Keeps the running Application in a static field once onCreate has run; getIns returns null
 * before then.
 */
package com.veltevio.keyueapp.application;

import android.app.Application;

public class AppApplication extends Application {

	private static AppApplication ins;

	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
	}

	public static AppApplication getIns() {
		return ins;
	}
}
