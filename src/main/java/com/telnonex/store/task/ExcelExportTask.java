/*
 * Exports bill data to an .xls file in a pandian folder under external storage. doInBackground
 * creates the folder and names the file from a millisecond timestamp plus the shop's unit code
 * from shared preferences. It writes the header row, then the rows from DBService.getBillData,
 * through ExcelUtils, and asks the media scanner to index the file. onPostExecute shows a toast
 * with the outcome.
 */
package com.telnonex.store.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.telnonex.excel.ExcelUtils;
import com.telnonex.store.service.DBService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExcelExportTask extends AsyncTask<String, Integer, Map<String, Object>>{
	private ProgressDialog pdialog;
	private Context context;
	private Map<String, Object> map;
	/**
	 * Header row passed to initExcel: product code, then quantity.
	 */
	private String[] title={"商品代码","数量"}; 
	private File file;
	
	public ExcelExportTask(Context context){
		this.context=context;
	}
	@Override
	protected Map<String, Object> doInBackground(String... params) {
		map = new HashMap<String, Object>();

		DBService us = new DBService(context);
		try {
			file = new File(getSDPath()+"/pandian");
			makeDir(file);
			Date dt=new Date(); 
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");   
			String unit_code=context.getApplicationContext().getSharedPreferences("shop_info", Context.MODE_PRIVATE).getString("unit_code", null);
			// The pattern yields 17 digits, so with unit_code U1 the name is those digits followed
			// by (U1).xls; if the preference is missing, concatenation inserts (null).
			String fileName=formatter.format(dt)+"("+unit_code+")" + ".xls" ;
		    ExcelUtils.initExcel(file.toString()+"/"+fileName, title);
		    // The path is rebuilt from getSDPath instead of reusing file, so both calls must
		    // resolve to the same directory.
		    ExcelUtils.writeObjListToExcel(us.getBillData(), getSDPath()+"/pandian/"+fileName, context);
		    
		    // With null MIME types and a null callback, the scanner infers the type and reports
		    // nothing back.
		    MediaScannerConnection.scanFile(context,
		        new String[]{file.getAbsolutePath()+"/"+fileName},
		        null,
		        null);
		    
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
			Toast.makeText(context, "数据导出成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "数据导出失败,原因：" + map.get("message"),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onPreExecute() {
		pdialog = ProgressDialog.show(context, "", "数据导出中,请稍后...", true);

	}
	/**
	 * Returns the external storage root when its state is MEDIA_MOUNTED; otherwise sdDir stays
	 * null and toString throws, which doInBackground catches and reports as a failed export.
	 */
	public String getSDPath(){ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState()   
		.equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if(sdCardExist)  
		{                               
			sdDir = Environment.getExternalStorageDirectory();//获取跟目录 
		} 
		String dir=sdDir.toString();
		return dir;        
		 
	}
	/**
	 * Creates missing ancestors first, from the outermost down, then the directory itself; mkdir's
	 * result is ignored, so a folder that already exists does not count as an error.
	 */
	public static void makeDir(File dir) {  
	    if (!dir.getParentFile().exists()) {  
			makeDir(dir.getParentFile());  
		}  
		dir.mkdir();  
    } 

}
