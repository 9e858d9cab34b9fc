/*
 * Lets the user pick a date, then loads the box-difference records for that date on a worker
 * thread and shows them in a list, with a total quantity above it. Picking a date rebuilds the
 * list adapter, opens a progress dialog, builds the date string with findYmd and starts
 * QueryThread. That thread stores its result in the shared recordList field and signals
 * queryHandler, which runs on the main thread, fills the adapter and closes the dialog. The chosen
 * year, month and day are kept in fields so the picker reopens on the last chosen date.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.adapter.BoxDifferListViewAdapter;
import com.telnonex.store.entity.Box;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.MyDatePickDialog;

import java.util.Calendar;
import java.util.List;

/**
 * 装箱差异查询
 */
public class BoxDifferCxActivity extends Activity {
	Button refreshButton;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;
	private String date_chaxun;
	List<Box> recordList;
	ListView listView;
	BoxDifferListViewAdapter listAdapter;
	ProgressDialog progressDialog;

	// 创建android主线程的handler变量
	Handler queryHandler = new Handler() {
		// The message content is ignored; the result is read from recordList, which QueryThread
		// filled. Both branches give the list to the adapter and dismiss the progress dialog. The
		// empty branch also covers a null list, and it hides the header with INVISIBLE, which
		// keeps its space in the layout.
		public void handleMessage(Message msg) {
			if (recordList != null && !recordList.isEmpty()) {
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				DBService us = new DBService(BoxDifferCxActivity.this);
				// The total is queried on the main thread for date_chaxun, the same date string
				// the list query used.
				String headMessage = "总数量:"
						+ us.getBoxSumQtyByDate(date_chaxun);
				((TextView) findViewById(R.id.icon_count))
						.setText(headMessage);
				findViewById(R.id.icon_count)
						.setVisibility(View.VISIBLE);
				progressDialog.dismiss();
			} else {
				((TextView) findViewById(R.id.icon_count)).setText("");
				findViewById(R.id.icon_count)
						.setVisibility(View.INVISIBLE);
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				Toast.makeText(BoxDifferCxActivity.this, "查询日期无数据",
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxdiffer_cx);
		Button dateBtn = (Button) findViewById(R.id.btn1);

		dateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 取日历数据,因为要让日历显示为当前时间
				Calendar c = Calendar.getInstance();
				new MyDatePickDialog(BoxDifferCxActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								TextView show = ((TextView) findViewById(R.id.txt1));
								show.setText(year + "年" + (monthOfYear + 1)
										+ "月" + dayOfMonth + "日");
								// 更新全部变量
								BoxDifferCxActivity.this.year = year;
								BoxDifferCxActivity.this.monthOfYear = monthOfYear;
								BoxDifferCxActivity.this.dayOfMonth = dayOfMonth;

								show.setTextColor(Color.RED);
								// The adapter is rebuilt on every pick with whatever recordList
								// holds from the last query; the handler swaps in the new result
								// when the query ends.
								listView = (ListView) findViewById(R.id.recordListtView);
								listAdapter = new BoxDifferListViewAdapter(
										BoxDifferCxActivity.this, recordList, "1");
								listView.setAdapter(listAdapter);

								// The last argument makes the dialog non-cancelable, so it stays
								// up until queryHandler dismisses it.
								progressDialog = ProgressDialog.show(
										BoxDifferCxActivity.this, "提示",
										"正在查询,请稍后...", true, false);
								// The field must be set before the thread starts, because
								// queryHandler reads it again to fetch the total.
								date_chaxun = findYmd(year, monthOfYear,
										dayOfMonth);
								new QueryThread(queryHandler, date_chaxun)
										.start();
							}
						},
						// 未选过日期时显示当前时间
						TextUtils.isEmpty(((TextView) findViewById(R.id.txt1))
								.getText()) ? c.get(Calendar.YEAR) : year,
						/**
						 * 月份的范围是从0-11算的
						 */
						TextUtils.isEmpty(((TextView) findViewById(R.id.txt1))
								.getText()) ? c.get(Calendar.MONTH)
								: monthOfYear,
						TextUtils.isEmpty(((TextView) findViewById(R.id.txt1))
								.getText()) ? c.get(Calendar.DAY_OF_MONTH)
								: dayOfMonth).show();
			}
		});

		((TextView) findViewById(R.id.TITLE_TEXT)).setText("装箱差异查询");
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(BoxDifferCxActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, and auto-repeats are ignored; the screen returns
		// to MainActivity in the same way as the return button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 拼接年月日
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public String findYmd(int year, int month, int day) {
		// The month arrives 0-based. Month and day are zero-padded to match the yyyy-MM-dd that
		// BoxSave stores in date_chaxun. For example, month 8 and day 3 give "<year>-09-03".
		month = month + 1;
		String monRet = month < 10 ? "0" + month : "" + month;
		String dayRet = day < 10 ? "0" + day : "" + day;
		String strDate = "" + year + "-" + monRet + "-" + dayRet;
		return strDate;
	}

	/**
	 * Keeps its own copy of the date, which shadows the outer field, and writes its result to the
	 * outer recordList.
	 */
	public class QueryThread extends Thread {
		Handler handler;
		String date_chaxun;

		public QueryThread(Handler h, String c) {
			this.handler = h;
			this.date_chaxun = c;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			try {
				DBService us = new DBService(BoxDifferCxActivity.this);
				// If this throws, the trace is printed and recordList keeps its earlier value, but
				// the message below is still sent, so the dialog closes.
				recordList = us.listBoxsDifferByDate(date_chaxun,"prod_code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 让UI主线程执行更新界面的操作
			handler.sendEmptyMessage(0);
		}
	}
}
