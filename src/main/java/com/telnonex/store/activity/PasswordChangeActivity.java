/*
 * Lets the user change the account password: the three fields are checked on the UI thread, and
 * the request is then sent from a background thread. The result comes back to the UI thread
 * through loginHandler, which closes the progress dialog and then either returns to the main menu
 * or shows the error. The unit code and role sent with the request come from the "shop_info"
 * preferences that MainActivity also reads.
 */
package com.telnonex.store.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.store.api.API;
import com.telnonex.store.util.FunctionUtil;

import java.util.Map;

public class PasswordChangeActivity extends Activity {

    private EditText ed_oldpassword;

    private EditText ed_newpassword;

    private EditText ed_newpassword2;

    private Button submit;

    /**
     * Shown after the request thread starts and dismissed by loginHandler when the result arrives.
     */
    ProgressDialog progressDialog;// 进度条对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_change);
        TextView title = (TextView) findViewById(R.id.TITLE_TEXT);
        title.setText("密码修改");
        ed_oldpassword = (EditText) findViewById(R.id.oldpassword);
        ed_newpassword = (EditText) findViewById(R.id.newpassword);
        ed_newpassword2 = (EditText) findViewById(R.id.newpassword2);
        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            // 修改密码逻辑实现
            @Override
            public void onClick(View arg0) {
                String oldpassword = ed_oldpassword.getText().toString();
                String newpassword = ed_newpassword.getText().toString();
                String newpassword2 = ed_newpassword2.getText().toString();

                // Checks run in order, and only the first failure is reported, with focus moved to
                // the field to fix. For example, with new "abc" and confirm "abd", the mismatch
                // branch fires and focus goes to the new-password field.
                if (oldpassword.length() <= 0) {
                    Toast.makeText(PasswordChangeActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                    ed_oldpassword.requestFocus();
                } else if (newpassword.length() <= 0) {
                    Toast.makeText(PasswordChangeActivity.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    ed_newpassword.requestFocus();
                } else if (newpassword2.length() <= 0) {
                    Toast.makeText(PasswordChangeActivity.this, "确认新密码不能为空", Toast.LENGTH_SHORT).show();
                    ed_newpassword2.requestFocus();
                } else if (!newpassword.equals(newpassword2)) {
                    Toast.makeText(PasswordChangeActivity.this, "新密码和确认新密码不一致", Toast.LENGTH_SHORT).show();
                    ed_newpassword.requestFocus();
                } else if (oldpassword.equals(newpassword)) {
                    Toast.makeText(PasswordChangeActivity.this, "旧密码和新密码不能相同", Toast.LENGTH_SHORT).show();
                    ed_newpassword.requestFocus();
                } else {
                    // 启动一个子线程去请求修改密码接口
                    new LoginThread(oldpassword, newpassword).start();
                    progressDialog = ProgressDialog.show(PasswordChangeActivity.this, "修改密码", "正在修改密码,请稍后...", true, false);
                }
            }
        });

        findViewById(R.id.button_return).setVisibility(View.VISIBLE);
        // MainActivity finished itself when it opened this screen, so returning starts a new
        // instance of it.
        findViewById(R.id.button_return).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PasswordChangeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @SuppressLint("HandlerLeak")
    Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch, so every outcome closes the dialog.
            progressDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only codes 0 and -1 carry text in obj; code 1 leaves it unset and is never
                    // read.
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    Intent intent = new Intent(PasswordChangeActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public class LoginThread extends Thread {

        String oldpassword;

        String newpassword;

        LoginThread(String oldpassword, String newpassword) {
            this.oldpassword = oldpassword;
            this.newpassword = newpassword;
        }

        public void run() {
            //从Handler获取消息,用于子线程与主线程通信
            Message message = loginHandler.obtainMessage();
            try {
                SharedPreferences sharedPreferences_read = getSharedPreferences("shop_info", MODE_PRIVATE);
                // Missing preference values become empty strings rather than null.
                String unit_code = sharedPreferences_read.getString("unit_code", "");
                String role = sharedPreferences_read.getString("role", "");
                Map<String, String> map = API.passwordChange(unit_code, oldpassword, newpassword, role);
                // Success only when "bool" is exactly the string "true"; any other value is
                // treated as a rejection. A missing "bool" or "message" key throws and falls into
                // the catch with code -1.
                if (map.get("bool").equals("true")) {
                    message.what = 1;
                } else {
                    message.what = 0;
                    message.obj = map.get("message").toString();
                }
            } catch (Exception ex) {
                message.obj = FunctionUtil.handleMessage(ex);
                message.what = -1;
            }
            // Reached on both the normal and exception paths, so exactly one message is sent per
            // request.
            message.sendToTarget();
        }
    }
}
