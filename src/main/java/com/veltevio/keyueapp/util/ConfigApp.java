/*
 * Gives access to the app's private preferences file and wipes it on demand. clearSharePreferences
 * removes every key and commits at once, then resets the MainLogic singleton, so stored and
 * in-memory user state are dropped together.
 */
package com.veltevio.keyueapp.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.veltevio.keyueapp.application.AppApplication;
import com.veltevio.keyueapp.logic.MainLogic;

public class ConfigApp {
	
	public static final String PHONE = "phone";
	public static final String SEX = "";
	public static final String UID = "userId";
	public static final String NAME = "username";

	
	public static SharedPreferences getConfig() {

		return AppApplication.getIns().getSharedPreferences(
				"myInfo", Activity.MODE_PRIVATE);
	}
	public static void clearSharePreferences() {
		AppApplication.getIns().getSharedPreferences("myInfo", Activity.MODE_PRIVATE).edit().clear().commit();
		MainLogic.clear();
	}
}
