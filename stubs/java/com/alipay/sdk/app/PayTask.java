package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Alipay's PayTask (billing). There is no Alipay here, so every payment answers
 * unpaid: status 6001, the user left the payment. Only a test in this package can change the
 * answer, through sAnswer.
 */
public class PayTask {
	/** The answer pay gives. */
	static String sAnswer = "resultStatus={6001};memo={用户中途取消};result={}";

	public PayTask(Activity activity) {
	}

	/** Answers the payment of orderInfo; a blocking call, so off the main thread. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		Log.i("debug", "PayTask.pay " + orderInfo + " -> " + sAnswer);
		return sAnswer;
	}
}
