/*
 * Exchanges a flight, identified by an ID card number and a passenger name, for coupons. Tapping
 * commit makes the button unclickable and runs exchange. exchange validates the inputs in order,
 * posts them with the common parameters to the exchange endpoint and reports the outcome in a
 * toast. Every validation failure and both callback paths make the button clickable again, so a
 * new tap is accepted only after the previous attempt ends. One parameter map is built in onCreate
 * and reused, and each attempt overwrites its partnerId, cardId and pxName entries.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.FlightExchangeBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FlightExchangeActivity extends Activity {

    String url = UrlServerConfig.FLIGHTEXCHANGE;
    TextView tv_return;
    TextView tv_tab;
    Button bn_commit;

    /**
     * Created once from Utils.postCommentParams in onCreate, so values put by one exchange stay in
     * the map until the next exchange replaces them.
     */
    private HashMap<String, String> params;
    private EditText et_id_card_number;
    private EditText et_name;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_exchange);

        gson = new Gson();
        params = Utils.postCommentParams(this);


        initView();
        // The result is kept until the screen finishes.
        setResult(100);
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightExchangeActivity.this.finish();
                // Called right after finish so the closing animation plays; the back key in
                // onKeyDown uses the same pair of animations.
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("航班兑换");
        et_id_card_number = (EditText) findViewById(R.id.et_id_card_number);
        et_name = (EditText) findViewById(R.id.et_name);
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("兑换");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks repeat taps while validation or the request is pending; each exit path in
                // exchange restores clickability.
                bn_commit.setClickable(false);
                exchange();
            }
        });

    }

    private void exchange() {
        // The checks run in this order: an empty ID number, then an ID number that
        // Utils.checkIDCard rejects, then an empty name. Only the first failing check is reported.
        if (TextUtils.isEmpty(et_id_card_number.getText().toString().trim())) {
            Toast.makeText(this, "请输入身份证号码", Toast.LENGTH_SHORT).show();
            bn_commit.setClickable(true);
        }  else if (!Utils.checkIDCard(et_id_card_number.getText().toString().trim())) {
            Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
            bn_commit.setClickable(true);
        }else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
            bn_commit.setClickable(true);
        } else {
            // The partner id is copied from the "bi.mi" entry of the common parameters; if that
            // entry is absent, the value put here is null.
            params.put("partnerId", params.get("bi.mi"));

            params.put("cardId", et_id_card_number.getText().toString().trim());
            params.put("pxName", et_name.getText().toString().trim());

            OkHttpClientManager.postAsyn(url,params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    // A network failure only re-enables the button; no message is shown.
                    bn_commit.setClickable(true);
                }

                @Override
                public void onResponse(String response) {
                    bn_commit.setClickable(true);
                    // An empty body is reported as the server being unreachable, and no JSON is
                    // parsed.
                    if(TextUtils.isEmpty(response)) {
                        Toast.makeText(FlightExchangeActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    } else {

                        Type type = new TypeToken<InfoJsonBean<FlightExchangeBean>>(){}.getType();
                        InfoJsonBean<FlightExchangeBean> ib = gson.fromJson(response, type);
                        // On code "1000" the coupon count from the data goes into the toast, e.g.
                        // a count of 50 gives "恭喜你，成功兑换50空币".
                        if("1000".equals(ib.getResult().getResultCode())) {
                            Toast.makeText(FlightExchangeActivity.this, "恭喜你，成功兑换" + ib.getData().getCoupons() + "空币", Toast.LENGTH_SHORT).show();

                        } else if(ib.getResult().getResultCode().equals("3436")) {
                            // Result code "3436" is handed to Utils.isCheckOut with this activity
                            // instead of being shown as a message.
                            Utils.isCheckOut(FlightExchangeActivity.this);
                        }else {
                            // Any other code shows the server-supplied viewMessage as it is.
                            Toast.makeText(FlightExchangeActivity.this, ib.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the return text. The method returns false
        // for every key, back included, and never calls the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }

}
