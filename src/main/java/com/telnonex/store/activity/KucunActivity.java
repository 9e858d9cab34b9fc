/*
 * Runs a stock lookup for a code that is typed into the erweima field or returned by the scanner
 * screen. Enter on that field starts QueryThread, which calls API.kucun and API.findGoodsImg off
 * the UI thread. The thread stores the results in the shared recordList and goodsImg fields, then
 * sends a status message to queryHandler. That handler runs on the main thread, refreshes the list
 * and toasts, and shows the product image when one was found. Both the back key and the return
 * button open MainActivity and finish this screen.
 */
package com.telnonex.store.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.adapter.KucunListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.AES;
import com.telnonex.store.util.FunctionUtil;
import com.loopj.android.image.SmartImageView;
import com.zxing.activity.CaptureActivity;

import java.util.List;
import java.util.Map;

public class KucunActivity extends Activity {
	
	Button refreshButton;
	ListView listView;
	ProgressDialog progressDialog; 
	KucunListViewAdapter listAdapter;
	/**
	 * QueryThread writes this before it sends its message, and queryHandler reads it once that
	 * message is handled.
	 */
	List<Map<String, Object>> recordList;
	/**
	 * Only the "PIC" entry is read. It is set to null when the query throws, so a failed query
	 * leaves the image view as it was.
	 */
	Map<String,String> goodsImg;
	private EditText ed_erweima;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kucun);
		ed_erweima = (EditText)findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);
		
		((TextView)findViewById(R.id.TITLE_TEXT)).setText("门店库存查询");
		
		ImageButton but=(ImageButton)findViewById(R.id.scan);
    	but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 打开扫描界面扫描条形码或二维码
				Intent openCameraIntent = new Intent(KucunActivity.this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
		});
    	
    	findViewById(R.id.button_return).setVisibility(View.VISIBLE);
    	findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(KucunActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("result");
            ed_erweima.setText(result);
            // A synthetic Enter down and up reaches the key listener, which starts the query just
            // as a typed code followed by Enter would.
            ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            ed_erweima.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens MainActivity. Repeats from a held key go to the default
		// handling.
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
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			 // Only the ACTION_DOWN of Enter starts a query, so the matching ACTION_UP falls
			 // through and returns false.
			 if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				 EditText ed = (EditText)findViewById(R.id.erweima);
				 String code = ed.getText().toString();
				 getSharedPreferences("shop_info", Activity.MODE_PRIVATE);
				 DBService dbService = new DBService(KucunActivity.this);
				 // The unit code from the local database is sent as the query key together with
				 // the entered code.
				 String unit_code=dbService.getShops();
				 
				 listView = (ListView) findViewById(R.id.recordListtView);
				 // A new adapter is bound to whatever recordList holds now, and the reply later
				 // pushes the fresh list in through setDataList.
				 listAdapter = new KucunListViewAdapter(KucunActivity.this, recordList);
			     listView.setAdapter(listAdapter);		   
				 // The dialog cannot be cancelled, so it stays up until queryHandler dismisses it.
				 progressDialog = ProgressDialog.show(KucunActivity.this, "提示", "正在查询,请稍后...", true, false);
				 new QueryThread(queryHandler,code,unit_code).start();
	              return true;  
	        }  
	        return false;  
		}
	};
	
	
	Handler queryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			final EditText ed = (EditText)findViewById(R.id.erweima);
			SmartImageView iv = (SmartImageView)findViewById(R.id.product_image);
			
			// Posted so it runs after this message is handled. The entered text moves into the
			// hint (AES.decrypt's result when that is non-null, the raw text otherwise), and the
			// field is emptied for the next scan.
			ed.post(new Runnable() {          
			   @Override  
			   public void run() { 
				   ed.requestFocus();
				   String xianghao=AES.decrypt(ed.getText().toString());
				   if(xianghao==null){
					   ed.setHint(ed.getText());
				   }
				   else{
					   ed.setHint(xianghao);
				   }
				   ed.setText(""); 
			   }                
			});  
			
			super.handleMessage(msg);
			progressDialog.dismiss();
			
			// 0 means no rows, 1 means rows found, and -1 means the query threw. In cases 0 and
			// -1, msg.obj holds the toast text.
			switch (msg.what) {
			case 0:
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				iv.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 1:
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				break;
			default:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			// The image is checked after the switch, so an empty result with goodsImg
			// {"PIC":"a.jpg"} first hides the view and then shows it again with a.jpg appended to
			// the base path.
			if(goodsImg != null && !goodsImg.isEmpty()){
				iv.setImageUrl("http://image.shop.example/"+goodsImg.get("PIC"));
				iv.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public class QueryThread extends Thread {
		
		Handler handler;
		String code,key;
		
		public QueryThread(Handler h,String c,String k) {
			handler = h;
			this.code=c;
			this.key=k;
		}

		@Override
		public void run() {
			// Obtained from queryHandler, so sendToTarget delivers it to the main-thread handler.
			Message message = queryHandler.obtainMessage();
			try {
				recordList = API.kucun(code,key);
				goodsImg=API.findGoodsImg(code);
				// A null list and an empty list are both reported as "no data" (what 0).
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
				goodsImg = null;
			}
			message.sendToTarget();
		}
	}

}
