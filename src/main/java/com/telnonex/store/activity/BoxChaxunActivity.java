/*
 * Shows the product lines of one box, identified by cn, so the user can count them by scanning or
 * tapping an item and entering a counted quantity. On create, a layout is chosen by jiage_type and
 * QueryDefaultThread loads rows from the local database in the background. If there are none, the
 * thread asks the server for the box and the store's unit type, walks the child boxes level by
 * level, saves the combined result locally and reads it back. queryDefaultHandler then fills the
 * adapter on the UI thread, shows totals and dismisses the progress dialog. Confirmed quantities
 * go through updateQtyCheck to BoxQingdianTask, and the focus handlers clear and refocus the
 * barcode field for the next scan.
 */
package com.telnonex.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.R;
import com.telnonex.store.adapter.BoxChaxunListViewAdapter;
import com.telnonex.store.api.API;
import com.telnonex.store.entity.Box;
import com.telnonex.store.entity.Product;
import com.telnonex.store.service.DBService;
import com.telnonex.store.task.BoxQingdianTask;
import com.telnonex.store.util.AES;
import com.telnonex.store.util.FunctionUtil;

import java.util.List;
import java.util.Map;

public class BoxChaxunActivity extends Activity{
	/**
	 * Box number taken from the intent extras; it keys the local queries and the server lookups,
	 * and is passed on to BoxDifferActivity.
	 */
	public String cn;
	/**
	 * "0" selects the priced layout and adds a money total to the header; "1" selects the plain
	 * layout.
	 */
	private String jiage_type;
	/**
	 * Written by QueryDefaultThread and read by queryDefaultHandler only after the thread's
	 * message arrives; it is set to null when either server lookup returns an empty map.
	 */
	List<Box> recordList;
	ListView listView;
	BoxChaxunListViewAdapter listAdapter;
	ProgressDialog progressDialog;
	Button refreshButton;
	private EditText ed_erweima;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boxchaxun);
		Bundle bundle = this.getIntent().getExtras();
		cn = bundle.getString("cn");
		jiage_type = bundle.getString("jiage_type");
		// The layout must be set before loadDefaultData, because that method looks up the list
		// view in the current content view.
		switch (jiage_type) {
		case "0":
			setContentView(R.layout.activity_boxchaxun_youjia);
			break;
		case "1":
			setContentView(R.layout.activity_boxchaxun);
			break;
		}
		// Must run before the item click listener is attached below, since it is what assigns
		// listView.
		loadDefaultData(cn, jiage_type);
		ed_erweima = (EditText) findViewById(R.id.erweima);
		ed_erweima.setOnKeyListener(onKey);
		((TextView) findViewById(R.id.TITLE_TEXT)).setText("装箱查询");
		Button but = (Button) findViewById(R.id.differ);
		but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BoxChaxunActivity.this, BoxDifferActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cn",cn);
				bundle.putString("jiage_type", jiage_type);
				intent.putExtras(bundle);
				startActivity(intent);
				BoxChaxunActivity.this.finish();
			}
		});
		findViewById(R.id.button_return).setVisibility(View.VISIBLE);
		findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BoxChaxunActivity.this, BoxActivity.class);
				startActivity(intent);
				BoxChaxunActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressLint("InflateParams")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				final Box b = (Box) parent.getItemAtPosition(position);
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.dialog_boxchaxun,	(ViewGroup) findViewById(R.id.dialog_collect));
				final EditText et = (EditText) layout.findViewById(R.id.qty);
				// The field is pre-filled with the counted value, or with the expected quantity
				// while nothing has been counted yet. Example: QTY 12 and QINGDIAN 0 shows 12;
				// QINGDIAN 5 shows 5.
				if (b.getQINGDIAN() == 0) {
					et.setText(b.getQTY().toString());
				} else {
					et.setText(b.getQINGDIAN().toString());
				}
				et.setSelectAllOnFocus(true);
				new AlertDialog.Builder(BoxChaxunActivity.this).setCancelable(false).setTitle(b.getPROD_CODE().toString())
						.setView(layout).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Empty input is sent as 0. A tap on a list row passes type 0 and
								// the row's position, while the scan paths pass type 1 and
								// position 0.
								if (!et.getText().toString().isEmpty()) {
									updateQtyCheck(b.getId(),
											Integer.parseInt(et.getText().toString()), 0,position);
								} else {
									updateQtyCheck(b.getId(), 0, 0,position);
								}
							}
						}).setNegativeButton("取消", null).show();

			}
		});
	}

	@SuppressLint("HandlerLeak")
	public void updateQtyCheck(Integer id, Integer qty, Integer type,int position) {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ed_erweima.post(new Runnable(){	
					@Override
					public void run() {
						ed_erweima.requestFocus();
						// Keeps the previous scan visible as a hint while the field is emptied for
						// the next one.
						ed_erweima.setHint(ed_erweima.getText().toString());
						ed_erweima.setText("");
					}
				});
			}
		};
		BoxQingdianTask asyncTask = new BoxQingdianTask(this, listAdapter, handler, this.listView, type, cn,position);
		asyncTask.execute(id, qty);
	}

	public class QueryDefaultThread extends Thread {
		Handler handler;
		String code;

		public QueryDefaultThread(Handler h, String c) {
			this.handler = h;
			this.code = c;
		}

		@SuppressWarnings("deprecation")
		public void run() {
			try {
				DBService us = new DBService(BoxChaxunActivity.this);
				recordList = us.listBoxs(this.code, "prod_code");
				if(recordList.size()==0){//如果本地数据库没数据,再去请服务器端请求获取数据
					Map<String, String> parentBoxMap = API.findSelfBox(code);//请求服务器获取箱单编号
					SharedPreferences sharedPreferences_read= getSharedPreferences("shop_info", MODE_PRIVATE);     
					String unit_code = sharedPreferences_read.getString("unit_code", "");
					Map<String, String> UnitTypeMap = API.findUnitType(unit_code);//请求服务器获取门店单位类型
					// If either server lookup is empty, the handler later shows the empty state.
					if(parentBoxMap.isEmpty()||UnitTypeMap.isEmpty()){
						recordList = null;
					}else{
						API.scanBoxMark(AES.encrypt(code), unit_code);
						String parentBoxCode=parentBoxMap.get("BOX_CODE");
						StringBuffer allBoxCode = new StringBuffer();
						// findChildBox takes a comma-separated list of quoted box numbers; the
						// first level starts from the scanned box alone.
						List<Map<String, String>> childBoxCodeList = API.findChildBox("'"+code+"'");
						// 逐层查询子箱单,收集所有子箱单编号
						while(childBoxCodeList.size()>0){
							String cnnStrs = "";
							for(int i=0;i<childBoxCodeList.size();i++){
								Map<String, String> oneMap = childBoxCodeList.get(i);
								String cn = oneMap.get("CN");
								String childBoxCode = oneMap.get("BOX_CODE");
								// Each level's CN values become the parents for the next query,
								// and the loop ends when a level returns no children. Example:
								// children A and B give "'A','B',", and the trailing comma is cut
								// before the next call.
								cnnStrs = cnnStrs+"'"+cn+"',";
								// Collects the quoted BOX_CODE of every descendant. The parent is
								// appended last without a comma, so the list ends up like
								// "'c1','c2','p'".
								allBoxCode.append("'"+childBoxCode+"',");
							}
							childBoxCodeList = API.findChildBox(cnnStrs.substring(0,cnnStrs.length()-1));
						}
						allBoxCode.append("'"+parentBoxCode+"'");
						String unit_type = UnitTypeMap.get("UNIT_TYPE");
						recordList = API.boxChaxun(allBoxCode.toString(), unit_type);
						us.BoxSave(code,recordList);//查询到的箱单数据存到本地数据库
						// Reads the rows back from the local database so the list matches what was
						// stored.
						recordList = us.listBoxs(this.code, "prod_code");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The error text travels in msg.obj and is shown as a toast. The return skips the
				// empty message, so the handler runs only once.
				handler.sendMessage(handler.obtainMessage(0, FunctionUtil.handleMessage(e)));
				return;
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Only the first back press, not a repeat, opens BoxActivity and closes this screen; every
	 * other key gets default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(BoxChaxunActivity.this, BoxActivity.class);
			startActivity(intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 第一次加载页面时,读取数据库,加载默认的历史扫描记录
	 * 
	 */
	public void loadDefaultData(String cn, String jiage_type) {
		listView = ((ListView) findViewById(R.id.recordListtView));
		// The adapter starts with recordList still unset, and the thread's result is supplied
		// later through setDataList.
		this.listAdapter = new BoxChaxunListViewAdapter(this, recordList,jiage_type);
		this.listView.setAdapter(this.listAdapter);
		// The dialog cannot be cancelled and is dismissed only by queryDefaultHandler.
		progressDialog = ProgressDialog.show(this, "提示", "正在查询,请稍后...", true, false);
		new QueryDefaultThread(queryDefaultHandler, cn).start();
	}

	/**
	 * Runs on the main thread after QueryDefaultThread finishes, whether or not the query
	 * succeeded.
	 */
	Handler queryDefaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null)
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			final EditText ed = (EditText) findViewById(R.id.erweima);
			ed.post(new Runnable() {
				@Override
				public void run() {
					ed.requestFocus();
					if(ed!=null){
						ed.setHint(ed.getText());
					}					
					ed.setText("");
				}
			});
			if (recordList != null && !recordList.isEmpty()) {
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				// The quantity total comes from the adapter, and the money total is added only
				// when jiage_type is "0".
				String headMessage = "总数量:" + listAdapter.getSum();
				 if(jiage_type.equals("0")){
				headMessage  = headMessage+ "\n总金额:" + listAdapter.getSumVal();
				 }
				((TextView) findViewById(R.id.icon_count)).setText(headMessage);
				findViewById(R.id.icon_count).setVisibility(View.VISIBLE);
				progressDialog.dismiss();
			} else {
				// A null or empty result still reaches the adapter, and the count header is
				// hidden.
				listAdapter.setDataList(recordList);
				listAdapter.notifyDataSetChanged();
				((TextView) findViewById(R.id.icon_count)).setText("");
				findViewById(R.id.icon_count).setVisibility(View.INVISIBLE);
				progressDialog.dismiss();
			}
		}
	};
	/**
	 * Handles Enter on key-down only and consumes every Enter so the default handling is skipped;
	 * all other keys return false.
	 */
	View.OnKeyListener onKey = new View.OnKeyListener() {
		@SuppressLint("InflateParams")
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 如果是回车键去掉系统默认处理事件
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
				EditText ed = (EditText) findViewById(R.id.erweima);
				final String erweima = ed.getText().toString();
				if (!erweima.equals("")) {
					DBService us = new DBService(BoxChaxunActivity.this);
					// The scanned text is first tried directly as a product code within this box.
					final Box b = us.findBoxProdCode(erweima, cn);
					if (b != null) {
						LayoutInflater inflater = getLayoutInflater();
						View layout = inflater.inflate(R.layout.dialog_boxchaxun,
								(ViewGroup) findViewById(R.id.dialog_collect));
						final EditText et = (EditText) layout.findViewById(R.id.qty);
						if (b.getQINGDIAN() == 0) {
							et.setText(b.getQTY().toString());
						} else {
							et.setText(b.getQINGDIAN().toString());
						}
						et.setSelectAllOnFocus(true);
						new AlertDialog.Builder(BoxChaxunActivity.this).setCancelable(false)
								.setTitle(b.getPROD_CODE().toString()).setView(layout)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (!et.getText().toString().isEmpty()) {
											updateQtyCheck(b.getId(),
													Integer.parseInt(et.getText().toString()), 1,0);
										} else {
											updateQtyCheck(b.getId(), 0, 1,0);
										}
									}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// 取消时获取焦点,防止条码枪失效
										new onFocusThread(onFocusHandler).start();

									}
								}).show();
					} else {
						// Otherwise the text is treated as a barcode and resolved to a product,
						// whose product code is then looked up in the box.
						Product pro = us.findProduct(erweima);
						if (pro == null) {
							Toast.makeText(BoxChaxunActivity.this, "条码不存在,检查条码是否下载", Toast.LENGTH_SHORT).show();
							new onFocusThread(onFocusHandler).start();
							return true;
						}
						final Box b1 = us.findBoxProdCode(pro.getProd_code(), cn);
						if (b1 != null) {
							LayoutInflater inflater = getLayoutInflater();
							View layout = inflater.inflate(R.layout.dialog_boxchaxun,
									(ViewGroup) findViewById(R.id.dialog_collect));
							final EditText et = (EditText) layout.findViewById(R.id.qty);
							if (b1.getQINGDIAN() == 0) {
								et.setText(b1.getQTY().toString());
							} else {
								et.setText(b1.getQINGDIAN().toString());
							}
							et.setSelectAllOnFocus(true);
							new AlertDialog.Builder(BoxChaxunActivity.this).setCancelable(false)
									.setTitle(b1.getPROD_CODE().toString()).setView(layout)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (!et.getText().toString().isEmpty()) {
												updateQtyCheck(b1.getId(),
														Integer.parseInt(et.getText().toString()), 1,0);
											} else {
												updateQtyCheck(b1.getId(), 0, 1,0);
											}
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 取消时获取焦点,防止条码枪失效
											new onFocusThread(onFocusHandler).start();
										}
									}).show();
						} else {
							// The product exists but is not in this box.
							Toast.makeText(BoxChaxunActivity.this, "装箱单中不存在的条码", Toast.LENGTH_SHORT).show();
							new onFocusThread(onFocusHandler).start();
						}
					}
				}
				return true;
			}
			return false;
		}
	};
	/**
	 * Sends a single empty message from a background thread so that onFocusHandler does the
	 * refocusing.
	 */
	public class onFocusThread extends Thread {
		Handler handler;
		public onFocusThread(Handler h) {
			this.handler = h;
		}
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	Handler onFocusHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final EditText ed = (EditText) findViewById(R.id.erweima);
			// Waits 200 ms before refocusing so the toast or closing dialog does not take the
			// focus back.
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
	 * Can be called from any thread; the field update always runs on the UI thread.
	 */
	public void onFocus() {
		this.runOnUiThread(new Runnable() {
			@SuppressLint("NewApi")
			public void run() {
				ed_erweima.requestFocus();
				ed_erweima.setHint(ed_erweima.getText().toString());
				ed_erweima.setText("");
			}
		});
	}
}
