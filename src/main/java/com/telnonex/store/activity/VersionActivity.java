/*
 * Shows the installed version code next to the latest code reported by the server, and lets the
 * user open the download link for a newer build. `VersionThread` fetches a map from `API.version`,
 * stores its values in the three public fields, then signals `versionHandler`, which writes
 * `versionCode` into the new-version text view on the UI thread. The download button and the exit
 * paths (return button and back key) compare the two text views as integers. On exit, a newer
 * version with type "1" leads to `LoginActivity`; every other case leads to `MainActivity`. If the
 * fetch fails or returns null, no message is sent and the new-version text keeps its layout value.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.util.BaseControl;

import java.util.Map;

public class VersionActivity extends Activity{
	/**
	 * Written by `VersionThread` and read by `versionHandler`; the comparisons parse the text view
	 * rather than this field.
	 */
	public String versionCode;//记录版本号
	public String version_type;//记录版本类型 
	/**
	 * Stays null until `VersionThread` has stored the server map.
	 */
	public String url;//下载更新APK的链接
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_version);
		initView(); 
		new VersionThread().start();
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				TextView newVersion = ((TextView) findViewById(R.id.new_version_textview));
				TextView atVersion = ((TextView) findViewById(R.id.at_version_textview));
				// Installed 5 and server 7 with type "1" leads to `LoginActivity`; the same
				// versions with any other type, or equal versions, lead to `MainActivity`.
				if (Integer.parseInt(newVersion.getText().toString()) > Integer.parseInt(atVersion.getText().toString()) && version_type.equals("1")) {//如果检测到新版本 但是强行升级 关闭按钮可以返回到登录界面
					i.setClass(VersionActivity.this, LoginActivity.class);
				}else{
					i.setClass(VersionActivity.this, MainActivity.class);
				}
				startActivity(i);
				VersionActivity.this.finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent i = new Intent();
			TextView newVersion = ((TextView) findViewById(R.id.new_version_textview));
			TextView atVersion = ((TextView) findViewById(R.id.at_version_textview));
			if (Integer.parseInt(newVersion.getText().toString()) > Integer.parseInt(atVersion.getText().toString()) && version_type.equals("1")) {//如果检测到新版本 但是强行升级 关闭按钮可以返回到登录界面
				i.setClass(VersionActivity.this, LoginActivity.class);
			}else{
				i.setClass(VersionActivity.this, MainActivity.class);
			}
			startActivity(i);
			VersionActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}	
	/** 
	 * 获取当前客户端版本信息
	 */
	public String getVersion() {
		// Stays "" if the package lookup throws.
		String version = "";
		try {    
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);   
			// The integer version code becomes decimal text, for example 12 becomes "12", so the
			// comparisons can parse it back with `Integer.parseInt`.
			version = info.versionCode+""; 
		} catch (Exception e) {    
		}
		return version;
	}
	private void initView() {
		//进入界面设置可见性按钮  设置标题
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText(R.string.find_new_version);
		TextView atVersion = (TextView)findViewById(R.id.at_version_textview);	
		String nowVersion = getVersion();//获取当前的版本号
		atVersion.setText(nowVersion);
		
		Button download_buttion  = (Button)findViewById(R.id.downLoadButton);
		download_buttion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				TextView newVersion = ((TextView) findViewById(R.id.new_version_textview));
				TextView atVersion = ((TextView) findViewById(R.id.at_version_textview));
				// Guards `Uri.parse` while `url` is still null because the fetch has not finished.
				Uri urll = url == null ? null : Uri.parse(url);
				// With installed 5 and server 7, this opens the URL in a viewer and shows a
				// downloading toast; with 7 and 7, it only shows the already-latest toast.
				if (Integer.parseInt(newVersion.getText().toString()) > Integer.parseInt(atVersion.getText().toString())) {//提示有新版本
					Intent intent = new Intent(Intent.ACTION_VIEW,urll);
					startActivity(intent);
					BaseControl.doShowShortToast(VersionActivity.this, R.string.downloading);
				}else{//提示当前已经是最新版本
					Toast.makeText(getApplicationContext(), "当前已经是最新版本无需升级", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

	//在更新页面时 检测更新
	public class VersionThread extends Thread {

		@Override
		public void run() {
			Message message = versionHandler.obtainMessage();
			Map<String, String> map = null;
			try {
				map = API.version();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or empty fetch returns without sending, so `versionHandler` never runs.
			if (map == null) {
				return;
			}
			// The server map is read with the upper-case keys `VERSIONCODE`, `TYPE` and `URL`.
			versionCode = map.get("VERSIONCODE").toString();
			version_type = map.get("TYPE").toString();
			url = map.get("URL").toString();

			// The fields are written before sending, so the handler reads them only after they are
			// set; the message carries no data and serves only as a signal.
			message.sendToTarget();
		}
	}

	/**
	 * Created on the main thread during construction, so `setText` runs on the UI thread.
	 */
	Handler versionHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final TextView newVersion = ((TextView) findViewById(R.id.new_version_textview));
			newVersion.setText(versionCode);
		}
	};
}
