/*
 * Queries retail records for one shop over a date range and shows them in a list with total
 * quantity and amount. The spinner is filled from shops in the local database, and the shared
 * select_shop field keeps the chosen shop code. The two date fields are filled by a combined
 * start/end date picker. loadData binds a new adapter, shows a blocking progress dialog and starts
 * QueryThread, which stores API.lingshouEveryday's result in recordList and sends a status code to
 * queryHandler on the main thread. The detail button hands the same dates and shop to
 * LingshouDtlActivity. When this screen is restarted with those extras, it restores them and
 * queries at once.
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

import com.telnonex.store.adapter.LingshouListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.DoubleDatePickerDialog;
import com.telnonex.store.util.FunctionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LingshouActivity extends Activity {
	
	List<String> data_list;
	Button date_btn;
	Spinner  spinner;
	String select_shop;
	ArrayAdapter<String> arr_adapter;
	TextView start_date;
	TextView end_date;
	Button refreshButton;
	LingshouListViewAdapter listAdapter;
	ListView listView;
	ProgressDialog progressDialog; 
	List<Map<String, Object>> recordList;
	Map<String,String> goodsImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lingshou);
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("门店零售查询");
		
		start_date = (TextView) findViewById(R.id.start_date);
		end_date = (TextView) findViewById(R.id.end_date);
		//数据
		spinner = (Spinner)findViewById(R.id.spinner); 
		data_list = new ArrayList<String>();   
        DBService dbService = new DBService(LingshouActivity.this);
        List<HashMap<String, Object>> listShops = dbService.listShops("shop_name");
        for (int i = 0; i < listShops.size(); i++) {
            HashMap<String, Object> oneShop = listShops.get(i);
            // Each entry reads "code-name", for example "001-North". Later code recovers the shop
            // code by splitting on "-" and taking element 0, which gives "001".
            data_list.add(oneShop.get("shop_code") + "-" + oneShop.get("shop_name"));
        }
		//适配器  
		arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		//设置样式  
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		//加载适配器  
		spinner.setAdapter(arr_adapter);
		
		Bundle bundle=this.getIntent().getExtras();
		// Extras come with three strings: start_date, end_date and shop_code. When extras are
		// present, the form is restored and the query runs right away.
		if(bundle != null){
	    	start_date.setText(bundle.getString("start_date"));
			end_date.setText(bundle.getString("end_date"));
			for (int i = 0; i < arr_adapter.getCount(); i++) {
				// This compares the shop_code extra with the code part of each spinner entry. The
				// first match selects that row and records its code.
				if(bundle.getString("shop_code").equals(arr_adapter.getItem(i).toString().split("-")[0])){
					spinner.setSelection(i,true);
					select_shop = bundle.getString("shop_code");
					break;
				}
			}
			// This runs before the selection listener is attached, so select_shop comes only from
			// the loop above. If no entry matches, it stays null for this query.
			loadData();
	    }
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {  
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view,  
                    int position, long id) {  
                // Keeps select_shop in step with the spinner, using the part before the first "-".
                select_shop = spinner.getSelectedItem().toString().split("-")[0];  
            }  
  
            @Override  
            public void onNothingSelected(AdapterView<?> arg0) { }  
        });  
		
		start_date.setOnClickListener(new View.OnClickListener() {		
			// Created once with the listener, so the picker always opens on the date the screen
			// was built, not on the date already shown.
			Calendar c = Calendar.getInstance();
			@Override
			public void onClick(View v) {
				DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(LingshouActivity.this, 0,new DoubleDatePickerDialog.OnDateSetListener() {
		               @Override  
		               public void onDateSet(DatePicker startDatePicker, int startYear,int startMonthOfYear, int startDayOfMonth,DatePicker endDatePicker, int endYear, int endMonthOfYear,int endDayOfMonth) { 
		            	   // The picker gives zero-based months, hence the +1. Month 2 and day 7
		            	   // become "-03-07".
		            	   start_date.setText(String.format("%d-%02d-%02d", startYear,startMonthOfYear + 1, startDayOfMonth));
		            	   end_date.setText(String.format("%d-%02d-%02d", endYear,endMonthOfYear + 1, endDayOfMonth));
		               }
		           },
		           c.get(Calendar.YEAR), c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH), true);
		           dialog.show();
			}
		});	
		
		Button button = (Button)findViewById(R.id.chaxun);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both date fields must be non-empty before a query. Their format is not checked
				// here.
				if(!TextUtils.isEmpty(start_date.getText()) && !TextUtils.isEmpty(end_date.getText())){
					loadData();
				}else{
					Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//零售单明细
		Button rlb_dtl = (Button)findViewById(R.id.rlb_dtl);
		rlb_dtl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(!TextUtils.isEmpty(start_date.getText()) && !TextUtils.isEmpty(end_date.getText())){
					Intent intent = new Intent();
					intent.setClass(LingshouActivity.this,LingshouDtlActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("start_date", start_date.getText().toString());
					bundle.putString("end_date", end_date.getText().toString());
					// select_shop may still be null here if no shop has been selected or restored.
					bundle.putString("shop_code", select_shop);
					intent.putExtras(bundle);
					startActivity(intent);
					// This screen finishes itself. The detail screen gets the values back to it
					// through the extras read in onCreate.
					finish();
				}else{
					Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
    	findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(LingshouActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens MainActivity and finishes this screen. Repeats from a
		// held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this,MainActivity.class);
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }
	
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns true only when a query was started. Enter with an empty date shows a toast
			// and returns false.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				if(!TextUtils.isEmpty(start_date.getText()) && !TextUtils.isEmpty(end_date.getText())){
					loadData();
					return true;
				}else{
					Toast.makeText(LingshouActivity.this, "开始日期和结束日期不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			return false;
		}
	};
	
	/**
	 * Each call binds a new adapter to the current recordList and starts a new QueryThread. The
	 * dialog cannot be cancelled, so it stays up until queryHandler dismisses it.
	 */
	private void loadData(){
		listView = (ListView) findViewById(R.id.recordListtView);
		listAdapter = new LingshouListViewAdapter(LingshouActivity.this, recordList);
	    listView.setAdapter(listAdapter);		   
		progressDialog = ProgressDialog.show(LingshouActivity.this, "提示", "正在查询,请稍后...", true, false);
		new QueryThread(queryHandler, start_date.getText().toString(),end_date.getText().toString(),select_shop).start();
	}
    
	Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			// 0 means no rows: the list is cleared from the new (empty or null) recordList and the
			// totals line is hidden. 1 means rows found: the list and totals are shown. -1 only
			// shows the error text and leaves the list as it was.
			switch (msg.what) {
			case 0:
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				((TextView)findViewById(R.id.icon_count)).setText("0");
				findViewById(R.id.icon_count).setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				((TextView)findViewById(R.id.icon_count)).setText("总数量:"+listAdapter.getSumQty()+"\t总金额:"+listAdapter.getSumVal()); 
				findViewById(R.id.icon_count).setVisibility(View.VISIBLE);
				break;
			default:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}			
		}
	};
	
	public class QueryThread extends Thread {
		
		Handler handler;
		String end_date,start_date,shop_code;
		
		public QueryThread(Handler h,String s_d,String e_d,String s) {
			handler = h;
			this.start_date=s_d;
			this.end_date=e_d;
			this.shop_code=s;
		}

		@Override
		public void run() {
			// Obtained from queryHandler, so sendToTarget delivers it to the main-thread handler.
			Message message = queryHandler.obtainMessage();
			try {
				// This writes the activity's shared recordList, which the handler reads once the
				// message arrives. A null list and an empty list are both reported as what 0.
				recordList = API.lingshouEveryday(start_date,end_date,shop_code);
				if (recordList == null || recordList.size() == 0) {
					message.what = 0;
					message.obj = "查询数据为空";
				} else {
					message.what = 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.obj = FunctionUtil.handleMessage(e);
				message.what = -1;
			}
			message.sendToTarget();
		}
		
	}
	
}
