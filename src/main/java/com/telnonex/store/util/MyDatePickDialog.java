/*
 * A DatePickerDialog subclass that only forwards its arguments to the platform constructor; months
 * are 0-based.
 */
package com.telnonex.store.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 单日期选择框
 */
public class MyDatePickDialog extends DatePickerDialog {

	public MyDatePickDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
