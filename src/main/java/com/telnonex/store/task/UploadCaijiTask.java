/*
 * Uploads collected stock counts for one unit. doInBackground reads the collect list ordered by
 * product code and builds a JSON object with a "stock" array of prod_id/qty entries. It sends that
 * JSON and the unit code from the first parameter as a URL-encoded form through API.uploadCaiji,
 * then copies the server's bool and message into the result map. onPostExecute shows that message
 * in a toast.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadCaijiTask extends AsyncTask<String, Integer, Map<String, Object>> {
	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;

	public UploadCaijiTask(Context context){
		this.context=context;
	}
	@Override
	protected Map<String, Object> doInBackground(String... params) {
		JSONObject jsonObject;
		
		map = new HashMap<String, Object>();
		
		List<NameValuePair> pams = new ArrayList<NameValuePair>();
		// params[0] must be present; it becomes the unit_code form field.
		pams.add(new BasicNameValuePair("unit_code",params[0]));
		
		DBService us = new DBService(context);
		
		
		JSONArray array=new JSONArray();
		JSONObject object = new JSONObject();
		List<HashMap<String, Object>> stoneList = us.listCollects("prod_code asc");
		int length=stoneList.size();
		for (int i=0;i<length;i++){
			HashMap<String, Object> mapp = stoneList.get(i);
			String prod_id=mapp.get("prod_id").toString();
			// qty is read through its string form and parsed as an int; a stored "3", for example,
			// becomes 3.
			Integer qty=Integer.parseInt(mapp.get("qty").toString());
			
			JSONObject stoneObject=new JSONObject();
			// Each put is wrapped separately, so if one field throws JSONException the error is
			// printed and the other field is still added.
			try {
				stoneObject.put("prod_id", prod_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				stoneObject.put("qty", qty);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(stoneObject);
		}
		try {
			object.put("stock", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The whole payload goes in one form field named json, sent alongside unit_code.
		pams.add(new BasicNameValuePair("json", object.toString()));
		
		try {
			jsonObject = API.uploadCaiji(new UrlEncodedFormEntity(pams));
			// getString requires both keys; a missing key throws JSONException, which the catch
			// below reports as a failure.
			String bool = jsonObject.getString("bool");
			String message = jsonObject.getString("message");

			// parseBoolean returns true only for "true", ignoring case; any other text counts as
			// failure.
			map.put("bool", Boolean.parseBoolean(bool));
			map.put("message", message);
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
            Toast.makeText(context, 
            		map.get("message") == null ? "" : map.get("message").toString(), 
            		Toast.LENGTH_SHORT).show();
		} else {
            // A null message, such as one from an exception with no text, falls back to a
            // network-timeout notice.
            Toast.makeText(context, 
            		map.get("message") == null ? "网络超时异常..." : map.get("message").toString(), 
            		Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数据上传中,请稍后...", true);

	}


}
