/*
 * Lets a user record a defective item. On opening it shows a progress dialog and loads feedback
 * points on PointThread; pointHandler then puts the point names into the spinner on the main
 * thread. Submitting checks the barcode, takes the chosen point's ID, the remarks and the picture
 * address, and sends them with the shop's unit_code on SaveThread. saveHandler shows the server's
 * text and returns to FeedbackActivity on success. Both loads share the single progressDialog
 * field, and each handler dismisses whichever dialog is current.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.util.FunctionUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 残次品反馈新增: barcode, feedback point, remarks and picture address, saved on the server.
 */
public class FeedbackAddActivity extends Activity {
	/**
	 * Written by PointThread and read by pointHandler and the submit listener. It stays null if
	 * loading failed, so a submit then sends an empty point ID.
	 */
	List<Map<String, Object>> pointList;
	Spinner spinner;
	private EditText ed_erweima;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_add);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("残次品反馈新增");
		ed_erweima = (EditText) findViewById(R.id.erweima);
		spinner = (Spinner) findViewById(R.id.spinner);

		findViewById(R.id.scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 0. onActivityResult checks only the result code, not this number.
				startActivityForResult(new Intent(FeedbackAddActivity.this, CaptureActivity.class), 0);
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String barcode = ed_erweima.getText().toString().trim();
				// The text is trimmed first, so a barcode of only spaces counts as empty.
				if (barcode.length() <= 0) {
					Toast.makeText(FeedbackAddActivity.this, "条码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					int position = spinner.getSelectedItemPosition();
					// Spinner positions match pointList indexes because pointHandler builds the
					// names in list order, so position 1 picks the second map's ID. The position
					// is -1 when nothing is selected.
					String point_id = (pointList == null || position < 0) ? "" : pointList.get(position).get("ID").toString();
					String remarks = ((EditText) findViewById(R.id.remarks)).getText().toString();
					String img = ((EditText) findViewById(R.id.imageurl)).getText().toString();
					// The thread starts before the dialog is assigned, but saveHandler runs on the
					// main thread only after this click handler returns. It therefore dismisses
					// this dialog, not the loading one.
					new SaveThread(barcode, img, remarks, point_id).start();
					progressDialog = ProgressDialog.show(FeedbackAddActivity.this, "提示", "正在提交,请稍后...", true, false);
				}
			}
		});

		progressDialog = ProgressDialog.show(this, "提示", "正在下载数据,请稍后...", true, false);
		new PointThread().start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The scanner returns the decoded text in the "result" extra. A cancelled scan leaves
			// the field unchanged.
			ed_erweima.setText(data.getExtras().getString("result"));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held key acts, so back() does not run repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back() {
		// Starts FeedbackActivity anew rather than just finishing, so the list loads its records
		// again, including one just saved.
		startActivity(new Intent(this, FeedbackActivity.class));
		finish();
	}

	// 反馈点加载完成,填充下拉框
	Handler pointHandler = new Handler() {
		// Created without a Looper argument, so it binds to the thread that builds the activity.
		// That is the main thread, where touching the views is allowed.
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for both outcomes. On -1, msg.obj carries the error text from
			// FunctionUtil.handleMessage.
			progressDialog.dismiss();
			if (msg.what == 1) {
				List<String> names = new ArrayList<String>();
				for (Map<String, Object> point : pointList) {
					names.add(point.get("NAME").toString());
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(FeedbackAddActivity.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(adapter);
			} else {
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 1 saved, 0 refused by the server, -1 an exception; the text is in obj.
	Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			// Only what 1 leaves the screen. On 0 or -1 the form stays filled so the user can
			// retry.
			if (msg.what == 1) {
				back();
			}
		}
	};

	public class PointThread extends Thread {
		@Override
		public void run() {
			Message message = pointHandler.obtainMessage();
			try {
				// The network call runs off the main thread. The list is stored in the field
				// before the message is sent, so the handler sees it.
				pointList = API.findPointList();
				message.what = 1;
			} catch (Exception e) {
				message.obj = FunctionUtil.handleMessage(e);
				message.what = -1;
			}
			message.sendToTarget();
		}
	}

	public class SaveThread extends Thread {
		String barcode, img, remarks, point_id;

		SaveThread(String barcode, String img, String remarks, String point_id) {
			this.barcode = barcode;
			this.img = img;
			this.remarks = remarks;
			this.point_id = point_id;
		}

		@Override
		public void run() {
			Message message = saveHandler.obtainMessage();
			try {
				// unit_code comes from the shop_info preferences written at login. An empty string
				// is sent if it is missing.
				SharedPreferences settings = getSharedPreferences("shop_info", MODE_PRIVATE);
				String unit_code = settings.getString("unit_code", "");
				Map<String, String> map = API.feedbackSave(barcode, img, remarks, unit_code, point_id);
				// Comparing from the literal side gives 0, not an exception, when "bool" is
				// absent. A missing "message" does throw and ends in the -1 branch.
				message.what = "true".equals(map.get("bool")) ? 1 : 0;
				message.obj = map.get("message").toString();
			} catch (Exception e) {
				message.obj = FunctionUtil.handleMessage(e);
				message.what = -1;
			}
			message.sendToTarget();
		}
	}
}
