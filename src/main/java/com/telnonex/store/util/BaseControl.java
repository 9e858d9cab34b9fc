/*
 * Shows a short toast whose text comes from a string resource ID rather than a literal.
 */
package com.telnonex.store.util;

import android.content.Context;
import android.widget.Toast;

public class BaseControl {

	/**
	 * 短时间显示字符串资源
	 */
	public static void doShowShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
