/*
 * Plays WeChat's side of the exchange under Robolectric. request reads the extras of the Intent
 * the SDK started toward WeChat. reply and send pack a response or request into a Bundle and
 * deliver it through MMessageActV2. They then build the WXEntryActivity that receives it and idle
 * the looper, so its callbacks have run before the caller checks them.
 */
package com.dalnovik.errmj.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays WeChat's app for the tests and the example: takes the request that the plug-in sent it and
 * starts WXEntryActivity with a reply (or a request of its own), through the SDK's own channel.
 */
public class WeChatApp {
	/**
	 * The extras of the request that the WeChat SDK last sent to WeChat's app.
	 */
	public static Bundle request() {
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity takes intents off Robolectric's queue one per call. If nothing
		// was started it returns null, and getExtras then throws.
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return sent.getExtras();
	}

	public static WXEntryActivity reply(BaseResp resp) {
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		return start(bundle);
	}

	public static WXEntryActivity send(BaseReq req) {
		Bundle bundle = new Bundle();
		req.toBundle(bundle);
		return start(bundle);
	}

	private static WXEntryActivity start(Bundle bundle) {
		Application app = RuntimeEnvironment.getApplication();
		bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		// MMessageActV2.send only starts an activity in the target package, which here is this
		// app. The intent is therefore taken back from the shadow, and the activity is built by
		// hand, with setup running it up to resumed.
		Intent intent = shadowOf(app).getNextStartedActivity();
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
