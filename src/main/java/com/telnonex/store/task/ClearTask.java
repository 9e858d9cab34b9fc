/*
 * Clears data through DBService on a worker thread, passing the first string parameter unchanged
 * to clear, while a progress dialog blocks the UI; onPostExecute dismisses the dialog and shows a
 * success toast or the exception message.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telnonex.store.service.DBService;

import java.util.HashMap;
import java.util.Map;

public class ClearTask extends AsyncTask<String, Integer, Map<String, Object>> {

	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;

	public ClearTask(Context context) {
		this.context = context;
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		// Holds "bool" and, on failure, "message" with the exception text, which may be null.
		map = new HashMap<String, Object>();

		DBService us = new DBService(context);
		try {
			us.clear(params[0]);
			map.put("bool", true);
		} catch (Exception e) {
			map.put("bool", false);
			map.put("message", e.getMessage());
		}

		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Object> map) {
		pdialog.dismiss();

		if ((Boolean) map.get("bool")) {
			Toast.makeText(context, "数据清空成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "数据清空失败,原因：" + map.get("message"),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数据清空中,请稍后...", true);

	}

}
