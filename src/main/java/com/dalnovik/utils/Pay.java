/*
 * Builds payment orders and starts them through ThirdApi, reporting the outcome with toasts. The
 * constructor sets default values, and init replaces appName and appVersion from the package and
 * builds the base parameter map. pay then fills a copy of that map with per-order fields and the
 * JSON channel config, and posts it as a MSG_PAY message. The handler passes the map to wxp or
 * alip according to the sub-type. Only sp equal to SP_ZZF builds an order; any other sp posts an
 * empty message, whose sp reads as 0, so the handler ignores it.
 */
package com.dalnovik.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dalnovik.errmj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.third.wa5.sdk.IThirdCallback;
import com.third.wa5.sdk.ThirdApi;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton. setContext and then init must run before pay, because pay copies the map that init
 * creates.
 */
public class Pay {
	private static final String TAG     = Pay.class.getSimpleName();
	private static final Pay    _instance = new Pay();

	// 支付子类型
	public static final int SP_SUB_WX    = 1;
	/**
	 * The handler compares spSub against these values: 1 selects wxp and 2 selects alip. Any other
	 * value starts no payment.
	 */
	public static final int SP_SUB_ALIPAY = SP_SUB_WX + 1;
	public static final int SP_ZZF = 1002;
	private String key;
	private String partnerId;
	private String appId;
	private String appName;
	private String appVersion;
	private String money;
	private String pricePointDec;
	private String subject;
	private String qn; // 渠道名
	private String outTradeNo;
	private String return_url;

