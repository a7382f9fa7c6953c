/*
 * Each SDK call here only queues work or starts an activity, so the main looper is idled before
 * any result is read. WeChatApp then picks up the request the SDK sent and feeds a reply back into
 * WXEntryActivity. Payment answers come from the ThirdApi stub, which logs each order it receives.
 * Everything Unity would have received is read at the end from the UnityPlayer stub's log.
 */
package com.dalnovik;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalnovik.errmj.wxapi.WeChatApp;
import com.dalnovik.utils.Pay;
import com.dalnovik.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.third.wa5.sdk.ThirdApi;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, no test: plays the Unity game's part against the plug-in, with WeChatApp playing WeChat's
 * app, and prints what comes back. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		// The context is set before init, in the same order every test uses.
		Utils.getInstance().setContext(RuntimeEnvironment.getApplication());
		Utils.getInstance().init();
		System.out.println("channel id: " + Utils.getChannelId() + ", channel version: " + Utils.getChannelVer());

		String args = "order-1001|||6元钻石|||兑换6颗钻石|||{\"cp\":\"cp-1\",\"appid\":\"app-1\",\"qd\":\"qd-1\",\"appkey\":\"key-1\"}";
		Utils.pay(6, Pay.SP_ZZF, Pay.SP_SUB_WX, args);
		// Idling the main looper runs the queued payment result so its toast can be read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("WeChat pay toast: " + ShadowToast.getTextOfLatestToast());
		Utils.pay(6, Pay.SP_ZZF, Pay.SP_SUB_ALIPAY, args);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Alipay toast: " + ShadowToast.getTextOfLatestToast());
		// Each payment logs one entry under the stub's tag, so index 0 is the WeChat pay above and
		// index 1 is this Alipay one.
		System.out.println("order the payment SDK got: " + ShadowLog.getLogsForTag(ThirdApi.TAG).get(1).msg);

		Utils.loginWx();
		SendAuth.Req login = new SendAuth.Req(WeChatApp.request());
		SendAuth.Resp auth = new SendAuth.Resp();
		// The code is built from the request's state only so that the printed login callback can
		// be traced back to this request.
		auth.code = "auth-code-" + login.state;
		WeChatApp.reply(auth);

		Utils.share("", "webpage", "1", "Come and play", "errmj", "http://share.example/room/1");
		SendMessageToWX.Req share = new SendMessageToWX.Req(WeChatApp.request());
		System.out.println("WeChat got a share of '" + share.message.title + "' to scene " + share.scene + " with a "
				+ share.message.thumbData.length + "-byte thumbnail");
		WeChatApp.reply(new SendMessageToWX.Resp());

		// Every UnitySendMessage the plug-in made is printed in the order it was sent.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("UnitySendMessage: " + item.msg);
		}
	}
}
