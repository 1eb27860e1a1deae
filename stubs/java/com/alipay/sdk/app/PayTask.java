/*
 * Stand-in for the Alipay SDK's PayTask. The payment service is not rebuilt here: pay() answers
 * "unpaid" (user cancelled, 6001) in the SDK's result form for any input. Only a test may make it
 * answer "paid" (9000), through setPaidForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	public static void setPaidForTest(boolean paid) {
		PayTask.paid = paid;
	}

	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "}";
		}
		return "resultStatus={6001};memo={payment service not available};result={}";
	}
}
