/*
 * Signs a store user in: the login button starts LoginThread, which calls API.login and checks the
 * server's version record against the installed versionCode. On success the thread refreshes the
 * locally saved shop list and stores unit_code, vendee_code and role in the "shop_info"
 * preferences. It reports a code to loginHandler, which on the main thread closes the progress
 * dialog and then opens MainActivity, opens VersionActivity when an update is forced, or shows an
 * error toast.
 */
package com.telnonex.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.service.DBService;
import com.telnonex.store.util.FunctionUtil;

import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {
	private EditText ed_username;
	private EditText ed_password;
	private RadioGroup radioGroup;
	/**
	 * "0" for the 店员 choice and "1" for any other; it is "0" until the radio selection changes.
	 */
	private String select_role;
	private Button login;
	ProgressDialog  progressDialog;	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView app_title= (TextView)findViewById(R.id.TITLE_TEXT);
        app_title.setText("门店登录");
        ed_username=(EditText)findViewById(R.id.username);
		ed_password=(EditText)findViewById(R.id.password);
		radioGroup=(RadioGroup)findViewById(R.id.rolegroup);
		select_role="0";
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  
		    public void onCheckedChanged(RadioGroup group, int checkedId) {
		            //获取当前单选框的id
		            int radioButtonId = group.getCheckedRadioButtonId();
		            //通过id获取对应的RadioButton
		            RadioButton rb = (RadioButton)LoginActivity.this.findViewById(radioButtonId);
		          // Matching is by label text, so any button whose text is not 店员 maps to role
		          // "1".
		          select_role=rb.getText().toString().equals("店员")?"0":"1";
		    }
		    
		});
		
		login=(Button)findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The name is uppercased before sending, so "abc" and "ABC" log in as the same
				// user; only an empty name is rejected, and the password may be empty.
				String username=ed_username.getText().toString().toUpperCase();
				String password=ed_password.getText().toString();
				if (username.length()<=0){
					Toast.makeText(LoginActivity.this, "用户名不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The thread starts before the dialog is assigned, but its message is handled
					// on the main thread only after this click handler returns, so progressDialog
					// is set by then.
					new LoginThread(username, password,select_role).start();
					progressDialog = ProgressDialog.show(LoginActivity.this, "登录", "正在登录,请稍后...", true, false); 
				}
				
			}
		});        
    }
    
    
    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {      
    		progressDialog.dismiss();
			super.handleMessage(msg);
			 Intent intent;
			// Codes: 1 means login done, 0 means rejected with the server's message, 2 means an
			// update is needed, and -1 carries exception text.
			switch (msg.what){
 			 case 1:
 				    intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					break;
			 case 0:
				  Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			 case 2:  //更新
				
				   intent = new Intent(LoginActivity.this, VersionActivity.class);					
					startActivity(intent);
					finish();
				
			 	 break;
			 default:
				 Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
			     break;
			}
		}
	};

	public String getVersion() {        
		 String version = "";   
		 try {     
		     PackageManager manager = this.getPackageManager();     
		     PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);     
		    // Gives versionCode as text, so 10 becomes "10"; the result stays empty if the lookup
		    // throws.
		    version = info.versionCode + ""; 
		     } catch (Exception e) {     
		    
		     }     
		return version; 
	}  
    public class  LoginThread extends Thread{
		String username,password,role;		
		LoginThread( String userName,String pwd,String roleCode){
			this.username=userName;
			this.password=pwd;
			this.role=roleCode;
		}
		public void run() {
			Message message = loginHandler.obtainMessage();			
			try {
				   Map<String, String> map = API.login(this.username, this.password,this.role);
					// Any value other than "true" counts as a rejected login and is reported with
					// the server's message.
					if (map.get("bool").equals("true")) {
					     Map<String, String> map_version = API.version();
					     String nowVersion=getVersion();					    
					     String versionCode=map_version.get("VERSIONCODE").toString();	
					     String version_type=map_version.get("TYPE").toString();	
						 // Code 2 is sent only when both versions are non-empty, the server code
						 // is above the local one and TYPE is "1"; server 12, local 10 and TYPE
						 // "1" give 2, while TYPE "0" proceeds.
						 if("".equals(versionCode)||"".equals(nowVersion)||(Integer.parseInt(versionCode)<=Integer.parseInt(nowVersion))||!version_type.equals("1")){
						     List<Map<String, String>> shopList;
						     // The business code depends on the role: "641" for role "0" and "622"
						     // for role "1".
						     String bussinesscode="641";
						     if ("1".equals(this.role)){
				                    bussinesscode="622";  
				                }
						      shopList = API.findshop(map.get("unit_code").toString(),bussinesscode);
							     // The stored shop list is replaced only when the server returns
							     // shops; an empty result keeps the previous local list.
							     if (shopList.size() > 0) {
							    	 DBService us=new DBService(LoginActivity.this);
							    	 us.clear("shop");
							         us.shopSave(shopList);						   
							          
							      }
							     message.what = 1;
							     SharedPreferences sharedPreferences = LoginActivity.this.getApplicationContext().getSharedPreferences("shop_info", MODE_PRIVATE);
							    	SharedPreferences.Editor editor = sharedPreferences.edit();
							    	editor.putString("unit_code", map.get("unit_code").toString());
							    	editor.putString("vendee_code", map.get("vendee_code").toString());
							    	editor.putString("role", this.role);
							    	// commit writes synchronously, so the preferences are stored
							    	// before the message reaches the handler and MainActivity
							    	// starts.
							    	editor.commit();							    	
						 }else{
  						      message.what = 2; 
						 }
					}else {
						message.what = 0;
						message.obj = map.get("message").toString();
					}				
			} catch (Exception e) {
				 // Any failure, including a null from a missing map key, ends as code -1 with text
				 // from FunctionUtil.handleMessage.
				 message.obj = FunctionUtil.handleMessage(e);		
				 message.what=-1;
			}
			message.sendToTarget();
		}
	}

}
