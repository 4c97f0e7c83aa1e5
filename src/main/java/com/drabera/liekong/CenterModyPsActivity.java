/*
 * Changes the signed-in user's password. The commit handler makes four checks in turn: no field
 * empty, the old password matching the stored hash, the new one 6 to 15 characters long, and the
 * confirmation equal to it. It stops at the first failure with a toast, so only input that passes
 * all four reaches the server. The base map from Utils.postCommentParams is built once in onCreate
 * and reused on every click, and each send overwrites the same four keys. On success the new hash
 * is saved to the default shared preferences under "user_pw" and the screen closes.
 */
package com.drabera.liekong;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterModyPsActivity extends AppCompatActivity {
    Button bn_commit;
    TextView tv_return,tv_tab;
    EditText et_login_password,et_login_password_new,et_login_password_sure;
    Gson gson;
    String url= UrlServerConfig.PASSWORDUPDATE;
    /**
     * Built once in onCreate. It supplies "bi.password" for the local check and "bi.mi" as the id
     * sent with the request.
     */
    HashMap<String, String> params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_mody_ps);
        gson=new Gson();
        params= Utils.postCommentParams(CenterModyPsActivity.this);
        tv_return= (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab= (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("修改密码");
        et_login_password= (EditText) findViewById(R.id.et_login_password);
        et_login_password.setOnKeyListener(onKey);
        et_login_password_new= (EditText) findViewById(R.id.et_login_password_new);
        et_login_password_new.setOnKeyListener(onKey);
        et_login_password_sure= (EditText) findViewById(R.id.et_login_password_sure);
        et_login_password_sure.setOnKeyListener(onKey);
        bn_commit=(Button)findViewById(R.id.bn_commit);
        bn_commit.setText("确认修改");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(et_login_password.getText())||TextUtils.isEmpty(et_login_password_new.getText())||TextUtils.isEmpty(et_login_password_sure.getText())){
                    Toast.makeText(CenterModyPsActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
                }else {
                    // The old password is hashed as md5(md5(input) + PASSWORD_SALT) and compared
                    // with "bi.password" on the device, so a wrong old password is rejected
                    // without any request.
                    String old_pw= MD5Util.md5Hex(MD5Util.md5Hex(String.valueOf(et_login_password.getText()))+ Utils.PASSWORD_SALT);
                    if(!old_pw.equals(params.get("bi.password"))){
                        Toast.makeText(CenterModyPsActivity.this,"原始密码错误",Toast.LENGTH_SHORT).show();
                    }else{
                        // Both bounds are inclusive: 6 and 15 characters pass, while 5 or 16 fail.
                        if(et_login_password_new.getText().toString().length()<6||et_login_password_new.getText().toString().length()>15){
                            Toast.makeText(CenterModyPsActivity.this,"密码长度为6~15位",Toast.LENGTH_SHORT).show();
                        }else
                        if (!et_login_password_new.getText().toString().equals(et_login_password_sure.getText().toString())) {
                            Toast.makeText(CenterModyPsActivity.this,"请重新确认密码",Toast.LENGTH_SHORT).show();
                        } else {
                            // The old password is sent as the salted double hash, while the new
                            // password and its confirmation are each sent as a single unsalted
                            // md5.
                            params.put("id",params.get("bi.mi"));
                            params.put("oldPassword", old_pw);
                            params.put("password", MD5Util.md5Hex(et_login_password_new.getText().toString()));
                            params.put("confirmPassword",MD5Util.md5Hex(et_login_password_sure.getText().toString()));
                            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                                // A request failure only prints the stack trace; the user sees no
                                // message and the screen stays open.
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(final String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(CenterModyPsActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Type p_type = new TypeToken<InfoJsonBean>() {
                                        }.getType();
                                        InfoJsonBean info = gson.fromJson(response, p_type);
                                        // Only result 1000 counts as success; every other code,
                                        // 3436 included, shows the server's viewMessage.
                                        if (info.getResult().getResultCode().equals("1000")) {
                                            Toast.makeText(CenterModyPsActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                                            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(CenterModyPsActivity.this).edit();
                                            // Stores the single md5 of the new password, the same
                                            // form that was sent as "password".
                                            editor.putString("user_pw", MD5Util.md5Hex(et_login_password_new.getText().toString()));
                                            editor.commit();//提交刷新数据
                                            finish();
                                            overridePendingTransition(R.anim.left_out, R.anim.left_in);
                                        } else {
                                            Toast.makeText(CenterModyPsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Enter hides the soft keyboard when the input method is active and returns true, so the
     * password fields never receive it. All other keys return false and reach the field as usual.
     */
    View.OnKeyListener onKey=new View.OnKeyListener(){

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().
                        getSystemService(INPUT_METHOD_SERVICE);
                if( imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }
}
