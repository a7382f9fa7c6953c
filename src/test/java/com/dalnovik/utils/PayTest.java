/*
 * Drives Utils.pay against the ThirdApi stub and checks both the order it hands on and the toast
 * it shows. The pay helper idles the main looper and then reads the stub's log, so each test sees
 * the order map the SDK was given. The Before method sets the context and runs init before every
 * test. The After method puts the stub back to unpaid, because its answer lives in a singleton
 * that outlives a single test.
 */
package com.dalnovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.third.wa5.sdk.ThirdApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * The fields are split on '|||': trade id, price point name, description, then JSON. The
	 * JSON's cp, appid, qd and appkey become the order's channelId, appId, qn and key.
	 */
	private static final String ARGS = "trade42|||钻石|||兑换钻石|||{\"cp\":\"CP1\",\"appid\":\"APP1\",\"qd\":\"QD1\",\"appkey\":\"KEY1\"}";

	@Before
	public void start() {
		Utils.getInstance().setContext(RuntimeEnvironment.getApplication());
		Utils.getInstance().init();
	}

	@After
	public void unpaid() {
		ThirdApi.getInstance().setAnswer(ThirdApi.UNPAID);
	}

	/** Pays and returns what the payment SDK logged of the order, or null when it was not called. */
	private static String pay(int sp, int spSub) {
		Utils.pay(6, sp, spSub, ARGS);
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ThirdApi.TAG);
		// Only the first entry is returned, since these tests read one order;
		// resultCodesBecomeMessages pays repeatedly but reads only the toast.
		return logs.isEmpty() ? null : logs.get(0).msg;
	}

	@Test
	public void wechatPayFillsTheOrderInFenAndToastsTheAnswer() {
		String order = pay(Pay.SP_ZZF, Pay.SP_SUB_WX);
		assertTrue(order, order.startsWith("wxp {"));
		// The amount is in fen: the 6 passed to pay becomes money=600.
		for (String field : new String[] {"channelId=CP1", "appId=APP1", "qn=QD1", "key=KEY1", "money=600",
				"cpParam=trade42", "pricePointName=钻石", "pricePointDec=兑换钻石"}) {
			assertTrue(order, order.contains(field));
		}
		// The stub's default answer "1" ends in this unpaid message.
		assertEquals("支付失败（或未支付）", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alipaySubtypeCallsAlip() {
		assertTrue(pay(Pay.SP_ZZF, Pay.SP_SUB_ALIPAY).startsWith("alip {"));
	}

	@Test
	public void otherSpDoesNothing() {
		// 1001 is not Pay.SP_ZZF, so neither SDK method is called and no toast is shown.
		assertNull(pay(1001, Pay.SP_SUB_WX));
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void resultCodesBecomeMessages() {
		// A null answer makes the stub call onSuccess, and any other code goes to onFailed. An
		// unknown code such as 9999 falls through to the generic message with the code appended.
		String[][] cases = {
			{null, "支付成功！"},
			{"1007", "网络发生故障，请重试！"},
			{"1011", "未检测到微信，\n请检查是否安装微信\n或请允许读取应用列表的权限"},
			{"1021", "未检测到支付宝，\n请检查是否安装支付宝\n或请允许读取应用列表的权限"},
			{"1041", "未检测到QQ，\n请检查是否安装QQ\n或请允许读取应用列表的权限"},
			{"1005", "通道未配置，请联系运营配置"},
			{"2", "处理中..."},
			{"3", "支付支无此订单号"},
			{"4", "支付请求超时，请稍后再试"},
			{"9999", "支付失败！, 失败代码:9999"},
		};
		for (String[] c : cases) {
			ThirdApi.getInstance().setAnswer(c[0]);
			pay(Pay.SP_ZZF, Pay.SP_SUB_ALIPAY);
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
		}
	}
}
