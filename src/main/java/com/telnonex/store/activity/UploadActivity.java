/*
 * Shows an upload screen that sends the locally collected stock counts for one warehouse code to
 * the server. The button handler checks the typed code against the `unit_code` stored in the
 * `shop_info` preferences and checks that the collected list is not empty. If both pass, it shows
 * a progress dialog and starts `UploadThread`. The thread builds a JSON payload, posts it through
 * `API.uploadCaiji` and always sends one `Message` to `UploadHandler`. The handler runs on the UI
 * thread, dismisses the dialog, clears the input and plays a sound, then shows a toast on success
 * or a warning dialog otherwise.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;
import com.telnonex.store.task.UploadCaijiTask;
import com.telnonex.store.util.FunctionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends Activity {
	/**
	 * Assigned in the button handler just before `UploadThread` starts, so it is set by the time
	 * `UploadHandler` dismisses it.
	 */
	private ProgressDialog progressDialog;
	private EditText edittext;
	private Button  button2;
	/**
	 * Holds the most recently created player; each player releases itself in its completion
	 * listener.
	 */
	private MediaPlayer mPlayer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		button2=(Button)findViewById(R.id.button2);
		edittext=(EditText)findViewById(R.id.editText1);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("数据上传");
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		// The return button and the back key both open `MainActivity` and finish this activity
		// instead of returning to whatever screen launched it.
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(UploadActivity.this, MainActivity.class);
				startActivity(i);
				UploadActivity.this.finish();
			}
		});
		
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String unit_code = edittext.getText().toString().trim();
				// If no code was saved, the default "" can never equal the non-empty trimmed
				// input, so the upload stays blocked.
				SharedPreferences sharedPreferences = getSharedPreferences("shop_info", Context.MODE_PRIVATE);
				String user_code = sharedPreferences.getString("unit_code", "");
				if (unit_code == null || unit_code.length() <= 0) {
					Toast.makeText(UploadActivity.this, "仓库编号不能为空",Toast.LENGTH_SHORT).show();
				}else {
					if (!user_code.equals(unit_code)) {
						Toast.makeText(UploadActivity.this, "登录的账号和仓库编号不一致",Toast.LENGTH_SHORT).show();
					}else {
						DBService dbService = new DBService(UploadActivity.this);
						// Reads the collected rows only to refuse an empty upload before any
						// network work starts; `UploadThread` reads them again itself.
						List<HashMap<String, Object>> stoneList = dbService.listCollects("prod_code asc");
						if (stoneList.size() ==0) {
							Toast.makeText(UploadActivity.this, "上传失败,采集数据为空",Toast.LENGTH_SHORT).show();
						}else {
							// Indeterminate and not cancelable, so the user cannot dismiss it;
							// only `UploadHandler` closes it.
							progressDialog = ProgressDialog.show(UploadActivity.this,"提示","正在查询,请稍后...",true,false);
							new UploadThread(unit_code).start();
						}
					}
				}
			}

		});
	}
	//上传盘点数据
	public void upload_caiji(String unit_code) {
		UploadCaijiTask asyncTask = new UploadCaijiTask(this);
		asyncTask.execute(unit_code);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.upload, menu);
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 means a held-down back key navigates only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(UploadActivity.this,MainActivity.class);
			startActivity(intent);
			UploadActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//处理上传结果：清空输入框，播放提示音并显示结果
	Handler UploadHandler = new Handler(){	
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss(); 
			super.handleMessage(msg);
			final EditText edittext = (EditText) findViewById(R.id.editText1);
			edittext.post(new Runnable() {
				@Override
				public void run() {
					edittext.setText("");
				}
			});
			// Only code 1 counts as success; codes 0 and -1 both play the alarm and show `msg.obj`
			// in a dialog.
			switch (msg.what) {
			case 1:
				mPlayer =MediaPlayer.create(UploadActivity.this, R.raw.success);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				mPlayer = MediaPlayer.create(UploadActivity.this, R.raw.alarm);
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();// 注意应当释放
					}
				});
				mPlayer.start();
				AlertDialog.Builder builder = new AlertDialog.Builder(UploadActivity.this); 
				builder.setIcon(R.drawable.ic_launcher);
				// Not cancelable, so the user must press the confirm button, which clears the
				// input again.
				builder.setCancelable(false);
				builder.setTitle("警告"); 
				builder.setMessage(msg.obj.toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final EditText edittext = (EditText) findViewById(R.id.editText1);
						edittext.post(new Runnable() {
							@Override
							public void run() {
								edittext.setText("");
							}
						});
					}
				});
				builder.show();
				break;
			}
		}
	};	

	//上传采集数据 多线程
	public class UploadThread extends Thread{
		String unit_code;
		UploadThread(String a){
			unit_code = a;
		}
		@Override
		public void run() {
			// Obtained before the `try`, so every path, including exceptions, fills and sends this
			// one message.
			Message message = UploadHandler.obtainMessage();	
			try{
				JSONObject result = null;
				List<NameValuePair> pams =new ArrayList<NameValuePair>();
				pams.add(new BasicNameValuePair("unit_code", unit_code));
				DBService us = new DBService(UploadActivity.this);
				//准备json数据
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				// Rows come ordered by `prod_code` ascending. Each row needs `prod_id` and a
				// numeric `qty`; a missing key or non-numeric quantity throws into the outer catch
				// and yields code -1.
				List<HashMap<String, Object>> stoneList = us.listCollects("prod_code asc");
				int length = stoneList.size();
				for(int i = 0 ; i < length; i++){
					HashMap<String,Object> mapp = stoneList.get(i);
					String prod_id = mapp.get("prod_id").toString();
					Integer qty = Integer.parseInt(mapp.get("qty").toString());
					JSONObject stoneObject = new JSONObject();
					try {
						stoneObject.put("prod_id", prod_id);
						stoneObject.put("qty", qty);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Two rows (A1, 3) and (B2, 5) become
					// {"stock":[{"prod_id":"A1","qty":3},{"prod_id":"B2","qty":5}]}.
					array.put(stoneObject);
				}
				try {
					object.put("stock", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request body is URL-encoded form data with two fields, `unit_code` and
				// `json`.
				pams.add(new BasicNameValuePair("json",object.toString()));
				result = API.uploadCaiji(new UrlEncodedFormEntity(pams));
				// `bool` is compared as a string, so only exactly "true" is success. A missing
				// `bool` or `message` key throws and is reported as code -1.
				String bool = result.getString("bool");
				if (bool.equals("true")) {
					message.what = 1;
					message.obj = result.getString("message");
				}else {
					message.what = 0;
					message.obj = result.getString("message");
				}
			}catch (Exception e) {
				// `FunctionUtil.handleMessage` turns the exception into the text the handler
				// displays.
				message.obj = FunctionUtil.handleMessage(e);
				message.what = -1;
			}
			message.sendToTarget();
		}
	}
}
