/*
 * Replaces the local product table with a fresh download. connecting clears the product data, then
 * requests pages from API.products in ranges of 10000 and saves each page until an empty page
 * comes back, adding each page's size to total. doInBackground turns the outcome into a
 * bool/message map, and onPostExecute shows the total or the error in a toast.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.entity.Product;
import com.telnonex.store.service.DBService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class ProductTask extends
		AsyncTask<String, Integer, Map<String, Object>> {
	
	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;

	public Integer row=0;
	/**
	 * Running count of saved products; it is shown in the success toast.
	 */
	public Integer total=0;

	public ProductTask(Context context) {
		this.context = context;
	}

	@Override
	protected Map<String, Object> doInBackground(String... params) {
		map = new HashMap<String, Object>();
		
		// On success the map is returned early; each of the three caught exception types falls
		// through to the code below, which sets bool to false.
		try{
			connecting();
			map.put("bool", true);
			return map;
		}catch(ClientProtocolException e){
			map.put("message", e.getMessage());
		}catch(IOException e){
			map.put("message", e.getMessage());
		}catch(JSONException e){
			map.put("message", e.getMessage());
		}
		map.put("bool", false);
		return map;
	}

	@Override
	protected void onPostExecute(Map<String, Object> result) {
		pdialog.dismiss();

		if ((Boolean) result.get("bool")) {
			Toast.makeText(context, "数据下载成功,"+total, Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(context, "数据下载失败," + result.get("message"),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数据下载中,请稍后...", true);

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		
	}
	/**
	 * Reads line by line and adds "\n" after each line, so non-empty output always ends with a
	 * newline. A null or empty encoding means UTF-8. Returns null when reading fails.
	 */
	public static String convertInputStreamToString(InputStream in,
			String encode) {
		String str = "";
		try {
			if (encode == null || encode.isEmpty())
				encode = "utf-8";
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,
					encode));
			StringBuffer sb = new StringBuffer();
			while ((str = reader.readLine()) != null) {
				sb.append(str).append("\n");
			}
			return sb.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public void connecting() throws ClientProtocolException,IOException,JSONException
	{
		
		DBService us = new DBService(context);
		
		// Clearing happens before the first request, so a download that fails partway leaves only
		// the pages saved before the failure.
		us.clear("product");
		
		// Both bounds advance together: 1–10000, then 10001–20000, and so on; the loop stops only
		// when a page comes back empty.
		int start=1;
		int end=10000;
		while (true)
		{
			List<Product> ps = API.products(start,end);
			if(ps.size()==0)
			{
				break;
			}
			us.psSave(ps);
			// Counted after psSave returns, so a page whose save throws is not added.
			total+=ps.size();
			
			start+=10000;
			end+=10000;
		}		
	}
}