	private Context context;
	private Map<String, String> map;
	/**
	 * The handler is created with the singleton, so it uses the looper of the thread that first
	 * loads Pay, and the ThirdApi calls run there instead of in pay's caller.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message _msg) {
			super.handleMessage(_msg);

			switch (_msg.what) {
			case Utils.MSG_PAY:
				// A missing key reads as 0, so a message without order data matches neither
				// branch.
				int sp = _msg.getData().getInt("sp");
				int spSub = _msg.getData().getInt("spSub");
				@SuppressWarnings("unchecked")
				Map<String, String> order = (Map<String, String>) _msg.obj;
				if (sp == SP_ZZF) {
					if (spSub == SP_SUB_WX) {
						ThirdApi.getInstance().wxp(context, order, return_url, new IThirdCallback() {
							@Override
							public void onSuccess() {
								Toast.makeText(context, "支付成功！", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onFailed(String resultCode) {
								expressErrorCode(resultCode);
							}
						}, true);
					} else if (spSub == SP_SUB_ALIPAY) {
						ThirdApi.getInstance().alip(context, order, return_url, new IThirdCallback() {
							@Override
							public void onSuccess() {
								Toast.makeText(context, "支付成功！", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onFailed(String resultCode) {
								expressErrorCode(resultCode);
							}
						}, true);
					}
				}
				break;
			}
		}
	};

	private Pay() {
		this.key = "";
		this.partnerId = "YOUR_PARTNER_ID";
		this.appId = "YOUR_APP_ID";
		this.appName = "WAP_6.9";
		this.appVersion = "1.0.0";
		// The amount is in fen, so "100" is one unit of currency.
		this.money = "100";
		this.subject = "兑换2颗钻石";
		this.pricePointDec = "兑换2颗钻石，即可拥有！";
		this.qn = "YOUR_CHANNEL_QN";
		this.outTradeNo = "";
		this.return_url = "http://pay.example:8000/return.jsp?t=";
	}

	public static Pay getInstance() {
		return _instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void init() {
		// If the package lookup fails, appVersion keeps the constructor's "1.0.0", while appName
		// is still replaced.
		this.appName = context.getString(R.string.app_name);
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	        this.appVersion = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.map = new HashMap<String, String>();
		this.map.put("channelId", this.partnerId); // 渠道ID
		this.map.put("key", this.key); // 密钥
		this.map.put("appId", this.appId); // 游戏的APPID
		this.map.put("appName", this.appName); // 游戏名
		this.map.put("packageName", context.getPackageName()); // 包名
		this.map.put("appVersion", this.appVersion); // 游戏版本名
		this.map.put("money", this.money); // 支付金额，单位分
		this.map.put("pricePointDec", this.pricePointDec); // 计费点描述
		this.map.put("pricePointName", this.subject);
		this.map.put("qn", this.qn); // 渠道号
		this.map.put("cpParam", this.outTradeNo); // 游戏支付流水号
	}

	public void pay(int money, int sp, int spSub, String args) {
		Log.d(TAG, "money=" + money + ", sp=" + sp + ", spSub=" + spSub);
		// The args string is split on the literal "|||". Index 0 is the order number, 1 the price
		// point name, 2 its description and 3 a JSON object. Only the SP_ZZF branch reads these
		// fields.
		String[] arr = args.split("\\|\\|\\|");
		
		Message msg = new Message();
		msg.what = Utils.MSG_PAY;
		Bundle data = new Bundle();
		if (sp == SP_ZZF) {
			Gson gson = new Gson();
			// The JSON object supplies the values under "cp", "appid", "qd" and "appkey", which
			// overwrite the matching defaults below.
			Map<String, String> sp_conf = gson.fromJson(arr[3], new TypeToken<Map<String, String>>() {}.getType());

			// 支付金额
			String iMoney = "" + (money * 100);
			
			// Each payment fills its own copy, which the message carries to the handler. A key
			// absent from the JSON config stores null in the map.
			this.map = new HashMap<String, String>(this.map);
			this.map.put("channelId", sp_conf.get("cp")); // 渠道ID
			this.map.put("appId", sp_conf.get("appid")); // 游戏的APPID
			this.map.put("qn", sp_conf.get("qd")); // 渠道号
			this.map.put("key", sp_conf.get("appkey")); // 密钥
			// pay's money is multiplied by 100 to give the fen value this key holds: pay(6, ...)
			// stores "600".
			this.map.put("money", iMoney); // 支付金额，单位分
			this.map.put("pricePointDec", arr[2]); // 计费点描述
			this.map.put("pricePointName", arr[1]);
			this.map.put("cpParam", arr[0]); // 游戏支付流水号

			// The handler reads sp and spSub from the Bundle and the order map from msg.obj.
			data.putInt("sp", sp);
			data.putInt("spSub", spSub);
			msg.obj = this.map;
		}
		msg.setData(data);
		// The message is only queued, so pay returns before ThirdApi is called, and any result
		// arrives later through the callbacks.
		this.handler.sendMessage(msg);
	}
	
	/**
	 * Maps each known result code to its own toast. Any other code shows the generic failure text
	 * with the code appended: "1099" shows "支付失败！, 失败代码:1099".
	 */
	private void expressErrorCode(String resultCode) {
		if (resultCode.equals("1007")) {
			Toast.makeText(context, "网络发生故障，请重试！", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("1011")) {
			Toast.makeText(context, "未检测到微信，\n请检查是否安装微信\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("1021")) {
			Toast.makeText(context, "未检测到支付宝，\n请检查是否安装支付宝\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("1041")) {
			Toast.makeText(context, "未检测到QQ，\n请检查是否安装QQ\n或请允许读取应用列表的权限", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("1005")) {
			Toast.makeText(context, "通道未配置，请联系运营配置", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("1")) {
			Toast.makeText(context, "支付失败（或未支付）", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("2")) {
			Toast.makeText(context, "处理中...", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("3")) {
			Toast.makeText(context, "支付支无此订单号", Toast.LENGTH_SHORT).show();
		} else if (resultCode.equals("4")) {
			Toast.makeText(context, "支付请求超时，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "支付失败！, 失败代码:" + resultCode, Toast.LENGTH_SHORT).show();
		}
	}
}
