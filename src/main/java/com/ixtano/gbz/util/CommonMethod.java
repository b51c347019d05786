/*
 * Reads the device's network state and values from the app manifest's meta-data through Android
 * system services. NetWorkStatus and isCmwap each query ConnectivityManager on their own.
 * getChannelId goes through readKey, which looks a key up in the application's meta-data bundle.
 * Every method is static and keeps no state, so the methods may be called in any order.
 */
package com.ixtano.gbz.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 常用功能类*/
public class CommonMethod {
	
	/** 检测网络是否连接
	 * <p>返回 0:无网络  1:WIFI  2:移动网络*/
	public static int NetWorkStatus(Context context) {
		// Wi-Fi is checked first, so when both Wi-Fi and mobile are connected the result is 1.
		int netType = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo wifi_NetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifi_NetworkInfo != null && wifi_NetworkInfo.isAvailable() && wifi_NetworkInfo.isConnected()) {

			netType = 1;
			return netType;
		}

		NetworkInfo gprs_NetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (gprs_NetworkInfo != null && gprs_NetworkInfo.isAvailable() && gprs_NetworkInfo.isConnected()) {

			netType = 2;
		} else {
			netType = 0;
			return netType;
		}

		return netType;
	}

	/** 得到渠道号*/
	public static int getChannelId(Context context) {
		// The cast expects CHANNEL to be declared as an integer value in the manifest.
		return (Integer) (readKey(context, "CHANNEL"));
	}

	/** 判断是否是cmwap上网方式*/
	public static Boolean isCmwap(Context context) {
		Boolean isCmwap = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
			if (manager != null) {
				NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
				// True only for an active mobile network whose extra info is exactly "cmwap".
				// Wi-Fi or any other mobile APN gives false.
				if (mNetworkInfo != null
						&& mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE
						&& mNetworkInfo.getExtraInfo() != null
						&& mNetworkInfo.getExtraInfo().equals("cmwap")) {
					isCmwap = true;
				}
			}
		} catch (Exception e) {
			// Any exception during the lookup yields false instead of propagating.
			isCmwap = false;
		}
		return isCmwap;
	}

	/** 读取manifast中对应的metadata*/
	private static Object readKey(Context context, String key) {
		Object msg = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns the value in whatever type the manifest entry was parsed as. A failed
			// package lookup leaves null.
			msg = applicationInfo.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return msg;
	}

}
