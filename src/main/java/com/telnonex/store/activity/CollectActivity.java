/*
 * Records product codes, scanned or typed, into a local collection table and lists them newest
 * first with a total. Pressing Enter in the input box, or the simulated Enter after a camera scan
 * returns, looks the code up as a product. A known product either raises its collect row by one or
 * gets a new row with quantity 1; then a success sound plays, the list and total refresh, and the
 * input clears. An unknown code plays an alarm and shows a warning. Tapping a row opens a dialog
 * that sets its quantity through CollectTask.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.store.adapter.CollectViewAdapter;
import com.telnonex.store.entity.Collect;
import com.telnonex.store.entity.Product;
import com.telnonex.store.service.DBService;
import com.telnonex.store.task.CollectTask;
import com.zxing.activity.CaptureActivity;

import java.util.HashMap;

/**
 * 数据采集界面
 *  
 */
public class CollectActivity extends Activity {
	/**
	 * Created in onCreate and used by every listener here, all of which run on the main thread.
	 */
	private DBService us;
	private CollectViewAdapter collectViewAdapter;
	private ListView listView;
	private EditText inputtext; // 输入条形码
	// 音库
	private MediaPlayer mPlayer;
	private MediaPlayer mPlayer2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		us = new DBService(this);

		// 总数量
		TextView tv = (TextView) findViewById(R.id.total);
		// Set once here, then rewritten after each saved scan and by the handler in update.
		tv.setText("总数量:" + us.getCountCollect());

		// 头部 标题
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("数据采集");

		// 打开扫描界面扫描条形码或二维码
		ImageButton but = (ImageButton) findViewById(R.id.scan);
		but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(CollectActivity.this,
						CaptureActivity.class);
				// Request code 0. onActivityResult checks only the result code, so any successful
				// result is taken as a scan.
				startActivityForResult(openCameraIntent, 0);
			}
		});

		// 返回按钮
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(CollectActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				});

		listView = (ListView) findViewById(R.id.collectView1);
		collectViewAdapter = new CollectViewAdapter(this,
				us.listCollects("timestamp desc"));

		listView.setAdapter(collectViewAdapter);

		// 输入框
		inputtext = (EditText) findViewById(R.id.editText1);

		// 输入框键盘事件监听
		inputtext.setOnKeyListener(onKey);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each list item is a map read by the keys "qty", "prod_code" and "id", so the
				// adapter's items must carry all three.
				final HashMap<String, Object> map = (HashMap<String, Object>) parent
						.getItemAtPosition(position);

				LayoutInflater inflater = getLayoutInflater();
				final View layout = inflater.inflate(R.layout.dialog_collect,
						(ViewGroup) findViewById(R.id.dialog_collect));

				final EditText et = (EditText) layout.findViewById(R.id.qty);
				et.setText(map.get("qty").toString());
				/**
				 * 当view显示时自动获取焦点并选中数量所有数字,以便输入数量
				 */
				et.setSelectAllOnFocus(true);

				new AlertDialog.Builder(CollectActivity.this)
						.setCancelable(false).setTitle(map.get("prod_code").toString())
						.setView(layout)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// An empty or non-numeric quantity is ignored, since parseInt
								// would throw NumberFormatException on it.
								if (et.getText().toString().matches("\\d+"))
									update(Integer.parseInt(map.get("id").toString()), Integer.parseInt(et
												.getText().toString()));
							}
						}).setNegativeButton("取消", null).show();
			}
		});

	}

	/**
	 * 回传扫描后的条码
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 当扫描的回传数据时,输入到输入框
		if (resultCode == RESULT_OK) {
			// The scanned text goes into the input box, and a full Enter down/up pair is sent.
			// onKey acts only on the down event, so a scan follows exactly the same path as typing
			// a code and pressing Enter.
			String result = data.getExtras().getString("result");
			inputtext.setText(result);
			inputtext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_ENTER));
			inputtext.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_ENTER));
		}
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns true only for Enter key-down, which consumes it. Every other key, including
			// Enter key-up, goes on to the EditText.
			boolean result = false;
			// 监听输入框回车事件
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				final EditText ed = (EditText) findViewById(R.id.editText1);
				final String goodsno = ed.getText().toString();
				// Each Enter adds exactly one: an existing row goes from qty to qty + 1, and a new
				// row starts at 1.
				Integer qty = 1;
				synchronized (goodsno) {
					Product p = us.findProduct(goodsno);
					if (p != null) {
						// The collect row is found by the product's prod_code, not by the entered
						// text.
						Collect collect = us.findCollect(p.getProd_code());
						if (collect != null) {
							us.updateCollect(collect.id,
									collect.getQty() + qty);
							TextView tv = (TextView) findViewById(R.id.total);
							tv.setText("总数量:" + us.getCountCollect());
							// 播放声音
							mPlayer2 = MediaPlayer.create(CollectActivity.this,R.raw.success);
							mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							mPlayer2.start();

							collectViewAdapter.setListItems(us
									.listCollects("timestamp desc"));
							collectViewAdapter.notifyDataSetChanged();
							// After 200 ms the input is refocused and cleared, ready for the next
							// code.
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									ed.requestFocus();
									ed.setText("");
								}
							}, 200);

						} else {
							// No row exists yet for this product, so one is created with the
							// product code, quantity 1 and the product id.
							us.saveCollect(p.getProd_code(), qty,p.getProd_id());
							TextView tv = (TextView) findViewById(R.id.total);
							tv.setText("总数量:" + us.getCountCollect());
							// 播放声音
							mPlayer2 = MediaPlayer.create(CollectActivity.this,R.raw.success);
							mPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
								public void onCompletion(MediaPlayer mp) {
									mp.release();
								}
							});
							mPlayer2.start();

							collectViewAdapter.setListItems(us
									.listCollects("timestamp desc"));
							collectViewAdapter.notifyDataSetChanged();
							Handler mHandler = new Handler();
							mHandler.postDelayed(new Runnable() {
								public void run() {
									ed.requestFocus();
									ed.setText("");
								}
							}, 200);
						}
					} else {
						// a.播放声音
						mPlayer = MediaPlayer.create(CollectActivity.this,R.raw.alarm);
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mPlayer.start();
						// b.对话框提示,点确定后清空输入框
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CollectActivity.this);
						builder.setIcon(R.drawable.ic_launcher);
						builder.setCancelable(false);
						builder.setTitle("警告");
						builder.setMessage(goodsno + "不存在数据库中");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Clearing is posted to the input's queue so it runs after
										// the dialog click has been handled.
										ed.post(new Runnable() {
											@Override
											public void run() {
												ed.requestFocus();
												ed.setText("");
											}
										});
									}
								});
						builder.show();
					}
				}
				result = true;
			}

			return result;
		}
	};

	/**
	 * Runs CollectTask with (id, qty). The task gets the list adapter and a handler made on the
	 * main thread, and the handler writes the message object into the total label.
	 */
	public void update(Integer id, Integer qty) {
		Handler handler = new Handler() {
			// 接收消息并显示在文本框
			public void handleMessage(Message msg) {
				TextView tv = (TextView) findViewById(R.id.total);
				tv.setText("总数量:" + msg.obj.toString());
			}
		};
		CollectTask asyncTask = new CollectTask(CollectActivity.this,
				collectViewAdapter, handler);
		asyncTask.execute(id, qty);
	}

	@Override
	/**
	 * 返回按钮，返回主界面
	 * **/
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
