/*
 * Shows the store's defect feedback list fetched from a remote API and lets the user delete
 * entries whose STATUS is "0". loadDefaultData sets up the adapter and a progress dialog, then
 * starts QueryDefaultThread. That thread reads unit_code from the "shop_info" preferences, calls
 * API.findFeedbackList and signals queryDefaultHandler to fill the list. A delete is confirmed in
 * a dialog and run by DeleteThread; saveHandler then shows the returned message and reloads the
 * list. The add, return and back actions each start another activity and finish this one.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.adapter.FeedbackListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.util.FunctionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends Activity {
	
	/**
	 * Written by QueryDefaultThread on a worker thread and read by queryDefaultHandler on the main
	 * thread.
	 */
	List<Map<String, Object>> recordList;
	ListView listView;
	FeedbackListViewAdapter listAdapter;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);

		((TextView) findViewById(R.id.TITLE_TEXT)).setText("残次品反馈列表");

		// 加载远程数据
		loadDefaultData();
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(FeedbackActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		
		Button but_add = (Button) findViewById(R.id.feed_back_add);
		but_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(FeedbackActivity.this, FeedbackAddActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// listView is assigned in loadDefaultData, which must run before this line; otherwise this
		// call throws NullPointerException.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				/***
				 * 未审核 状态为0 的数据才可以删除
				 */
				if (map.get("STATUS").toString().equals("0")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							FeedbackActivity.this);
					builder.setTitle("提示：");
					builder.setMessage("是否删除条码："+"【"+map.get("PROD_CODE").toString()+"】"+"？");
					builder.setCancelable(true);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									// The thread starts before the dialog is assigned. This is
									// still in order, because saveHandler handles the result on
									// the main thread only after this click callback returns.
									new DeleteThread(map.get("ID").toString()).start();
									progressDialog = ProgressDialog.show(
											FeedbackActivity.this, "提示", "正在删除,请稍后...",
											true, false);
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			}
		});

	}
	
	
	// 创建android主线程的handler变量
	Handler queryDefaultHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Always dismisses the dialog. If the query threw, recordList still holds its previous
			// value and the error text is shown.
			progressDialog.dismiss();
			// msg.obj is set only on the error path; a successful load sends an empty message, so
			// no toast appears.
			if (msg.obj != null)
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			listAdapter.setDataList(recordList);
			listAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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

	public void loadDefaultData() {
		listView = (ListView) findViewById(R.id.recordListtView);
		// On a reload the adapter starts with the old recordList (null on the first load) until
		// the fetch finishes.
		listAdapter = new FeedbackListViewAdapter(this, recordList);
		listView.setAdapter(listAdapter);
		// Each load opens a new non-cancelable dialog and stores it in the shared field, which the
		// handlers later dismiss.
		progressDialog = ProgressDialog.show(this, "提示", "正在下载数据,请稍后...",
				true, false);
		new QueryDefaultThread(queryDefaultHandler).start();
	}

	// 创建handler变量
	Handler saveHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			super.handleMessage(msg);
			// Success (1), an API refusal (0) and an exception (-1) are all handled alike: the
			// message is shown and the list reloads.
			switch (msg.what) {
			case 1:
				Toast.makeText(FeedbackActivity.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_LONG).show();

				loadDefaultData();
				break;
			default:
				Toast.makeText(FeedbackActivity.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_LONG).show();

				loadDefaultData();
				break;
			}

		}
	};

	
	
	public class DeleteThread extends Thread {
		String id;
		
		DeleteThread(String id1) {
			id = id1;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			// The message is taken from saveHandler, so sendToTarget delivers it there.
			Message message = saveHandler.obtainMessage();
			// 调用接口删除并获取返回数据
			Map<String, String> map = new HashMap<String, String>();
			try {
				map = API.feedbackDelete(id);

				// The API result is read as a map whose "bool" value is the string "true" on
				// success and whose "message" holds text to show.
				if (map.get("bool").equals("true")) {
					message.what = 1;
					message.obj = map.get("message").toString(); // 消息内容
				} else {
					// 失败
					message.what = 0;
					message.obj = map.get("message").toString();
				}
			} catch (Exception e) {
				// String.valueOf turns a null exception message into the text "null", so msg.obj
				// is never null when the handler calls toString on it.
				message.obj = String.valueOf(e.getMessage());
				message.what = -1;
			}
			message.sendToTarget();
		}
	}
	
	
	public class QueryDefaultThread extends Thread {
		Handler handler;

		public QueryDefaultThread(Handler h) {
			this.handler = h;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			try {
				SharedPreferences settings = getSharedPreferences(
						"shop_info", MODE_PRIVATE);
				// Without a stored unit code, the query runs with an empty string.
				String unit_code = settings.getString("unit_code", "");
				
				// On an exception the stack trace is printed and recordList is left unchanged. The
				// message still goes, with the error text, so the dialog closes and the error shows.
				recordList = API.findFeedbackList(unit_code);
			} catch (Exception e) {
				e.printStackTrace();
				// Sends the error text and returns, so only one message reaches the handler and
				// the dialog is dismissed once.
				handler.sendMessage(handler.obtainMessage(0, FunctionUtil.handleMessage(e)));
				return;
			}
			// 让UI主线程执行更新界面的操作
			handler.sendEmptyMessage(0);
		}
	}
}
