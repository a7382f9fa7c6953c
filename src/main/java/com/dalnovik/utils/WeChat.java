/*
 * Wraps WeChat SDK login and web-page sharing and passes the results to Unity. The public login
 * and share methods only post messages. The handler then runs _login or _share, which call
 * api.sendReq. WXEntryActivity posts the responses back to the same handler as callback messages,
 * and these are forwarded to the UIHall object through UnityPlayer.UnitySendMessage. init must run
 * first, because it creates the api used for sending and by WXEntryActivity.
 */
package com.dalnovik.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalnovik.errmj.R;
import com.dalnovik.errmj.wxapi.Util;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

public class WeChat {
	// 微信APP_ID
	public static String APP_ID;
	private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
	private static final String TAG         = WeChat.class.getSimpleName();
	/**
	 * Width and height in pixels of the shared thumbnail.
	 */
	private static final int    THUMB_SIZE  = 100;
	private static final WeChat _instance    = new WeChat();
	private Context context;
	private IWXAPI  api;

	/**
	 * Public so that WXEntryActivity can post login and share results to it.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message _msg) {
			super.handleMessage(_msg);

			switch (_msg.what) {
			case Utils.MSG_LOGIN:
				_login(_msg);
				break;
			case Utils.MSG_LOGIN_CALLBACK:
				_loginCallback(_msg);
				break;
			case Utils.MSG_SHARE:
				_share(_msg);
				break;
			case Utils.MSG_SHARE_CALLBACK:
				_shareCallback(_msg);
				break;
			}
		}
	};

	private WeChat() {
	}

	public static WeChat getInstance() {
		return _instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public IWXAPI getApi() {
		return this.api;
	}

	/**
	 * 初始化微信
	 */
	public void init() {
		try {
			 ApplicationInfo info = _instance.context.getPackageManager().getApplicationInfo(_instance.context.getPackageName(), PackageManager.GET_META_DATA);
			 // If the lookup fails, APP_ID keeps its previous value, and the api is still created
			 // and registered with it below.
			 APP_ID = info.metaData.getString("WX_APP_ID");
			 Log.d(TAG, "WX_APP_ID:" + APP_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.api = WXAPIFactory.createWXAPI(this.context, APP_ID, false);
		this.api.registerApp(APP_ID);
	}

	/**
	 * 登陆微信
	 */
	public void login() {
		Log.d(TAG, "WeChat.login");
		Message msg = new Message();
		msg.what = Utils.MSG_LOGIN;
		Bundle data = new Bundle();
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	private void _login(final Message _msg) {
		SendAuth.Req req = new SendAuth.Req();
		// Asks for the user-info scope and sets state to the current timestamp.
		req.scope = "snsapi_userinfo";
		req.state = Utils.getTime();
		this.api.sendReq(req);
	}

	/**
	 * 登陆微信回调
	 */
	private void _loginCallback(final Message _msg) {
		int errCode    = _msg.getData().getInt("errCode");
		String code    = _msg.getData().getString("code");
		Log.d(TAG, "MSG_LOGIN_CALLBACK: errCode=" + errCode);
		// errCode 0 means success: the authorization code goes to LoginWxCallback. Any other code
		// goes to LoginWxCallbackError as text.
		if (errCode == 0) {
			UnityPlayer.UnitySendMessage("UIHall", "LoginWxCallback", code);
		} else {
			UnityPlayer.UnitySendMessage("UIHall", "LoginWxCallbackError", "" + errCode);
		}
	}

	/**
	 * 分享
	 */
	public void share(String thumbImageStr, String mediaType, String shareTo, String text, String title , String url) {
		Log.d(TAG, "WeChat.share");
		Message msg  = new Message();
		msg.what     = Utils.MSG_SHARE;
		Bundle data  = new Bundle();
		data.putString("thumbImageStr", thumbImageStr);
		data.putString("mediaType", mediaType);
		data.putString("shareTo", shareTo);
		data.putString("text", text);
		data.putString("title", title);
		data.putString("url", url);
		msg.setData(data);
		this.handler.sendMessage(msg);
	}

	/**
	 * 分享
	 */
	private void _share(Message _msg) {
		Bundle msgData = _msg.getData();
		// 初始化一个WXWebpageObject对象，填写分享的网页地址
		WXWebpageObject webpage = new WXWebpageObject();
		// The url, title and text from share become the page link, title and description of the
		// message.
		webpage.webpageUrl = msgData.getString("url");

		// 用WXWebpageObject对象初始化一个WXMediaMessage对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = msgData.getString("title");
		msg.description = msgData.getString("text");

		// The thumbnail always comes from the app icon, scaled to 100×100. The full-size bitmap is
		// recycled once the scaled copy exists.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_icon);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		// 构造一个Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current time in milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message     = msg;
		String shareTo = msgData.getString("shareTo");
		// shareTo "0" sends to a chat session and "1" to the timeline. Any other value, including
		// null, saves to favorites.
		if ("0".equals(shareTo)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if ("1".equals(shareTo)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneFavorite;
		}

		// 调用api接口，发送数据到微信
		api.sendReq(req);
	}

	private void _shareCallback(final Message _msg) {
		// The integer errCode is passed to ShareCallback as text; for example, 0 becomes "0".
		String code    = "" + _msg.getData().getInt("errCode");
		UnityPlayer.UnitySendMessage("UIHall", "ShareCallback", code);
	}

	private String buildTransaction(final String _type) {
		// With a null type, the transaction is the milliseconds alone.
		return (_type == null) ? String.valueOf(System.currentTimeMillis()) : _type + System.currentTimeMillis();
	}
}
