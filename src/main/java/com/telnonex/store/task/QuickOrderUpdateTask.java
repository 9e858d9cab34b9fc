/*
 * Updates a quick-order line's quantity in the background and gives audible and visual feedback.
 * doInBackground calls DBService.updateQuickOrderQty with two integer parameters. On success it
 * sends the handler a summary string of total quantity and total value. onPostExecute dismisses
 * the dialog and releases the player created in the background. It then plays the success sound or
 * the alarm and shows a toast with the result.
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
import com.telnonex.store.adapter.QuickOrderListViewAdapter;
import com.telnonex.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class QuickOrderUpdateTask extends AsyncTask<Integer, Integer, Map<String, Object>> {
	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;
	private QuickOrderListViewAdapter quickOrderListViewAdapter;
	private Handler mHandler;
	private Integer type;
	private ListView listView;
	private MediaPlayer mPlayer;
	
	public QuickOrderUpdateTask(Context context,QuickOrderListViewAdapter quickOrderListViewAdapter,Handler mHandler,ListView listView,
			Integer type){
		this.context=context;
		this.quickOrderListViewAdapter=quickOrderListViewAdapter;
		this.mHandler=mHandler;
		this.type=type;
		this.listView=listView;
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
		map.put("type", type);
		try
		{
			us.updateQuickOrderQty(params[0],params[1]);
			map.put("bool", true);
			Message msg = mHandler.obtainMessage();
            // Both totals are read after the update; with a quantity of 5 and a value of 12.5, for
            // example, the text is 总数量:5, then a space and a line break, then 总金额:12.5.
            msg.obj ="总数量:"+us.getCountQuickOrder()+" \n总金额:"+us.getValQuickOrder();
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
		// The background player is released before the field is reassigned below, so only one
		// player instance is held at a time.
		mPlayer.release();
		if ((Boolean) map.get("bool")) {
			mPlayer = MediaPlayer.create(context, R.raw.success);
			// The listener releases this player once it finishes playing, because no later
			// callback in this class does.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		          public void onCompletion(MediaPlayer mp) {
		               mp.release();
		          }
		     });
			mPlayer.start();
			Toast.makeText(context, "数量更新成功", Toast.LENGTH_SHORT).show();
		} else {
			// On failure the alarm sound is played before the toast shows the exception text.
			mPlayer = MediaPlayer.create(context, R.raw.alarm);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		          public void onCompletion(MediaPlayer mp) {
		               mp.release();
		          }
		     });
			mPlayer.start();
			Toast.makeText(context, "数量更新失败,原因：" + map.get("message"),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数量更新中,请稍后...", true);
	}

}
