/*
 * Lets a signed-in user change their password. The three fields are checked locally, and the typed
 * old password is compared, as an MD5 hex, with the hash stored under "user_pw" in the default
 * SharedPreferences. The old, new and confirm values are then posted in hashed form. On result
 * code "1000" the new hash replaces the stored one and the screen closes. initView must run before
 * initData, because initData reads prefs and initView assigns it.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * 修改密码
 */
public class ModifyPasswordActivity extends Activity implements View.OnClickListener {
    private LinearLayout ll_return;
    private TextView tv_title_content;
    private Gson gson;
    private EditText et_old_psw;
    private EditText et_new_psw;
    private EditText et_new_psw_again;
    private SharedPreferences prefs;
    private Button btn_modify_psw;
    /**
     * MD5 hex of the current password, read once in initData, or an empty string when "user_pw" is
     * absent; the old-password check compares against it.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // initData reads prefs, which initView assigns, so swapping these two calls would throw a
        // NullPointerException.
        initView();
        initData();
        MyApplication.getInstance().addActivity(this);
    }

    private void initData() {
        password = prefs.getString("user_pw", "");
    }

    private void initView() {
        ll_return = (LinearLayout) findViewById(R.id.ll_return);
        ll_return.setOnClickListener(this);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("修改密码");
        gson = new Gson();
        et_old_psw = (EditText) findViewById(R.id.et_old_psw);
        et_new_psw = (EditText) findViewById(R.id.et_new_psw);
        et_new_psw_again = (EditText) findViewById(R.id.et_new_psw_again);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        btn_modify_psw = (Button) findViewById(R.id.btn_modify_psw);
        btn_modify_psw.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_modify_psw and ll_return register this listener, so these are the only ids
        // handled.
        switch (v.getId()) {
            case R.id.btn_modify_psw:
                // Checks run in order and only the first failure shows a toast; with the old field
                // empty and the new fields mismatched, only "密码不能为空" appears.
                if (TextUtils.isEmpty(et_old_psw.getText().toString())) {
                    Toast.makeText(ModifyPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_new_psw.getText().toString())) {
                    Toast.makeText(ModifyPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(et_new_psw_again.getText().toString())) {
                    Toast.makeText(ModifyPasswordActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (!MD5Util.md5Hex(et_old_psw.getText().toString()).equals(password)) {
                    Toast.makeText(ModifyPasswordActivity.this, "原密码不正确", Toast.LENGTH_SHORT).show();
                } else if (!et_new_psw.getText().toString().equals(et_new_psw_again.getText().toString())) {
                    Toast.makeText(ModifyPasswordActivity.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // Reached only when all five checks pass.
                    modifyPassword();
                }
                break;
            case R.id.ll_return:
                finish();
                break;
        }
    }

    /**
     * 修改密码
     */
    private void modifyPassword() {
        String url = UrlServerConfig.MODIFYPSW;
        // Common request fields come from Utils.postCommentParams; the user id is "" when none is
        // stored.
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("id", prefs.getString("user_id", ""));
        // The old password is hashed twice with the salt appended between the passes,
        // md5Hex(md5Hex(old) + PASSWORD_SALT), unlike the two new values below.
        params.put("oldPassword", MD5Util.md5Hex(MD5Util.md5Hex(et_old_psw.getText().toString()) + Utils.PASSWORD_SALT));
        params.put("password", MD5Util.md5Hex(et_new_psw.getText().toString()));
        params.put("confirmPassword", MD5Util.md5Hex(et_new_psw_again.getText().toString()));

        // Posts asynchronously, so prefs stay unchanged until a success response arrives.
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // A null or empty body shows the lost-contact toast and returns before Gson parses
                // anything.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ModifyPasswordActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                Type p_type = new TypeToken<InfoJsonBean>() {
                }.getType();
                InfoJsonBean infoJsonBean = gson.fromJson(response, p_type);
                // The constant is on the left so a null result code is treated as failure instead
                // of throwing; any code other than "1000" leaves the screen open without feedback.
                if ("1000".equals(infoJsonBean.getResult().getResultCode())) {
                    Toast.makeText(ModifyPasswordActivity.this, "修改成功",
                            Toast.LENGTH_SHORT).show();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("user_pw", MD5Util.md5Hex(et_new_psw.getText().toString()));
                    // commit writes synchronously, so the new hash is saved before finish closes
                    // the screen.
                    editor.commit();
                    finish();
                }
            }
        });
    }
}
