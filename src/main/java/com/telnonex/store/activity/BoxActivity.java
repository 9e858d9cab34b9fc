/*
 * Looks up a box number that is scanned or typed into a text field and, if the box belongs to the
 * current shop, opens BoxChaxunActivity with the box number and a price type. The scan button
 * starts CaptureActivity, whose result is written into the field followed by a synthetic Enter
 * press, so scanned and typed input both reach the key listener. The listener resolves the box
 * number, skips a repeat of the last queried number, starts BoxThread and shows a progress dialog.
 * BoxThread runs the API lookups off the UI thread and sends a Message to boxHandler, which
 * dismisses the dialog, clears the field, and then either navigates or plays an alarm and shows
 * the error. The fields cn, old_cn and jiage_type are shared by the listener, the thread and the
 * handler.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telnonex.store.R;
import com.telnonex.store.api.API;
import com.telnonex.store.util.AES;
import com.telnonex.store.util.FunctionUtil;
import com.zxing.activity.CaptureActivity;

import java.util.Map;

public class BoxActivity extends Activity {
	public String code;    //输入框中拿到的字符串
	private MediaPlayer mPlayer;
	/**
	 * Input equal to this value is ignored. It is reset to "" on failure so the same box can be
	 * queried again.
	 */
	private String old_cn = "";  //上一次查询的箱号
	/**
	 * Written by BoxThread before it sends the success message, and read by boxHandler when it
	 * builds the Intent.
	 */
	private String jiage_type;
	private EditText ed_erweima;
	/**
	 * Kept after the query so the success branch can pass it to the next screen.
	 */
	private String cn;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box);

		TextView tv_title = (TextView) findViewById(R.id.TITLE_TEXT);
		tv_title.setText("恋人装箱查询");

		ed_erweima = (EditText) findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);

		ImageButton but = (ImageButton) findViewById(R.id.scan);
		but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent openCameraIntent = new Intent(BoxActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});

		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(BoxActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			// CaptureActivity returns the decoded text under the key "result".
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			ed_erweima.setText(result);
			// The down and up Enter events run the onKey listener, which acts only on ACTION_DOWN,
			// so camera scans are queried the same way as a hardware scanner whose code ends with
			// Enter.
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键
			// Only the first press of a held Back key navigates. Repeated events fall through to
			// the default handling.
			if (event.getRepeatCount() == 0) {
				Intent intent = new Intent();
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
				return true;
			}
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 输入框的按键监听，扫描二维码得到字符串后会自动按回车键“enter”触发查询
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 只在回车键按下(ACTION_DOWN)时执行查询
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && keyCode == KeyEvent.KEYCODE_ENTER) {// 条形码的结尾符是回车键,这点非常重要
				final EditText ed = (EditText) findViewById(R.id.erweima);
				code = ed.getText().toString(); //获取 到后  是 加密的二维码信息		
				// When decryption returns null, the raw text is used as the box number, so
				// unencrypted box numbers also work.
				cn = AES.decrypt(code);
				if (cn == null) {

					cn = code;
				}
				if (cn != null) {
					// Scanning the same box twice in a row starts only one query. After a failed
					// query old_cn is cleared, so a second scan queries again.
					if ((!old_cn.equals(cn))) {
						old_cn = cn;
						new BoxThread(boxHandler, cn).start();
						progressDialog = ProgressDialog.show(BoxActivity.this, "查询", "正在查询,请稍后...", true, false);

					}
				} else {

					// The player releases itself when the alarm finishes playing.
					mPlayer = MediaPlayer.create(BoxActivity.this, R.raw.alarm);
					mPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

					mPlayer.start();
					Builder builder = new Builder(BoxActivity.this);
					builder.setIcon(R.drawable.ic_launcher);
					builder.setCancelable(false);
					builder.setTitle("警告");
					builder.setMessage(code + "不是有效的加密字符串");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing is posted to the field's queue so it runs after the
							// dialog's click handling has finished.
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
				// Returning true consumes the Enter key, so the EditText does not receive it as
				// input.
				return true;
			}
			return false;
		}
	};


	Handler boxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message from BoxThread follows the progress dialog shown in onKey.
			progressDialog.dismiss();
			super.handleMessage(msg);
			final EditText ed = (EditText) findViewById(R.id.erweima);
			ed.post(new Runnable() {
				@Override
				public void run() {
					ed.requestFocus();
					ed.setText("");
				}
			});

			// what is 1 on success, 0 when the box is missing or belongs to another shop, and -1
			// when a lookup throws. Every value other than 1 goes to default.
			switch (msg.what) {
			case 1: // 成功,进入恋人装箱查询页面
				Intent intent = new Intent();
				intent.setClass(BoxActivity.this, BoxChaxunActivity.class);
				// 要传 cn 和 jiage_type
				Bundle bundle = new Bundle();
				bundle.putString("jiage_type", jiage_type); 
				bundle.putString("cn", cn);
				intent.putExtras(bundle);

				startActivity(intent);
				finish();
				break;
			default:// 失败
				mPlayer = MediaPlayer.create(BoxActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				old_cn = "";
				Builder builder = new Builder(BoxActivity.this);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setCancelable(false);
				builder.setTitle("警告");

				// obj holds the error text that BoxThread built for this failure.
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final EditText ed = (EditText) findViewById(R.id.erweima);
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
				break;
			}
		}
	};

	/**
	 * Runs two API lookups off the UI thread and reports the outcome through the activity's
	 * boxHandler.
	 */
	public class BoxThread extends Thread {
		String xianghao;
		public BoxThread(Handler handler, String xianghao) {
			this.xianghao = xianghao;
		}

		public void run() {
			Message message = boxHandler.obtainMessage();
			try {
				// The current shop's unit_code comes from the "shop_info" preferences and is "" if
				// it was never stored.
				SharedPreferences mainsp = getSharedPreferences("shop_info", MODE_PRIVATE);
				String unit_code = mainsp.getString("unit_code", "");
				Map<String,String>parentBoxMap=API.findSelfBox(xianghao);
				Map<String,String>UnitTypeMap=API.findUnitType(unit_code);
				// An empty map from either lookup is reported as a box that does not exist.
				if(parentBoxMap.isEmpty()||UnitTypeMap.isEmpty()){//错
					message.what = 0;
					message.obj="箱号:"+xianghao+"不存在!";
				}
				else if(parentBoxMap.get("UNIT_CODE").equals(unit_code)){//对
					//UNIT_TYPE 为 1 的门店使用票面价，jiage_type 设为 0
					jiage_type = String.valueOf(parentBoxMap.get("JIAGE_TYPE"));
					String unit_type=UnitTypeMap.get("UNIT_TYPE");
					// For example, a box with JIAGE_TYPE "2" in a shop with UNIT_TYPE "1" gets
					// jiage_type "0", while in a shop with UNIT_TYPE "2" it keeps "2".
					if(("1").equals(unit_type)){
						jiage_type = "0";			
					}
					message.what = 1;
					message.obj="";
				}else{//错
					message.what = 0;
					message.obj = "箱号:"+xianghao+" 不属于门店 "+unit_code+"!";
				}
			} catch (Exception e) {
				// Any exception becomes what -1, with its text from FunctionUtil.handleMessage,
				// and is shown by the handler's default branch.
				message.obj = FunctionUtil.handleMessage(e);
				message.what = -1;
			}
			// boxHandler was created on the main thread, so the message is handled there and it
			// can update the UI.
			message.sendToTarget();
		}
	}
}
