/*
 * Receives the intents WeChat sends back to the app, hands them to the shared IWXAPI held by
 * WeChat, and turns login and share responses into messages for WeChat's handler. Every path
 * through onReq and onResp ends in finish, so the activity only passes results along. If
 * WeChat.init has not yet created the api, handleIntent throws and the catch closes the activity.
 */
package com.dalnovik.errmj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dalnovik.utils.Utils;
import com.dalnovik.utils.WeChat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG     = WXEntryActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			WeChat.getInstance().getApi().handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls return this newest intent instead of the one that
		// first started the activity.
		setIntent(intent);
		WeChat.getInstance().getApi().handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.d(TAG, "onReq.getType = " + req.getType());
		
		// No request type is handled: every type falls through to default and closes the activity.
		switch (req.getType()) {
		default:
			finish();
			break;
		}
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onResp.getType = " + resp.getType() + ", class=" + resp.getClass().getSimpleName() + ", errCode=" + resp.errCode + ", errStr=" + resp.errStr);

		// For a login response, errCode and the authorization code are copied into a Bundle, and
		// WeChat._loginCallback reads them on its handler's looper.
		if (resp instanceof SendAuth.Resp) {
			SendAuth.Resp rp = (SendAuth.Resp) resp;
			Message msg  = new Message();
			msg.what     = Utils.MSG_LOGIN_CALLBACK;
			Bundle data  = new Bundle();
			data.putInt("errCode", resp.errCode);
			data.putString("code", rp.code);
			msg.setData(data);
			WeChat.getInstance().handler.sendMessage(msg);
		} else if (resp instanceof SendMessageToWX.Resp) {
			Message msg  = new Message();
			msg.what     = Utils.MSG_SHARE_CALLBACK;
			Bundle data  = new Bundle();
			data.putInt("errCode", resp.errCode);
			msg.setData(data);
			WeChat.getInstance().handler.sendMessage(msg);
		}

		finish();
	}
}
