/*
 * Creates an account from a phone number, an SMS code and a password typed twice. Tapping the send
 * link starts a 60-second TimeCount, which keeps the link unclickable and shows the seconds left,
 * then posts the number to the SMS endpoint. The commit button checks the network, then checks for
 * empty passwords, then a length of 6 to 15, then that both entries match, and only then posts the
 * registration. On result code "1000" it saves the user fields to default shared preferences,
 * calls MyApplication's register, opens CenterAddInfoActivity and finishes itself.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.util.HashMap;

public class RegisterActivity extends AppCompatActivity {

    TextView tv_return;
    TextView tv_tab;
    TextView tv_register_code_sent;
    TextView tv_login_login;

    EditText et_login_name;
    EditText et_login_code;
    EditText et_login_password;
    EditText et_login_password_sure;

    Button bn_commit;

    /**
     * Replaced with a new map on every send-code or commit tap, so parameters from one request
     * never carry over into the other.
     */
    HashMap<String, String> params;

    Gson gson;

    /**
     * Built once in onCreate with 60000 ms in total and 1000 ms between ticks; the send-code
     * handler restarts this same instance.
     */
    TimeCount time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        gson = new Gson();
        // Created before the listeners are attached, so the send-code handler always finds a timer
        // to start.
        time = new TimeCount(60000, 1000);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.login_register);

        et_login_name = (EditText) findViewById(R.id.et_login_name);
        et_login_code = (EditText) findViewById(R.id.et_login_code);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        et_login_password_sure = (EditText) findViewById(R.id.et_login_password_sure);

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.login_register_login);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(RegisterActivity.this)) {
                    // The empty check runs first, so the length rule below only ever sees
                    // non-empty text.
                    if (TextUtils.isEmpty(et_login_password.getText()) || TextUtils.isEmpty(et_login_password_sure.getText())) {
                        Toast.makeText(RegisterActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Only the first field's length is checked, since the next step requires the
                    // confirmation to be equal. For example, "abc12" has 5 characters and is
                    // rejected, while "abc123" has 6 and passes.
                    if (et_login_password.getText().toString().length() < 6 || et_login_password.getText().toString().length() > 15) {
                        Toast.makeText(RegisterActivity.this, "密码长度为6~15位", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // String.valueOf turns each Editable into plain text, so equals compares the
                    // typed characters; a mismatch shows login_password_error_tip.
                    if (String.valueOf(et_login_password.getText()).equals(String.valueOf(et_login_password_sure.getText()))) {
                        String url = UrlServerConfig.REGISTERACCOUNT;
                        params = new HashMap<String, String>();
                        // The number field fills both phonenumber and username, and wide is always
                        // sent as "1".
                        params.put("wide", "1");
                        params.put("phonenumber", String.valueOf(et_login_name.getText()));
                        params.put("vlidatenum", String.valueOf(et_login_code.getText()));
                        params.put("username", String.valueOf(et_login_name.getText()));
                        params.put("password", String.valueOf(et_login_password.getText()));

                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                // An empty reply shows the server-unreachable toast and is never
                                // handed to Gson.
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(RegisterActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<UserBean>>() {
                                    }.getType();
                                    InfoJsonBean<UserBean> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RegisterActivity.this).edit();
                                        editor.putString("user_id", info.getData().getId());
                                        editor.putString("user_wide", info.getData().getWide());
                                        editor.putString("user_name", String.valueOf(et_login_name.getText()));
                                        // Only the MD5 hex digest of the password is saved, never
                                        // the typed text.
                                        editor.putString("user_pw", MD5Util.md5Hex(String.valueOf(et_login_password.getText())));
                                        editor.putString("loginType", "2");
                                        // commit() writes synchronously, so the saved values are
                                        // already stored when CenterAddInfoActivity starts.
                                        editor.commit();
                                        MyApplication.getInstance().register();
                                        startActivity(new Intent(RegisterActivity.this, CenterAddInfoActivity.class));
                                        finish();
                                    } else {
                                        // Any other result code shows the server's own view
                                        // message and keeps the form open for another try.
                                        Toast.makeText(RegisterActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.login_password_error_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }

        });

        tv_register_code_sent = (TextView) findViewById(R.id.tv_register_code_sent);
        tv_register_code_sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isConnected(RegisterActivity.this)) {
                    // Only an empty number is refused; no format check is made before the code is
                    // requested.
                    if (!String.valueOf(et_login_name.getText()).equals("")) {

                        // The countdown starts before the request goes out, so it runs even if
                        // sending fails, and onError only prints the stack trace.
                        time.start();
                        String url = UrlServerConfig.SENDSMS;
                        params = new HashMap<String, String>();
                        params.put("mobile", String.valueOf(et_login_name.getText()));
                        Toast.makeText(RegisterActivity.this, "正在发送验证码", Toast.LENGTH_SHORT).show();
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                // A non-empty reply is not parsed, so a successful send gives no
                                // feedback beyond the earlier sending toast.
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(RegisterActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(RegisterActivity.this, R.string.login_logname_tip, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RegisterActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_login_login = (TextView) findViewById(R.id.tv_login_login);
        tv_login_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing this screen returns to whichever activity opened it, with no login logic
                // of its own.
                finish();
            }
        });
        MyApplication.getInstance().addActivity(RegisterActivity.this);
    }

    class TimeCount extends CountDownTimer {

        //构造方法有连个参数，第一个是总的倒计时时间，第二个是间隔时间

        public TimeCount(long millisInFuture, long countDownInterval) {

            super(millisInFuture, countDownInterval);

        }

        //当倒计时结束时调用

        @Override
        public void onFinish() {

            // Gives back the resend text and clickability once the 60 seconds are over, so a new
            // code can be requested.
            tv_register_code_sent.setText(R.string.login_check_code_resent);

            tv_register_code_sent.setClickable(true);

        }

        //倒计时过程中的调用会显示当前剩余的时长

        @Override
        public void onTick(long millisUntilFinished) {

            // Clickability is cleared on every tick, which keeps the link disabled for the whole
            // countdown. Integer division shows whole seconds; for example, 45300 ms left displays
            // 45.
            tv_register_code_sent.setClickable(false);

            tv_register_code_sent.setText(millisUntilFinished / 1000 + "秒");

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_register, menu);
        // Returning true makes the inflated menu_register menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
