/*
 * Static helpers that read the running app's version name and code from the package manager, and
 * map an exception message to a fixed user-facing string.
 */
package com.telnonex.store.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FunctionUtil {

	/**
	 * If the lookup throws, the exception is logged and an empty map is returned, so callers must
	 * handle missing keys.
	 */
	public static Map<String, Object> getAppVersionName(Context context) {
		Map<String, Object> appInfo = new HashMap<String, Object>();
		try {
			PackageManager packageManager= context.getPackageManager();
			PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
			
			appInfo.put("versionName", info.versionName);
			appInfo.put("versionCode", info.versionCode);
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return appInfo;
	}

	/**
	 * 处理异常返回
	 */
	public static String handleMessage(Exception e) {
		String str = "";
		// A null or empty message counts as a timeout; uppercasing makes the "NO ADDRESS" match
		// case-insensitive, so "no address" also matches.
		if (e.getMessage() == null || e.getMessage().equals("")) {
			str = "连接超时!";
		} else {
			String tmp = e.getMessage().toUpperCase();
			if (tmp.contains("NO ADDRESS"))
				str = "无法连接服务器，请检查网络!";
			else
				str = "返回信息错误,请联系管理员!";

		}
		return str;
	}

}
