/*
 * Applies a collected-item quantity update in the background and then reloads the collect list.
 * doInBackground calls DBService.updateCollect with the first two integer parameters. On success
 * it sends the handler a message whose obj is the count from getCountCollect. onPostExecute
 * dismisses the progress dialog, replaces the adapter's items with listCollects ordered by id
 * descending, and shows a toast with the result.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telnonex.store.activity.R;
import com.telnonex.store.adapter.CollectViewAdapter;
import com.telnonex.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class CollectTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;
	private CollectViewAdapter collectViewAdapter;
	private Handler mHandler;
	private MediaPlayer mPlayer;
	
	public CollectTask(Context context,CollectViewAdapter collectViewAdapter,Handler mHandler){
		this.context=context;
		this.collectViewAdapter=collectViewAdapter;
		this.mHandler=mHandler;
	}
	@Override
	protected Map<String, Object> doInBackground(Integer... params) {
		map = new HashMap<String, Object>();
		mPlayer = MediaPlayer.create(context, R.raw.alarm);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	          public void onCompletion(MediaPlayer mp) {
	               mp.release();
	          }
	     });
		DBService us = new DBService(context);
		try
		{
			us.updateCollect(params[0], params[1]);
			map.put("bool", true);
			Message msg = mHandler.obtainMessage();
            // The count is read after the update, so the handler receives the new value; on
            // failure no message is sent.
            msg.obj =us.getCountCollect();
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
		// The list is reloaded even when the update failed, so the view shows whatever the
		// database now holds.
		collectViewAdapter.setListItems(us.listCollects("id desc"));
		collectViewAdapter.notifyDataSetChanged();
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
