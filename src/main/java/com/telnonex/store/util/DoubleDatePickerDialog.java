/*
 * Shows two DatePickers from date_picker_dialog in one alert dialog. The positive button routes to
 * this class's onClick, which reads both pickers and passes their values to the listener given at
 * construction. The negative button only closes the dialog.
 */
package com.telnonex.store.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.telnonex.store.activity.R;

/**
 * 开始日期和结束日期选择框; OK hands both dates to the listener.
 */
public class DoubleDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final DatePicker mDatePicker_start;
	private final DatePicker mDatePicker_end;
	private final OnDateSetListener mCallBack;

	public interface OnDateSetListener {
		void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
				DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
	}

	/**
	 * Both pickers start at the given date; the callers always show the day (isDayVisible true).
	 */
	public DoubleDatePickerDialog(Context context, int theme, OnDateSetListener callBack, int year, int monthOfYear,
			int dayOfMonth, boolean isDayVisible) {
		super(context, theme);
		mCallBack = callBack;
		setButton(BUTTON_POSITIVE, "确定", this);
		// A null listener means this button just dismisses the dialog and the callback is not
		// called.
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
		View view = LayoutInflater.from(context).inflate(R.layout.date_picker_dialog, null);
		setView(view);
		mDatePicker_start = (DatePicker) view.findViewById(R.id.datePickerStart);
		mDatePicker_end = (DatePicker) view.findViewById(R.id.datePickerEnd);
		// No change listener is attached, so only the OK click reports the dates. Months are
		// 0-based, as DatePicker uses them.
		mDatePicker_start.init(year, monthOfYear, dayOfMonth, null);
		mDatePicker_end.init(year, monthOfYear, dayOfMonth, null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing focus commits a value still being typed into a picker field before its year,
		// month and day are read.
		mDatePicker_start.clearFocus();
		mDatePicker_end.clearFocus();
		// The end date is not checked against the start; the listener receives both dates as
		// picked.
		mCallBack.onDateSet(mDatePicker_start, mDatePicker_start.getYear(), mDatePicker_start.getMonth(),
				mDatePicker_start.getDayOfMonth(), mDatePicker_end, mDatePicker_end.getYear(),
				mDatePicker_end.getMonth(), mDatePicker_end.getDayOfMonth());
	}
}
