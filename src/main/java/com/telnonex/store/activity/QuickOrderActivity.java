/*
 * Drives a quick-order screen: it lists order rows kept in a local store through DBService, looks
 * up a typed or scanned code, edits row quantities and uploads the rows with a quantity to the
 * server. Database and network work runs on background threads (QueryDefaultThread, UploadThread,
 * QuickOrderUpdateTask), which report back through Handlers so that list and dialog updates happen
 * on the UI thread. recordList is the shared state: worker threads fill it and the handlers push
 * it into listAdapter. loadDefaultData must run first in onCreate, because it assigns listView and
 * listAdapter, which every listener and handler then uses.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.R;
import com.telnonex.store.adapter.QuickOrderListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.entity.QuickOrder;
import com.telnonex.store.service.DBService;
import com.telnonex.store.task.QuickOrderUpdateTask;
import com.telnonex.store.util.FunctionUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickOrderActivity extends Activity {
	/**
	 * Replaced by a new adapter on each Enter key in the code field, so handlers and refreshList
	 * always work on whichever adapter is current.
	 */
	QuickOrderListViewAdapter listAdapter; 
	ListView listView;
	private MediaPlayer mPlayer;
	/**
	 * Written on QueryDefaultThread and in UploadHandler, and read on the UI thread once the
	 * matching handler message arrives.
	 */
	List<QuickOrder> recordList;
	/**
	 * Click counter for the sort button; only its parity matters.
	 */
	private int count = 0;
	/**
	 * Quantity field of the most recently opened item dialog; the positive button and showKeyboard
	 * both read it through this field.
	 */
	private EditText et;
	private EditText ed_erweima;
	private int position_old;
	/**
	 * Set to the first visible row each time scrolling stops.
	 */
	private int position_location;
	/**
	 * One dialog shared by the initial load and by uploads; queryDefaultHandler and UploadHandler
	 * dismiss it.
	 */
	ProgressDialog progressDialog;// 等待进度条控件
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_order);
		
		// Runs before any listener is attached, because it assigns listView, which
		// setOnItemClickListener and setOnScrollListener below need.
		loadDefaultData();
		ed_erweima = (EditText) findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("快速录单");
		ImageButton but_erweima = (ImageButton) findViewById(R.id.scan);
		but_erweima.setOnClickListener(new View.OnClickListener(){
			@Override  
			public void onClick(View arg0) {
				//调相机，条码扫描
				Intent openCameraIntent = new Intent(QuickOrderActivity.this, CaptureActivity.class);  
			    // The request code is 0, but onActivityResult only checks resultCode.
			    startActivityForResult(openCameraIntent, 0);
			}
		});
		final Button but_upload = (Button) findViewById(R.id.upload);
		final Button but_change = (Button) findViewById(R.id.change);
		
		
		but_upload.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(QuickOrderActivity.this)
				.setCancelable(false)
				.setTitle("是否确定上传数据？")
				.setPositiveButton("是", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which){
				//上传指令
						DBService us = new DBService(QuickOrderActivity.this);
						// The rows are read here only to reject an empty upload; UploadThread
						// reads them again itself.
						List<QuickOrder> list = us.listQuickOrdersUpload();
						if(list.size() == 0 ){
							errorRaw();
							Toast.makeText(QuickOrderActivity.this, "上传失败,总数量不能为0", Toast.LENGTH_SHORT).show();
						}else{
							// The dialog is indeterminate and cannot be cancelled, so it stays up
							// until UploadHandler receives the thread's message.
							progressDialog = ProgressDialog.show(QuickOrderActivity.this, "提示", "正在上传,请稍后...", true, false);
							new UploadThread().start();
						}
					}
				})
				.setNegativeButton("否", null)
				.show();
			}
		});
		
		but_change.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				//在按数量倒序与按序号排列之间切换
				DBService us = new DBService(QuickOrderActivity.this);
				// count starts at 0, so the first click makes it 1 (odd) and orders by "num"; the
				// second click makes it 2 and orders by "qty desc,num", and so on alternately.
				count++;
	           if(count%2==0){
	        	   listAdapter.setDataList(us.listQuickOrders("qty desc,num"));
	        	   listView.setSelection(0);
	           }else{   
				   listAdapter.setDataList(us.listQuickOrders("num"));
				   listView.setSelection(0);
	           }
				listAdapter.notifyDataSetInvalidated();
			}
		});
		
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
	    findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(QuickOrderActivity.this, MainActivity.class);
				startActivity(intent);
			    finish();
			}
		});
		
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The row comes from the adapter currently bound to the list, which may be a
				// filtered one.
				final QuickOrder qo = (QuickOrder) parent.getItemAtPosition(position);
				LayoutInflater inflater = getLayoutInflater();  
				View layout = inflater.inflate(R.layout.dialog_quick_order,  (ViewGroup) findViewById(R.id.dialog_quick_order));
				// Kept in a field because the positive-button listener and the timer in
				// showKeyboard read it later.
				et = (EditText) layout.findViewById(R.id.qty);
				et.setText(String.valueOf(qo.getQTY()));
				et.requestFocus();
				
				new AlertDialog.Builder(QuickOrderActivity.this)
				.setCancelable(false)
				.setMessage("序号:["+qo.getNUM()+"]  "+qo.getPROD_CODE().toString()+"\n商品名称:"+qo.getPROD_NAME()+"\n大类:"+qo.getCATEGORY()+"   包装数量:"+qo.getGUIGE()+
						"\n颜色:"+qo.getCOLOR_NAME()+"   尺码:"+qo.getSPEC_NAME())
				.setView(layout)
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface arg0, int arg1) {
						//更改商品数量，必须整数倍
						String obj_qty = et.getText().toString();
						// Empty input closes the dialog with no change. Otherwise the quantity
						// must be a multiple of GUIGE: with GUIGE "6", 14 gives 14%6=2 and is
						// rejected with the alarm sound, while 12 is accepted.
						if(!obj_qty.isEmpty()){
						   if(Integer.parseInt(obj_qty)%Integer.parseInt(qo.getGUIGE())!=0){
							    errorRaw();
								Toast.makeText(getApplicationContext(), qo.getPROD_CODE().toString()+",序号:"+qo.getNUM()+", 数量必须是【"+qo.getGUIGE()+"】的整数倍", Toast.LENGTH_LONG).show();
						   }else{
							   // type 0 tells the update handler to refresh the list without
							   // jumping to the row.
							   updateQtyCheck(qo.getPROD_ID(), qo.getPROD_CLS_ID(), Integer.parseInt(obj_qty),0);
							   
						   }
						}
				   }  
				})
				.setNegativeButton("取消", null)
				.show();
				// The keyboard is toggled after a short delay, once the dialog is showing.
				showKeyboard();
			}
	    });
	    
	    listView.setOnScrollListener(new AbsListView.OnScrollListener(){
	    	@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
	    		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	    			position_location = listView.getFirstVisiblePosition(); // 记录第一个可见项的位置
				}
	            
	    		
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}});
	    
	}
	
	/**
	 * Uses a one-shot Timer that, after 300 ms, toggles the soft keyboard for et from the timer
	 * thread; cancelling the timer inside run ends that thread after the single run.
	 */
	public void showKeyboard(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
			    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
			    timer.cancel();
			}
		}, 300);
		
	}
	
	/**
	 * Builds the upload request off the UI thread and always ends by sending exactly one message
	 * to UploadHandler.
	 */
	public class UploadThread extends Thread{
		UploadThread() {}

		@Override
		public void run() {	
			// The message is taken before the try so that the success path, the server-rejection
			// path and the exception path all send it: what is 1, 0 or -1 respectively.
			Message message = UploadHandler.obtainMessage();
			try{
				//获取当前用户,店铺编号
				SharedPreferences sharedPreferences_read = getSharedPreferences("shop_info", Activity.MODE_PRIVATE);
				String unit_code = sharedPreferences_read.getString("unit_code", "");
				String vendee_code = sharedPreferences_read.getString("vendee_code", "");
				List<NameValuePair> pams = new ArrayList<NameValuePair>();
				pams.add(new BasicNameValuePair("vdewarehcode",unit_code));
				pams.add(new BasicNameValuePair("vendeecode",vendee_code));
				pams.add(new BasicNameValuePair("vdrwarehcode","DW180"));//供货商编号
				pams.add(new BasicNameValuePair("vendercode","D"));
				pams.add(new BasicNameValuePair("psctype", "SIC2"));//SIC2快速录单
				pams.add(new BasicNameValuePair("remarks",""));
				DBService us = new DBService(QuickOrderActivity.this);
				// Builds a body of the form
				// {"cart_dtl":[{"prod_id":..,"qty":..,"prod_cls_id":..},...]}, sent as the "json"
				// form field.
				JSONArray array = new JSONArray();
				JSONObject object = new JSONObject();
				List<QuickOrder> list = us.listQuickOrdersUpload();
				for (int i = 0; i < list.size(); i++) {
					QuickOrder qo = list.get(i);
					int prod_id = qo.getPROD_ID();
					int qty = qo.getQTY();
					int prod_cls_id = qo.getPROD_CLS_ID();
					JSONObject stoneObject = new JSONObject();
					try {
						stoneObject.put("prod_id", prod_id);
						stoneObject.put("qty", qty);
						stoneObject.put("prod_cls_id", prod_cls_id);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(stoneObject);
				}
				try {
					object.put("cart_dtl", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pams.add(new BasicNameValuePair("json",object.toString()));
				// The response must carry "bool" and "message"; a missing key throws
				// JSONException, which the outer catch turns into what=-1.
				JSONObject result = API.uploadQuickOrder(new UrlEncodedFormEntity(pams));
				String bool = result.getString("bool");
				// The flag is compared as the string "true", so any other value counts as a
				// rejection and its "message" is shown.
				if(bool.equals("true")){
					message.what=1;
					message.obj="下单成功：销售合同编号 "+result.getString("message");
				}else{
					message.what=0;
					message.obj=result.getString("message");
				}		
			}catch(Exception e){
				message.obj=FunctionUtil.handleMessage(e);
				message.what=-1;
			}
			message.sendToTarget();
		}
	}
	
	
	/**
	 * Created while the activity is constructed on the UI thread, so its messages run there and
	 * can touch views.
	 */
	Handler UploadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The dialog is dismissed first, so it closes whatever the outcome.
			progressDialog.dismiss();
			super.handleMessage(msg);
			switch(msg.what){
				case 1:
					successRaw();
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					//上传成功后将数量清零
					DBService us = new DBService(QuickOrderActivity.this);
					// After a successful upload, quantities are set to zero and the full list is
					// reloaded in "num" order before the totals are redrawn.
					us.updateQuickOrderQtyZero();
					recordList = us.listQuickOrders("num");
					refreshList();
					break;
				// Server rejections (0) and exceptions (-1) are handled alike: alarm sound and a
				// toast showing the message text.
				default:
					errorRaw();
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	
	/**
	 * Starts a QuickOrderUpdateTask with (prod_id, qty) and gives it a handler made for this call;
	 * when that handler fires, it shows the text it receives in icon_count, clears the code field
	 * and reloads the rows of prod_cls_id.
	 */
	public void updateQtyCheck(Integer prod_id,Integer prod_cls_id,Integer qty,Integer type){
		Handler handler = new Handler(){
			 @Override
			 public void handleMessage(Message msg) {
				 TextView tv = (TextView) findViewById(R.id.icon_count);
				 tv.setText(msg.obj.toString());
				 ed_erweima.post(new Runnable() {
				 	    @Override  
				 	    public void run() {  
				 	    	ed_erweima.requestFocus();
							ed_erweima.setHint(ed_erweima.getText().toString());
							ed_erweima.setText("");
							DBService us = new DBService(QuickOrderActivity.this);
							// After any quantity change the list shows only rows of that product
							// class, whatever sort or filter was active before.
							listAdapter.setDataList(us.listQuickOrdersProdClsId((prod_cls_id).toString()));
						    listAdapter.notifyDataSetChanged();
				 	        // With type 1 the list jumps to the changed row, treating NUM as
				 	        // 1-based: NUM 5 selects position 4.
				 	        if(type==1){
				 	        	QuickOrder qo = us.findQuickOrderProdId(prod_id.toString());
								int position_new = qo.getNUM()-1;
								listView.setSelection(position_new);
				 	        }
				 	    }  
				 	}  );
				}
		};
		
		QuickOrderUpdateTask asyncTask = new QuickOrderUpdateTask(this,listAdapter,handler,listView,type);
		asyncTask.execute(prod_id,qty);
		
	}
	/**
	 * Posts to the code field 200 ms later; it moves the field's text into its hint and clears the
	 * field so the next code can be entered.
	 */
	Handler onFocusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			final EditText ed = (EditText) findViewById(R.id.erweima);
			ed.postDelayed(new Runnable() {  
	 	    @Override  
	 	    public void run() {  
	 	    	ed.requestFocus();
				ed.setHint(ed.getText().toString());
				ed.setText("");
	 	    }  
	 	}, 200);  
		}
	};
	/**
	 * Does the same hint-and-clear step at once, and can be called from any thread because it goes
	 * through runOnUiThread.
	 */
	public void onFocus(){//搜索框输入法获取焦点
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				ed_erweima.requestFocus();
				ed_erweima.setHint(ed_erweima.getText().toString());
				ed_erweima.setText("");
			}});
	}
	/**
	 * Acts only on Enter key-down; that event is consumed, while key-up and all other keys return
	 * false and get default handling.
	 */
	View.OnKeyListener onKey=new View.OnKeyListener() //按Enter自动调用该事件 
	{ 
	@Override 
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		if( (event.getAction()==KeyEvent.ACTION_DOWN)&&(keyCode==KeyEvent.KEYCODE_ENTER)) 
		{
			EditText ed=(EditText)findViewById(R.id.erweima);
			String erweima = ed.getText().toString();
			// An empty field still consumes the Enter but starts no query.
			if(!erweima.equals("")){
				DBService us = new DBService(QuickOrderActivity.this);
				//根据条码查询数据库
				QuickOrder qo = us.findQuickOrderProdCode(erweima);
				// A new adapter is bound to the current recordList before the query runs, so the
				// old rows stay visible until queryDefaultHandler refreshes them.
				listView = (ListView) findViewById(R.id.recordListtView);
		        listAdapter = new QuickOrderListViewAdapter(QuickOrderActivity.this,recordList);
		        listView.setAdapter(listAdapter);
				if(null==qo){
					errorRaw();
					Toast.makeText(QuickOrderActivity.this, "条码不存在",Toast.LENGTH_SHORT).show();
					// An unknown code plays the alarm and then still queries, using a fixed class
					// id instead of a found one.
					new QueryDefaultThread(queryDefaultHandler,"007").start();
				}else{
					// A known code reloads only the rows of its product class.
					new QueryDefaultThread(queryDefaultHandler,String.valueOf(qo.getPROD_CLS_ID())).start();
		    	}
			}
			return true; 
		} 
		return false; 
	} 
	}; 
	
	/**
	 * Receives every QueryDefaultThread result on the UI thread. msg.obj is set only when the
	 * thread failed, and then holds the error text.
	 */
	Handler queryDefaultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if (msg.obj != null)
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			final EditText ed = (EditText) findViewById(R.id.erweima);
			ed.post(new Runnable() {  
	 	    @Override  
	 	    public void run() {
	 	    	ed.requestFocus();
				if(ed!=null)
				ed.setHint(ed.getText());
				ed.setText("");
	 	    }});
			// recordList can be null if the very first query failed before assigning it; then the
			// adapter is emptied and the total label hidden.
			if(recordList == null || recordList.isEmpty()){
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.icon_count)).setText("");
				findViewById(R.id.icon_count).setVisibility(View.INVISIBLE);
				progressDialog.dismiss();				
			}else{
				refreshList();
				progressDialog.dismiss();
			}
        }
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			// The scanner returns the code in the "result" extra.
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			ed_erweima.setText(result);
			// A synthetic Enter down and up are dispatched so that a scanned code takes the same
			// onKey path as a typed one.
			ed_erweima.dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			ed_erweima.dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		}
	}
	
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) is handled, by opening MainActivity and
		// finishing this screen; repeats go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
			intent.setClass(QuickOrderActivity.this, MainActivity.class);
			startActivity(intent);
		    finish();
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	public void loadDefaultData(){
		listView = (ListView) findViewById(R.id.recordListtView);
        listAdapter = new QuickOrderListViewAdapter(QuickOrderActivity.this,recordList);
        listView.setAdapter(listAdapter);
        // The dialog stays up until queryDefaultHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "提示", "正在下载数据,请稍后...", true, false);
        // An empty class id means the full list is loaded, with no filter.
        new QueryDefaultThread(queryDefaultHandler,"").start();
	}
	
	/*
	 * 查询默认列表线程
	 */
	public class QueryDefaultThread extends Thread{
		Handler handler;
		String prod_cls_id;
		/**
		 * p is a product class id; null or empty means no filter.
		 */
		public QueryDefaultThread(Handler h,String p){
			this.handler=h;
			this.prod_cls_id=p;
		}
		@Override
		public void run(){
			try{
				DBService us = new DBService(QuickOrderActivity.this);
				recordList = us.listQuickOrders("num");
				// If the local table is empty, the template is downloaded, saved, and read back
				// ordered by "TimeStamp DESC,num".
				if(recordList.size()==0){//表中数据为空,做同步下载数据
					List<QuickOrder> qo = API.quickOrderTemplate();
					us.quickOrderSave(qo);
					recordList = us.listQuickOrders("TimeStamp DESC,num");
				}
				// A class id replaces the list just loaded with only that class's rows.
				if (!(prod_cls_id == null || "".equals(prod_cls_id))){
					recordList = us.listQuickOrdersProdClsId(prod_cls_id);
				}
			}catch(Exception e) {
				e.printStackTrace();
				// On failure the handler gets the error text as obj; on success it gets an empty
				// message, so its obj is null.
				handler.sendMessage(handler.obtainMessage(0, FunctionUtil.handleMessage(e)));
				return;
			}
			handler.sendEmptyMessage(0);
		}
	}
	
	/*
	 * listview刷新
	 */
	public void refreshList(){
		// Pushes recordList into the adapter, then shows a two-line header built from the
		// adapter's getSum and getSumVal and makes the label visible.
		listAdapter.setDataList(recordList);
		listAdapter.notifyDataSetChanged();
		String headMessage = "总数量:" + listAdapter.getSum();
		headMessage = headMessage + "\n总金额:" + listAdapter.getSumVal();
		((TextView) findViewById(R.id.icon_count)).setText(headMessage);
		findViewById(R.id.icon_count).setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Sends a single empty message to the given handler from a background thread.
	 */
	public class onFocusThread extends Thread{
		Handler handler;
		public onFocusThread(Handler h){
			this.handler=h;
		}
		@Override
		public void run(){
			handler.sendEmptyMessage(0);
		}
	}
	
	public void successRaw(){
		// Makes a new player for every cue and lets the completion listener release it; mPlayer
		// holds only the latest one.
		mPlayer = MediaPlayer.create(this, R.raw.success);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	        public void onCompletion(MediaPlayer mp) {  
	        	mp.release();
	        }  
        });  
		mPlayer.start();
		}
	
	public void errorRaw(){
		// Same pattern as successRaw, using the alarm sound.
		mPlayer = MediaPlayer.create(this, R.raw.alarm);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {  
	        public void onCompletion(MediaPlayer mp) {  
	        	mp.release();
	        }  
        });  
		mPlayer.start();
	}	
}
