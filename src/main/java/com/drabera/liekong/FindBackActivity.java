package com.drabera.liekong;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 找回密码：复用注册页面布局。手机号 + 短信验证码 + 两次新密码
 */
public class FindBackActivity extends AppCompatActivity {

    TextView tv_return;
    TextView tv_tab;
    TextView tv_register_code_sent;
    TextView tv_login_login;

    EditText et_login_name;
    EditText et_login_code;
    EditText et_login_password;
    EditText et_login_password_sure;

    Button bn_commit;

    HashMap<String, String> params;

    Gson gson;

    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        gson = new Gson();
        time = new TimeCount(60000, 1000);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("找回密码");

        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        et_login_password_sure = (EditText) findViewById(R.id.et_login_password_sure);

        //登录页带过来的手机号
        String logname = getIntent().getStringExtra("logname");
        if (!TextUtils.isEmpty(logname)) {
            et_login_name.setText(logname);
        }

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("重置密码");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(FindBackActivity.this)) {
                    if (TextUtils.isEmpty(String.valueOf(et_login_name.getText()).trim())) {
                        Toast.makeText(FindBackActivity.this, R.string.login_logname_tip, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(et_login_password.getText()) || TextUtils.isEmpty(et_login_password_sure.getText())) {
                        Toast.makeText(FindBackActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (et_login_password.getText().toString().length() < 6 || et_login_password.getText().toString().length() > 15) {
                        Toast.makeText(FindBackActivity.this, "密码长度为6~15位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (String.valueOf(et_login_password.getText()).equals(String.valueOf(et_login_password_sure.getText()))) {
                        String url = UrlServerConfig.FINDPASSWORD;
                        params = new HashMap<String, String>();
                        params.put("phonenumber", String.valueOf(et_login_name.getText()).trim());
                        params.put("vlidatenum", String.valueOf(et_login_code.getText()).trim());
                        params.put("password", String.valueOf(et_login_password.getText()));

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
                                        Toast.makeText(FindBackActivity.this, "密码已重置，请重新登录", Toast.LENGTH_SHORT).show();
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

        tv_register_code_sent = (TextView) findViewById(R.id.tv_register_code_sent);
        tv_register_code_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(FindBackActivity.this)) {
                    if (!String.valueOf(et_login_name.getText()).trim().equals("")) {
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

        tv_login_login = (TextView) findViewById(R.id.tv_login_login);
        tv_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyApplication.getInstance().addActivity(FindBackActivity.this);
    }

    @Override
    protected void onDestroy() {
        time.cancel();
        super.onDestroy();
    }

    class TimeCount extends CountDownTimer {

        //第一个参数是总的倒计时时间，第二个是间隔时间
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_register_code_sent.setText(R.string.login_check_code_resent);
            tv_register_code_sent.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_register_code_sent.setClickable(false);
            tv_register_code_sent.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
