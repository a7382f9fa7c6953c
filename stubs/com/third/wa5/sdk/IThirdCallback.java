/*
 * Stand-in for the payment SDK's callback (see ThirdApi).
 */
package com.third.wa5.sdk;

public interface IThirdCallback {
	void onSuccess();

	void onFailed(String resultCode);
}
