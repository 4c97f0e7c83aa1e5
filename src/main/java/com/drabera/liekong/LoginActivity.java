/*
 * Login screen with two tabs: the password tab (curPage 0) and the SMS dynamic-code tab (curPage
 * 1), each with its own phone and secret field. Commit checks the phone number, posts a login to
 * the register-or-login endpoint and, on code "1000", stores the user in the default
 * SharedPreferences before opening MainActivity. The code-sent text posts the phone to the SMS
 * endpoint and starts a 60-second TimeCount that keeps it unclickable and shows the remaining
 * seconds. onStart treats a stored non-empty user_id as logged in and skips straight to
 * MainActivity. The request callbacks share the gson field created in onCreate.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.UserBean;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends AppCompatActivity {
    TextView tv_tab_1;
    TextView tv_tab_2;
    FrameLayout fl_login_password;
    FrameLayout fl_login_message;
    /**
     * Index 0 holds the password tab's fields and index 1 the message tab's; every read goes
     * through curPage, so the add order in onCreate must match the tab numbering.
     */
    List<EditText> nameList = new ArrayList<>();
    List<EditText> pwList = new ArrayList<>();

    /**
     * Subtracted from curPage to form the logintype sent and stored: password tab 2 - 0 = "2",
     * message tab 2 - 1 = "1".
     */
    int passwordLoginType = 2;
    /**
     * Set only by the tab click listeners; it selects which phone and secret fields commit,
     * forget-password and send-code read.
     */
    int curPage = 0;

    TextView tv_code_sent;
    TextView tv_login_forget;
    TextView tv_login_register;
    Button bn_commit;

    /**
     * Replaced with a fresh map for each login or SMS request, so no parameters carry over between
     * the two endpoints.
     */
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        gson = new Gson();
        // Created before any listener can fire; 60000 ms total with a 1000 ms tick, so the label
        // counts down once per second for a minute.
        time = new TimeCount(60000, 1000);


        nameList.add((EditText) findViewById(R.id.et_login_name_1));
        nameList.add((EditText) findViewById(R.id.et_login_name_2));
        pwList.add((EditText) findViewById(R.id.et_login_password_1));
        pwList.add((EditText) findViewById(R.id.et_login_password_2));

        fl_login_password = (FrameLayout) findViewById(R.id.fl_login_password);
        fl_login_message = (FrameLayout) findViewById(R.id.fl_login_message);

        tv_tab_1 = (TextView) findViewById(R.id.tv_tab_1);
        tv_tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重置样式
                tv_tab_1.setBackgroundResource(R.drawable.bg_black_on_left);
                tv_tab_2.setBackgroundResource(R.drawable.bg_black_off_right);
                fl_login_password.setVisibility(View.VISIBLE);
                // INVISIBLE hides the other tab's frame without taking it out of the layout; the
                // message tab's listener mirrors this with the frames swapped.
                fl_login_message.setVisibility(View.INVISIBLE);
                curPage = 0;
            }
        });

        tv_tab_2 = (TextView) findViewById(R.id.tv_tab_2);
        tv_tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_tab_1.setBackgroundResource(R.drawable.bg_black_off_left);
                tv_tab_2.setBackgroundResource(R.drawable.bg_black_on_right);
                fl_login_password.setVisibility(View.INVISIBLE);
                fl_login_message.setVisibility(View.VISIBLE);
                curPage = 1;
            }
        });

        // Tapping the background of the main layout dismisses the soft keyboard.
        View mainView = findViewById(R.id.ll_login_main);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBord(v);
            }
        });

        //登录，注册，忘记密码，提交
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.login_login);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone must be non-empty after trimming, start with "1" and be exactly 11
                // characters long. The last two checks use the untrimmed text, so a leading or
                // trailing space fails them.
                if (!String.valueOf(nameList.get(curPage).getText()).trim().equals("") && String.valueOf(nameList.get(curPage).getText()).startsWith("1") && String.valueOf(nameList.get(curPage).getText()).length() == 11) {
                    //检测网络，登录
                    if (Utils.isConnected(LoginActivity.this)) {
                        String url = UrlServerConfig.REGISTERORLOGINACCOUNT;
                        params = new HashMap<>();
                        params.put("logintype", ((passwordLoginType - curPage) + ""));
                        // The phone is sent as both loginName and mobile; password carries the
                        // current tab's secret field, which is the password or the SMS code
                        // depending on the tab.
                        params.put("loginName", String.valueOf(nameList.get(curPage).getText()));
                        params.put("mobile", String.valueOf(nameList.get(curPage).getText()));
                        params.put("password", String.valueOf(pwList.get(curPage).getText()));

                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // A network failure is only printed to the log; the user sees no
                                // message.
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if(TextUtils.isEmpty(response)) {
                                    Toast.makeText(LoginActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<UserBean>>(){}.getType();
                                    InfoJsonBean<UserBean> info = gson.fromJson(response, type);


                                    if(info.getResult().getResultCode().equals("1000")) {
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
                                        // commit() below writes these values synchronously, so
                                        // user_id is saved before MainActivity starts and a later
                                        // onStart finds it.
                                        editor.putString("user_id", info.getData().getId());
                                        editor.putString("user_wide", info.getData().getWide());
                                        editor.putString("user_name", String.valueOf(nameList.get(curPage).getText()));
                                        // Stores the MD5 hex digest from MD5Util.md5Hex of
                                        // whatever was typed in the current tab's secret field.
                                        editor.putString("user_pw", MD5Util.md5Hex(String.valueOf(pwList.get(curPage).getText())));
                                        editor.putString("loginType", ((passwordLoginType - curPage) + ""));
                                        editor.commit();

                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        // Finishing here means pressing back in MainActivity does
                                        // not return to the login screen.
                                        LoginActivity.this.finish();
                                    } else {
                                        Toast.makeText(LoginActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                    } else {
                        Toast.makeText(LoginActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });
        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        tv_login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //注册页面

                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
        tv_login_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //找回密码
                Intent it = new Intent(LoginActivity.this, FindBackActivity.class);
                // Hands the trimmed phone of the current tab to FindBackActivity as "logname".
                it.putExtra("logname", String.valueOf(nameList.get(curPage).getText()).trim());
                startActivity(it);
            }
        });
        tv_code_sent = (TextView) findViewById(R.id.tv_code_sent);
        tv_code_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(LoginActivity.this)) {
                    // Unlike commit, this check is only for an empty field: no trim, prefix or
                    // length test.
                    if (!String.valueOf(nameList.get(curPage).getText()).equals("")) {
                        // The countdown starts before the request is sent, so the text stays
                        // locked for the full minute even if sending fails.
                        time.start();
                        String url = UrlServerConfig.SENDSMSPASSWORD;
                        params = new HashMap<>();
                        params.put("mobile", String.valueOf(nameList.get(curPage).getText()));

                        Toast.makeText(LoginActivity.this, "正在发送动态码", Toast.LENGTH_SHORT).show();

                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {

                                if(TextUtils.isEmpty(response)) {
                                    Toast.makeText(LoginActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();

                                } else {
                                    // The raw InfoJsonBean type is used because only the result
                                    // code and message are read from this reply.
                                    Type type = new TypeToken<InfoJsonBean>(){}.getType();
                                    InfoJsonBean info = gson.fromJson(response, type);
                                    if(info.getResult().getResultCode().equals("1000")) {
                                        Toast.makeText(LoginActivity.this, R.string.login_check_code_already, Toast.LENGTH_SHORT).show();

                                    } else {
                                        Toast.makeText(LoginActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.login_logname_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }

            }
        });

        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from RegisterActivity or FindBackActivity, so
        // once a user_id is stored this screen closes itself immediately.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getString("user_id", "").equals("")) {
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        }
    }

    //点击除特定组件外，让虚拟键盘消失
    private void hideKeyBord(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v
                .getWindowToken(), 0);
    }

    /**
     * Each tick makes the code-sent text unclickable and shows the whole seconds left; onFinish
     * restores the resend label and makes it clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            tv_code_sent.setText(R.string.login_check_code_resent);
            tv_code_sent.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_code_sent.setClickable(false);
            // Integer division truncates, e.g. 45300 ms left shows "45秒".
            tv_code_sent.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private Gson gson;

    private TimeCount time;
}
