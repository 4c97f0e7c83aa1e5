/*
 * Shows the on-site sign-in screen for a first or second round, chosen by the integer "type"
 * extra, and posts the sign-in request when the button is pressed. The recruitment id is read from
 * default SharedPreferences under "recruitmentId", the key ApplyStationsActivity writes when an
 * item is opened. A reply with code "1000" is turned into a team-and-number label and passed,
 * together with the type and the server message, to ApplyInfoSignCheckedActivity, after which this
 * screen finishes itself.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoSignCheckActivity extends AppCompatActivity {
    SharedPreferences prefs;
    TextView tv_return,tv_tab,tv_tip_type,tv_tip_time,tv_tip_notice;
    HashMap<String,String> params;
    String url="";
    Gson gson;
    Button bn_commit;
    /**
     * onCreate indexes this array with the "type" extra, so only 0 and 1 are valid there, while
     * signActive sends any nonzero type to the second-round endpoint.
     */
    String[] titles={"初审考核","复审考核"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_sign_check);
        gson=new Gson();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        tv_return=(TextView)findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out,R.anim.left_in);
            }
        });
        tv_tab=(TextView)findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.info_sign);
        bn_commit=(Button)findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.info_sign_num);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is reread from the launching Intent on every press; a missing extra
                // defaults to 0, the first round.
                signActive(getIntent().getIntExtra("type", 0));
            }
        });
        tv_tip_type=(TextView)findViewById(R.id.tv_tip_type);
        tv_tip_type.setText("您目前可参与 "+titles[getIntent().getIntExtra("type",0)]+" 现场签到");
        tv_tip_time=(TextView)findViewById(R.id.tv_tip_time);
        // The "message" extra is shown as-is; if it is absent, string concatenation renders it as
        // "null" after the prefix.
        tv_tip_time.setText("时间： " + getIntent().getStringExtra("message"));
        tv_tip_notice=(TextView)findViewById(R.id.tv_tip_notice);
        tv_tip_notice.setText("注意事项" + "\n" +
                "· 请仔细核对实际的报名通知， 确认存在实际的招聘考核活动" + "\n" +
                "· 请仔确保您当前身处活动现场");
        //把活动添加到Activity栈中集中管理
        MyApplication.getInstance().addActivity(this);
    }
    /**
     * Picks the endpoint from type, rebuilds params from Utils.postCommentParams on every call so
     * no key from an earlier press lingers, adds the recruitment id and posts asynchronously; all
     * result handling happens in the callback.
     */
    public void signActive(final int type){
        if(type==0){
            url= UrlServerConfig.SENDFIRSTSIGNCHECK;
        }
        else{
            url= UrlServerConfig.SENDSECONDSIGNCHECK;
        }
        params= Utils.postCommentParams(this);
        // Falls back to an empty string when no recruitment has been stored yet.
        params.put("recruitmentId",prefs.getString("recruitmentId",""));
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Failures are only logged, so the user gets no feedback and stays on this screen.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // A null or empty body is reported as a lost server without attempting to parse
                // it.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ApplyInfoSignCheckActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The TypeToken keeps the generic argument so Gson fills data as an
                    // EnrollWithBLOBs rather than a map.
                    Type jsonType = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, jsonType);
                    // Code "1000" is the only branch that leaves this screen; "3436" is handed to
                    // Utils.isCheckOut, and any other code shows the server's view message.
                    if (info.getResult().getResultCode().equals("1000")) {
                        Intent it = new Intent(ApplyInfoSignCheckActivity.this, ApplyInfoSignCheckedActivity.class);
                        it.putExtra("type", type);
                        it.putExtra("message",info.getData().getMessage());
                        if (type == 0) {
                            // Builds the label the next screen displays, e.g. firstTeam 3 and
                            // firstNum 12 give "3组 - 12号"; any nonzero type uses the second-round
                            // fields instead.
                            it.putExtra("num", info.getData().getFirstTeam() + "组 - " + info.getData().getFirstNum() + "号");
                        } else {
                            it.putExtra("num", info.getData().getSecondTeam() + "组 - " + info.getData().getSecondNum() + "号");
                        }
                        startActivity(it);
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        // Finishing after starting the next screen removes this one from the back
                        // stack, so going back from the result screen does not return here.
                        finish();
                    }
                    else if (info.getResult().getResultCode().equals("3436")) {
                        Utils.isCheckOut(ApplyInfoSignCheckActivity.this);
                    } else {
                        Toast.makeText(ApplyInfoSignCheckActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //监听返回键
            case KeyEvent.KEYCODE_BACK:
                // Back finishes with the same left-slide animation as the return button; returning
                // false leaves every key, including back, unconsumed.
                finish();
                overridePendingTransition(R.anim.left_out,R.anim.left_in);
                break;
            default:
                break;
        }
        return false;
    }
}
