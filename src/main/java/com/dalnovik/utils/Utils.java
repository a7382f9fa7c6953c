/*
 * Static entry points that forward payment, WeChat login and sharing to the Pay and WeChat
 * singletons. The file also defines the message codes that those classes' handlers and
 * WXEntryActivity share. The context given to setContext is passed on by init to both singletons
 * and is read by the channel lookups. Those lookups read application meta-data and, if anything
 * fails, log the exception and return their initial value.
 */
package com.dalnovik.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
	private static final String TAG         = Utils.class.getSimpleName();
	private static final Utils _instance    = new Utils();
	private Context context;

	// 消息类型
	public static final int MSG_PAY            = 10001;
	public static final int MSG_LOGIN          = MSG_PAY + 1;
	public static final int MSG_LOGIN_CALLBACK = MSG_LOGIN + 1;
	public static final int MSG_SHARE          = MSG_LOGIN_CALLBACK + 1;
	public static final int MSG_SHARE_CALLBACK = MSG_SHARE + 1;

	private Utils() {
	}

	public static Utils getInstance() {
		return _instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Returns the fully qualified class name of the Utils singleton, "com.dalnovik.utils.Utils".
	 */
	public static String GetGameString() {
		return _instance.getClass().getName();
	}
	
	/**
	 * 获取渠道号
	 */
	public static String getChannelId() {
		String CHANNEL_ID = "";
		try {
			// Reads the CHANNEL_ID meta-data entry. Bundle.getString returns null when that key is
			// absent.
			ApplicationInfo info = _instance.context.getPackageManager().getApplicationInfo(_instance.context.getPackageName(), PackageManager.GET_META_DATA);
			CHANNEL_ID = info.metaData.getString("CHANNEL_ID");
			Log.d(TAG, "CHANNEL_ID:" + CHANNEL_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CHANNEL_ID;
	}
	
	/**
	 * 获取渠道版本
	 */
	public static String getChannelVer() {
		String CHANNEL_VER = "";
		try {
			ApplicationInfo info = _instance.context.getPackageManager().getApplicationInfo(_instance.context.getPackageName(), PackageManager.GET_META_DATA);
			CHANNEL_VER = info.metaData.getString("CHANNEL_VER");
			Log.d(TAG, "CHANNEL_VER:" + CHANNEL_VER);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CHANNEL_VER;
	}
	
	/**
	 * 支付
	 */
	public static void pay(int money, int sp, int spSub, String args) {
		Pay.getInstance().pay(money, sp, spSub, args);
	}

	/**
	 * 微信登陆
	 */
	public static void loginWx() {
		WeChat.getInstance().login();
	}

	/**
	 * 微信分享
	 */
	public static void share(String thumbImageStr, String mediaType, String shareTo, String text, String title , String url) {
		WeChat.getInstance().share(thumbImageStr, mediaType, shareTo, text, title, url);
	}

	/**
	 * Each singleton gets the context before its init runs, because both init methods read it.
	 */
	public void init() {
		Pay.getInstance().setContext(context);
		Pay.getInstance().init();
		
		WeChat.getInstance().setContext(context);
		WeChat.getInstance().init();
	}

	public static String getTime() {
		Date date = new Date();
		// Gives a 14-digit year-to-second stamp in the default time zone. WeChat uses it as the
		// state of each login request.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date);
	}
}
