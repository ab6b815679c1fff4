/* Stand-in for Alipay's PayTask (com.alipay.sdk.app, the Alipay SDK is not served by Maven Central): billing, not
 * rebuilt. pay(orderInfo, showLoading) answers in the SDK's result format; by default the payment is not made
 * (resultStatus 6001, cancelled). Only a test's own call setPaid(true) makes the next pay() answer paid
 * (resultStatus 9000); that answer spends it. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/** For tests: whether the next pay() answers paid. */
	public static synchronized void setPaid(boolean next) {
		paid = next;
	}

	/**
	 * Answers at once on any thread; Alipay's pay() blocks until the user is done.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		synchronized (PayTask.class) {
			if (paid) {
				paid = false;
				return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
			}
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
