package com.alipay.sdk.app;

/**
 * Test-only: sets the answer the PayTask stand-in gives, e.g. a paid one; reset() gives back the
 * stand-in's unpaid answer.
 */
public final class PayTaskAnswer {
	private static final String UNPAID = PayTask.sAnswer;

	private PayTaskAnswer() {
	}

	public static void set(String answer) {
		PayTask.sAnswer = answer;
	}

	public static void reset() {
		PayTask.sAnswer = UNPAID;
	}
}
