/*
 * Lists the counting differences of one box, identified by cn, that were recorded in
 * BoxChaxunActivity. The layout is picked by jiage_type, then a background thread reads the
 * difference rows from the local database. A handler then fills the list and a header showing the
 * difference count and, for priced boxes, the difference amount. The return button and the back
 * key both reopen BoxChaxunActivity with cn and jiage_type so it can reload the same box.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.store.R;
import com.telnonex.store.adapter.BoxDifferListViewAdapter;
import com.telnonex.store.entity.Box;
import com.telnonex.store.service.DBService;

import java.util.List;

public class BoxDifferActivity extends Activity{
	public String cn;
	private String jiage_type;
	List<Box> recordList;
	ListView listView;
	BoxDifferListViewAdapter listAdapter;
	ProgressDialog progressDialog;
	Button refreshButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		cn = bundle.getString("cn");
		jiage_type = bundle.getString("jiage_type");
		switch (jiage_type) {
		case "0":
			setContentView(R.layout.activity_boxdiffer_youjia);
			break;
		case "1":
			setContentView(R.layout.activity_boxdiffer);
			break;
		}
		loadDefaultData(cn, jiage_type);//将查询出来的清点差异记录显示在列表中
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("清点差异");
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BoxDifferActivity.this, BoxChaxunActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cn",cn);
				bundle.putString("jiage_type", jiage_type);
				intent.putExtras(bundle);
				startActivity(intent);
				BoxDifferActivity.this.finish();
			}
		});
	}

	/**
	 * Exceptions are only printed. The empty message is always sent, so the progress dialog is
	 * always dismissed, and recordList may then still be null.
	 */
	public class QueryDefaultThread extends Thread {
		Handler handler;
		String code;

		public QueryDefaultThread(Handler h, String c) {
			this.handler = h;
			this.code = c;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			try {
				DBService us = new DBService(BoxDifferActivity.this);
				recordList= us.listBoxsDiffer(this.code,"prod_code");
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Like the return button, this passes cn and jiage_type back, because BoxChaxunActivity reads
	 * both from its extras.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(BoxDifferActivity.this, BoxChaxunActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("jiage_type", jiage_type);
			bundle.putString("cn", cn);
			intent.putExtras(bundle);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 第一次加载页面时,读取数据库,加载清点差异记录
	 * 
	 */
	public void loadDefaultData(String cn,String jiage_type) {
		listView = ((ListView) findViewById(R.id.recordListtView));
		// The adapter is created before any rows exist; the handler supplies them through
		// setDataList.
		this.listAdapter = new BoxDifferListViewAdapter(this, recordList,jiage_type);
		this.listView.setAdapter(this.listAdapter);
		progressDialog = ProgressDialog.show(this, "提示", "正在查询,请稍后...", true, false);
		new QueryDefaultThread(queryDefaultHandler,cn).start();
	}
	Handler queryDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			// Runs on the main thread once the thread's message arrives; a null or empty result
			// clears the header and hides it.
			if (recordList != null && !recordList.isEmpty()) {
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				String headMessage = "差异数:" + listAdapter.getDifferSum();
				 if(jiage_type.equals("0")){
					 headMessage  = headMessage+ "差异额："+ listAdapter.getDifferSumVal();
				 }
				((TextView) findViewById(R.id.icon_count)).setText(headMessage);
				findViewById(R.id.icon_count).setVisibility(View.VISIBLE);
				progressDialog.dismiss();
			} else {
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.icon_count)).setText("");
				findViewById(R.id.icon_count).setVisibility(View.INVISIBLE);
				progressDialog.dismiss();
			}
		}
	};
}
