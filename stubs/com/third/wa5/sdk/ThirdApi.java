/*
 * Stand-in for the payment SDK, a billing service that can't be had here. wxp and alip log the order
 * that they are given, under the tag "ThirdApi", and answer unpaid: onFailed("1"). Only a test's own
 * call to setAnswer gives another answer.
 */
package com.third.wa5.sdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class ThirdApi {
	public static final String TAG = "ThirdApi";
	public static final String UNPAID = "1";
	private static final ThirdApi _instance = new ThirdApi();
	private String answer = UNPAID;

	public static ThirdApi getInstance() {
		return _instance;
	}

	/**
	 * For tests: the result code that the next payments fail with, or null for success.
	 */
	public void setAnswer(String resultCode) {
		this.answer = resultCode;
	}

	public void wxp(Context context, Map<String, String> order, String returnUrl, IThirdCallback callback, boolean option) {
		answer("wxp", order, returnUrl, callback);
	}

	public void alip(Context context, Map<String, String> order, String returnUrl, IThirdCallback callback, boolean option) {
		answer("alip", order, returnUrl, callback);
	}

	private void answer(String channel, Map<String, String> order, String returnUrl, IThirdCallback callback) {
		Log.d(TAG, channel + " " + new TreeMap<String, String>(order) + " " + returnUrl);
		if (answer == null) {
			callback.onSuccess();
		} else {
			callback.onFailed(answer);
		}
	}
}
