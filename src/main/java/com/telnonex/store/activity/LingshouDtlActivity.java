/*
 * Shows a shop's retail detail records for a date range: the shop spinner is filled from the
 * locally stored shop list, and a query runs API.lingshouDtl on a worker thread while a progress
 * dialog blocks the screen. The worker stores its result in the shared recordList field and posts
 * a status code to queryDefaultHandler. On the main thread the handler dismisses the dialog,
 * pushes recordList into the adapter and shows totals or a message. Start date, end date and shop
 * code travel in and out through Intent extras, so LingshouActivity and this screen can hand the
 * same query back and forth.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.adapter.LingshouDtlListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.DoubleDatePickerDialog;
import com.telnonex.store.util.FunctionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LingshouDtlActivity extends Activity  {
	TextView start_date,end_date;
	Button date_btn; 
	Button refreshButton;
	ListView listView;
	Spinner spinner;		
	/**
	 * Code of the chosen shop, the part of a spinner entry before the first hyphen; null until the
	 * incoming bundle or the spinner listener sets it.
	 */
	String select_shop;
	ArrayAdapter<String> arr_adapter;
	ProgressDialog  progressDialog;	
	/**
	 * Written by QueryDefaultThread and read by the handler once the message arrives; null until
	 * the first query returns.
	 */
	List<Map<String,Object>> recordList;
	LingshouDtlListViewAdapter listAdapter;
	List<String> data_list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lingshou_dtl);
        TextView app_title= (TextView)findViewById(R.id.TITLE_TEXT);
        app_title.setText("门店零售明细查询");      
        start_date=(TextView)findViewById(R.id.start_date);
        end_date=(TextView)findViewById(R.id.end_date);
        spinner = (Spinner) findViewById(R.id.spinner);
		data_list = new ArrayList<String>();		
		DBService db=new DBService(this);
		List<HashMap<String,Object>> listShops=db.listShops("shop_name");
		for (int i = 0; i < listShops.size(); i++) {
			HashMap<String, Object> oneShop =listShops.get(i);
			// Each entry reads code-name, for example "A01-East Store", so the code can later be
			// recovered by splitting on the hyphen.
			data_list.add(oneShop.get("shop_code")+"-"+ oneShop.get("shop_name"));
		}

		arr_adapter = new ArrayAdapter<String>(LingshouDtlActivity.this, android.R.layout.simple_spinner_item, data_list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter);
        
        Bundle bundle = LingshouDtlActivity.this.getIntent().getExtras();
        // When started with extras, the previous dates and shop are restored and the query is
        // rerun at once.
        if(bundle!=null){
        	start_date.setText(bundle.getString("start_date"));
        	end_date.setText(bundle.getString("end_date"));
        	for (int i = 0; i < arr_adapter.getCount(); i++) {				
    			   // Compares the incoming code with the code part of each entry; the first match
    			   // is selected and the loop stops.
    			   if (bundle.getString("shop_code").equals(arr_adapter.getItem(i).toString().split("-")[0])){
    					spinner.setSelection(i,true);
    					select_shop= bundle.getString("shop_code");
    					break;
    				}
    		}
        	loadDefaultData(bundle.getString("start_date"),bundle.getString("end_date"),bundle.getString("shop_code"));
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {				
				String pre_key_val= (String) spinner.getSelectedItem();
				// Only the code is kept: "A01-East Store" gives "A01".
				select_shop=pre_key_val.split("-")[0];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
        });
        
        
          
        start_date.setOnClickListener(new View.OnClickListener() { 
            // Created once together with the listener, so the picker opens on the day the screen
            // was built, not the day of each click.
            private Calendar c = Calendar.getInstance();
            @Override  
            public void onClick(View v) {  
            	 // One dialog picks both ends of the range; end_date gets no click listener of its
            	 // own and is filled from here.
            	 new DoubleDatePickerDialog(LingshouDtlActivity.this, 0, new DoubleDatePickerDialog.OnDateSetListener() {
                     public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                             DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                     	// The picker's month is zero-based, hence the +1; with %02d a month value
                     	// of 0 and a day of 5 print as 01 and 05.
                     	start_date.setText(String.format("%d-%02d-%02d", startYear, (startMonthOfYear + 1), startDayOfMonth));
                		end_date.setText(String.format("%d-%02d-%02d", endYear, (endMonthOfYear + 1), endDayOfMonth)); 
                     }
                 }, 
                 c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true).show();
            }  
        });
        
        Button button=(Button)findViewById(R.id.chaxun);
        button.setOnClickListener(new View.OnClickListener() {          
            public void onClick(View v){
            	// Only emptiness is checked; the text is passed to the query exactly as displayed.
            	if(TextUtils.isEmpty(start_date.getText())||TextUtils.isEmpty(end_date.getText())){
            		Toast.makeText(LingshouDtlActivity.this, "开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
            	}else{
            	loadDefaultData(start_date.getText().toString(),end_date.getText().toString(),select_shop);
            	}
            }
        });        
   
        findViewById(R.id.button_return).setVisibility(View.VISIBLE);
        Button back=(Button)findViewById(R.id.button_return);
        back.setOnClickListener(new View.OnClickListener() {           
            public void onClick(View v){
            	// Sends the current dates and shop code back to LingshouActivity and finishes, so
            	// this screen does not stay on the back stack.
            	Intent intent = new Intent();     
        		intent.setClass(LingshouDtlActivity.this,LingshouActivity.class);   
        		 Bundle bundle = new Bundle();
                 bundle.putString("start_date", start_date.getText().toString());
                 bundle.putString("end_date", end_date.getText().toString());
                 bundle.putString("shop_code", select_shop);
                 intent.putExtras(bundle);
        		startActivity(intent);
           		finish();
            }
        });
    }
    
    Handler queryDefaultHandler= new Handler(){
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
        	// Dismissed before the switch so every outcome, including errors, releases the
        	// blocking dialog.
        	progressDialog.dismiss();  
        	switch (msg.what) {	    	
        	case 0: //无数据
        		// recordList is whatever the worker stored for this case, which may be null or
        		// empty.
        		listAdapter.setDataList(recordList);	            
	            listAdapter.notifyDataSetChanged();
	            ((TextView)findViewById(R.id.icon_count)).setText("0");
	            findViewById(R.id.icon_count).setVisibility(View.INVISIBLE);
        		// msg.obj holds the fixed "no data" text that the worker set for code 0.
        		Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        		break;
        	case 1: //更新   		
	        		listAdapter.setDataList(recordList);	            
	            listAdapter.notifyDataSetChanged();	 
	            ((TextView)findViewById(R.id.icon_count)).setText("总数量:"+listAdapter.getSumQty()+"\t总金额:"+ listAdapter.getSumVal());
	            findViewById(R.id.icon_count).setVisibility(View.VISIBLE);
	            break;
        	default:	        		
		        // Code -1 from the worker, with text built from the caught exception by
		        // FunctionUtil.handleMessage.
		        Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
		        break;           	
        	}
        }
     };

    /**
     * Each query makes a fresh adapter over the previous recordList, then the thread replaces
     * recordList.
     */
    public void loadDefaultData(String start_date,String end_date,String shop_code){
        listView = (ListView) findViewById(R.id.recordListtView);
		listAdapter = new LingshouDtlListViewAdapter(this, recordList);
		listView.setAdapter(listAdapter);		
		// The last argument makes the dialog non-cancelable, so it closes only when the handler
		// dismisses it.
		progressDialog = ProgressDialog.show(LingshouDtlActivity.this, "提示", "正在查询,请稍后...", true, false);
        // The arguments here are the method parameters, which shadow the TextView fields of the
        // same names.
        new QueryDefaultThread(queryDefaultHandler,start_date,end_date,shop_code).start();
	}
    
    public class QueryDefaultThread extends Thread {
        Handler handler;
        String start_date,end_date,shop_code;
        public QueryDefaultThread(Handler msgHandler,String start_date,String end_date,String shop_code){
            handler=msgHandler;
            this.start_date=start_date;
            this.end_date=end_date;
            this.shop_code=shop_code;
        }
        
        public void run(){
            // Uses the activity's handler, not the handler field. loadDefaultData passes that same
            // object.
            Message msg = queryDefaultHandler.obtainMessage();
            try {
            	// The network call runs off the main thread and writes recordList directly; the
            	// handler reads it only after sendToTarget, which comes after this write.
            	recordList=API.lingshouDtl(start_date,end_date,shop_code);	
                // Null and empty results are treated alike, as code 0 with a fixed message.
                if (recordList == null || recordList.size() == 0) {
                	msg.what = 0;
                	msg.obj ="查询数据为空";
				} else {
					msg.what = 1;
				}                
            } catch (Exception e) {
                e.printStackTrace();
                msg.obj = FunctionUtil.handleMessage(e);
                msg.what = -1;
            }
            msg.sendToTarget();
        }
    }

 
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of back is handled; returning true consumes it, so the default back
        // action does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        //完成返回事件监听   
         Intent intent = new Intent();     
 		 intent.setClass(LingshouDtlActivity.this,LingshouActivity.class);   
 		 Bundle bundle = new Bundle();
         bundle.putString("start_date", start_date.getText().toString());
         bundle.putString("end_date", end_date.getText().toString());
         bundle.putString("shop_code", select_shop);
         intent.putExtras(bundle);
 		 startActivity(intent);
 		 finish();    
         return true;   
       }      
       return super.onKeyDown(keyCode, event);
    }
}
