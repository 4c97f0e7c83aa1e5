/*
 * Resets a forgotten password on top of the registration screen's views. One button asks the
 * server to send an SMS code to the entered phone number; the other checks the form and posts the
 * phone number, code and new password. Both requests go through OkHttpClientManager.postAsyn, and
 * the reply is parsed into InfoJsonBean, where result code "1000" means success and any other code
 * shows the server's view message. The inherited params map is rebuilt for each request. The
 * inherited time object is started on each code request and cancelled in onDestroy.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 找回密码：沿用注册页面（布局、控件、返回和登录链接、倒计时），换上重置密码和找回密码短信的处理。
 * 手机号 + 短信验证码 + 两次新密码
 */
public class FindBackActivity extends RegisterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tv_tab.setText("找回密码");

        //登录页带过来的手机号
        String logname = getIntent().getStringExtra("logname");
        // Only a non-empty phone number from the login screen is copied in, so a missing extra
        // leaves the field as the registration layout made it.
        if (!TextUtils.isEmpty(logname)) {
            et_login_name.setText(logname);
        }

        bn_commit.setText("重置密码");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order, and the first failure shows a toast and stops:
                // network, phone number, both password fields, length, then equality of the two
                // passwords.
                if (Utils.isConnected(FindBackActivity.this)) {
                    if (TextUtils.isEmpty(String.valueOf(et_login_name.getText()).trim())) {
                        Toast.makeText(FindBackActivity.this, R.string.login_logname_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(et_login_password.getText()) || TextUtils.isEmpty(et_login_password_sure.getText())) {
                        Toast.makeText(FindBackActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Length is counted on the untrimmed text: a 5-character password is refused,
                    // while 6 through 15 characters pass, so "123456" goes on to the equality
                    // check.
                    if (et_login_password.getText().toString().length() < 6 || et_login_password.getText().toString().length() > 15) {
                        Toast.makeText(FindBackActivity.this, "密码长度为6~15位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (String.valueOf(et_login_password.getText()).equals(String.valueOf(et_login_password_sure.getText()))) {
                        String url = UrlServerConfig.FINDPASSWORD;
                        params = new HashMap<String, String>();
                        // The phone number and code are trimmed, but the password is sent exactly
                        // as typed, so spaces in it count toward the length and are kept.
                        params.put("phonenumber", String.valueOf(et_login_name.getText()).trim());
                        params.put("vlidatenum", String.valueOf(et_login_code.getText()).trim());
                        params.put("password", String.valueOf(et_login_password.getText()));

                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // A failed request is only logged; the user sees no message.
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                // An empty body is treated as a lost server rather than parsed.
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(FindBackActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean>() {
                                    }.getType();
                                    InfoJsonBean info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        Toast.makeText(FindBackActivity.this, "密码已重置，请重新登录", Toast.LENGTH_SHORT).show();
                                        // Closing after success returns to the screen that started
                                        // this one.
                                        finish();
                                    } else {
                                        Toast.makeText(FindBackActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(FindBackActivity.this, R.string.login_password_error_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindBackActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_register_code_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(FindBackActivity.this)) {
                    // The phone number is only checked for being non-blank before the code is
                    // requested.
                    if (!String.valueOf(et_login_name.getText()).trim().equals("")) {
                        // Started before the request is sent, so it runs whether or not the SMS
                        // request succeeds.
                        time.start();
                        String url = UrlServerConfig.SENDSMSPASSWORD;
                        params = new HashMap<String, String>();
                        params.put("mobile", String.valueOf(et_login_name.getText()).trim());
                        Toast.makeText(FindBackActivity.this, "正在发送验证码", Toast.LENGTH_SHORT).show();
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(FindBackActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean>() {
                                    }.getType();
                                    InfoJsonBean info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        Toast.makeText(FindBackActivity.this, R.string.login_check_code_already, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(FindBackActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(FindBackActivity.this, R.string.login_logname_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FindBackActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Cancels the countdown started by the code button before the superclass teardown, so it stops
     * with the screen.
     */
    @Override
    protected void onDestroy() {
        time.cancel();
        super.onDestroy();
    }
}
