/*
 * Covers both directions of the WeChat exchange: the login and share requests Utils sends, and
 * WXEntryActivity's handling of what comes back. Each request is read back through
 * WeChatApp.request and answered with WeChatApp.reply. The resulting UnitySendMessage is then read
 * from the UnityPlayer stub's log. Requests from WeChat and replies of other types must only
 * finish the activity and send nothing to Unity.
 */
package com.dalnovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalnovik.errmj.wxapi.WeChatApp;
import com.dalnovik.errmj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
	@Before
	public void start() {
		Utils.getInstance().setContext(RuntimeEnvironment.getApplication());
		Utils.getInstance().init();
	}

	/**
	 * Returns the latest message sent to Unity, or null when there was none, which the last two
	 * tests rely on.
	 */
	private static String unity() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(UnityPlayer.TAG);
		return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
	}

	private static SendMessageToWX.Req share(String shareTo) {
		// The type "webpage" gives a WXWebpageObject carrying the URL, and shareTo chooses the
		// scene.
		Utils.share("", "webpage", shareTo, "text", "title", "http://share.example/page");
		return new SendMessageToWX.Req(WeChatApp.request());
	}

	@Test
	public void loginSendsAuthRequestAndPassesTheCodeToUnity() {
		Utils.loginWx();
		SendAuth.Req req = new SendAuth.Req(WeChatApp.request());
		assertEquals("snsapi_userinfo", req.scope);
		// The state has the same 14-digit form that Utils.getTime returns.
		assertTrue(req.state, req.state.matches("\\d{14}"));

		SendAuth.Resp resp = new SendAuth.Resp();
		resp.code = "AUTH_CODE";
		WXEntryActivity activity = WeChatApp.reply(resp);
		assertEquals("UIHall.LoginWxCallback(AUTH_CODE)", unity());
		// The activity finishes itself once the reply has been handled.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginErrorPassesTheErrCode() {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WeChatApp.reply(resp);
		// ERR_USER_CANCEL is -2, and the error callback carries that raw errCode.
		assertEquals("UIHall.LoginWxCallbackError(-2)", unity());
	}

	@Test
	public void shareSendsWebpageWithIconThumbAndPassesTheReplyToUnity() {
		SendMessageToWX.Req req = share("0");
		assertEquals("title", req.message.title);
		assertEquals("text", req.message.description);
		assertEquals("http://share.example/page", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(req.transaction, req.transaction.matches("webpage\\d+"));
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		// The thumbnail must decode as an image of exactly 100 by 100 pixels.
		assertEquals(100, thumb.getWidth());
		assertEquals(100, thumb.getHeight());

		SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
		resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
		WXEntryActivity activity = WeChatApp.reply(resp);
		// A failed share still goes to ShareCallback, carrying errCode -3, and not to a separate
		// error callback.
		assertEquals("UIHall.ShareCallback(-3)", unity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareToPicksTheScene() {
		// shareTo "0", "1" and "2" map to chat, timeline and favourites in that order.
		assertEquals(SendMessageToWX.Req.WXSceneSession, share("0").scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, share("1").scene);
		assertEquals(SendMessageToWX.Req.WXSceneFavorite, share("2").scene);
	}

	@Test
	public void requestFromWeChatOnlyClosesTheActivity() {
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = new WXMediaMessage();
		WXEntryActivity activity = WeChatApp.send(req);
		assertTrue(activity.isFinishing());
		assertNull(unity());
	}

	@Test
	public void replyOfAnotherTypeOnlyClosesTheActivity() {
		// PayResp is a reply type the activity does not pass on to Unity.
		WXEntryActivity activity = WeChatApp.reply(new PayResp());
		assertTrue(activity.isFinishing());
		assertNull(unity());
	}
}
