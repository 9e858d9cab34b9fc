/*
 * Runs a box quantity update off the UI thread and then refreshes a box list. onPreExecute shows a
 * blocking progress dialog. doInBackground passes two integers to DBService.updateBoxQingdian and
 * signals the handler on success. onPostExecute dismisses the dialog, reloads the adapter in the
 * order chosen by type, and shows a toast with the outcome carried in the result map.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.telnonex.store.activity.R;
import com.telnonex.store.adapter.BoxChaxunListViewAdapter;
import com.telnonex.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class BoxQingdianTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
	private ProgressDialog pdialog;
	private Context context;
	/**
	 * Result handed to onPostExecute: "type" is always set, "bool" records success, and on failure
	 * "message" holds the exception text.
	 */
	private Map<String, Object> map;
	private BoxChaxunListViewAdapter boxChaxunListViewAdapter;
	private Handler mHandler;
	/**
	 * 0 reloads in product-code order; any other value reloads newest-timestamp-first and scrolls
	 * to the top.
	 */
	private Integer type;
	private String cn;
	private ListView listView;
	private int position;
	private MediaPlayer mPlayer;
	
	public BoxQingdianTask(Context context,BoxChaxunListViewAdapter boxChaxunListViewAdapter,Handler mHandler,ListView listView,
			Integer type,String cn,int position){
		this.context=context;
		this.boxChaxunListViewAdapter=boxChaxunListViewAdapter;
		this.mHandler=mHandler;
		this.type=type;
		this.cn=cn;
		this.listView=listView;
		this.position=position;
	}
	@Override
	protected Map<String, Object> doInBackground(Integer... params) {
		map = new HashMap<String, Object>();
		// Created on the worker thread and released in onPostExecute.
		mPlayer = MediaPlayer.create(context, R.raw.alarm);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	          public void onCompletion(MediaPlayer mp) {
	               mp.release();
	          }
	     });
		DBService us = new DBService(context);
		map.put("type", type);
		try
		{
			us.updateBoxQingdian(params[0],params[1]);
			map.put("bool", true);
			// Sent only after the update succeeds, with no obj attached, so the message itself is
			// the signal.
			Message msg = mHandler.obtainMessage();
            mHandler.sendMessage(msg);
		}
		catch(Exception e)
		{
			map.put("bool", false);
			map.put("message", e.getMessage());
		}
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		pdialog.dismiss();
		mPlayer.release();
		DBService us = new DBService(context);
		// type was stored as an Integer, so toString gives "0" for type 0; type 1, for example,
		// takes the else branch.
		if(map.get("type").toString().equals("0")){
			boxChaxunListViewAdapter.setDataList(us.listBoxs(cn, "prod_code"));
		}else{
			boxChaxunListViewAdapter.setDataList(us.listBoxs(cn, "TimeStamp DESC,prod_code"));
			listView.setSelection(0);
		}
		boxChaxunListViewAdapter.notifyDataSetChanged();
		// The cast works because doInBackground puts "bool" on both the success and the failure
		// path.
		if ((Boolean) map.get("bool")) {
			Toast.makeText(context, "数量更新成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "数量更新失败,原因：" + map.get("message"),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数量更新中,请稍后...", true);
	}

}
