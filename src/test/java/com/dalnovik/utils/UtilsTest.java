/*
 * Checks what Utils.init picks up from the app. This covers the WeChat app id and API and the
 * register broadcast to WeChat. It also covers the app name, version and package that end up in a
 * payment order, and the channel values read from the manifest.
 */
package com.dalnovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.third.wa5.sdk.ThirdApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Before
	public void start() {
		Utils.getInstance().setContext(RuntimeEnvironment.getApplication());
		Utils.getInstance().init();
	}

	@Test
	public void initReadsAppNameVersionAndWeChatAppId() {
		assertEquals("YOUR_WX_APP_ID", WeChat.APP_ID);
		assertNotNull(WeChat.getInstance().getApi());
		assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

		// An empty JSON object still yields a logged order, which is enough to read the app fields
		// out of it.
		Utils.pay(1, Pay.SP_ZZF, Pay.SP_SUB_WX, "cp|||name|||desc|||{}");
		shadowOf(Looper.getMainLooper()).idle();
		String order = ShadowLog.getLogsForTag(ThirdApi.TAG).get(0).msg;
		assertTrue(order, order.contains("appName=errmj, appVersion=1.0, "));
		assertTrue(order, order.contains("packageName=com.dalnovik.errmj"));
	}

	@Test
	public void channelInfoComesFromTheManifest() throws Exception {
		assertEquals("YOUR_CHANNEL_ID", Utils.getChannelId());
		assertEquals("YOUR_CHANNEL_VER", Utils.getChannelVer());
		assertEquals("com.dalnovik.utils.Utils", Utils.GetGameString());
		// The start time is rounded down to the whole second, because getTime's yyyyMMddHHmmss
		// drops milliseconds. For example, 12:00:00.750 becomes 12:00:00.000, so a time taken in
		// that same second still passes.
		long before = System.currentTimeMillis() / 1000 * 1000;
		String time = Utils.getTime();
		long at = new SimpleDateFormat("yyyyMMddHHmmss").parse(time).getTime();
		assertTrue(time, time.matches("\\d{14}") && at >= before && at <= System.currentTimeMillis());
	}
}
