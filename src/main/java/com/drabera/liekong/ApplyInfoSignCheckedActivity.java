/*
 * Shows the outcome of a successful on-site sign-in using the "num", "message" and "type" extras
 * set by ApplyInfoSignCheckActivity. Its button, relabelled as refresh, resends the same sign-in
 * request for the round named by "type" and rewrites the time and number views in place instead of
 * opening another screen. The recruitment id again comes from the "recruitmentId" entry in default
 * SharedPreferences.
 */
package com.drabera.liekong;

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

public class ApplyInfoSignCheckedActivity extends AppCompatActivity {
    SharedPreferences prefs;

    /**
     * tv_tip_num and tv_tip_time are bound in onCreate and later overwritten by signActive's
     * callback, so they must exist before the refresh button can be pressed.
     */
    TextView tv_return,tv_tab,tv_tip_type,tv_tip_num,tv_tip_time,tv_tip_notice;
    HashMap<String,String> params;
    String url="";
    Gson gson;
    Button bn_commit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_sign_checked);
        gson = new Gson();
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
        bn_commit = (Button) findViewById(R.id.bn_commit);
        // Same button id as on the sign-in screen, but here a press repeats the request to refresh
        // the displayed number.
        bn_commit.setText("刷新");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing "type" extra defaults to 0, which selects the first-round endpoint and
                // the first-round team fields.
                signActive(getIntent().getIntExtra("type", 0));
            }
        });
        tv_tip_type = (TextView) findViewById(R.id.tv_tip_type);
        tv_tip_type.setText("恭喜！签到成功");
        tv_tip_num = (TextView) findViewById(R.id.tv_tip_num);
        // The label arrives preformatted from the previous screen, e.g. "3组 - 12号"; a missing
        // extra leaves the view blank.
        tv_tip_num.setText(getIntent().getStringExtra("num"));
        tv_tip_time = (TextView) findViewById(R.id.tv_tip_time);
        tv_tip_time.setText("时间： " + getIntent().getStringExtra("message"));
        tv_tip_notice = (TextView) findViewById(R.id.tv_tip_notice);
        tv_tip_notice.setText("注意事项" + "\n" +
                "· 请仔确保您当前身处活动现场" + "\n" +
                "· 请牢记编号，现场可能随时叫号" + "\n" +
                "· 请确保您用于注册空空的手机号码保持畅通状态，现场有可能更新编号，并向您发送短信提醒" + "\n" +
                "· 也可点击下方刷新按钮");
        //把活动添加到Activity栈中集中管理
        MyApplication.getInstance().addActivity(this);
    }
    /**
     * Sends the same request as the sign-in screen, rebuilding params on each call; any nonzero
     * type uses the second-round endpoint and fields.
     */
    public void signActive(final int type){
        if(type==0){
            url= UrlServerConfig.SENDFIRSTSIGNCHECK;
        }
        else{
            url= UrlServerConfig.SENDSECONDSIGNCHECK;
        }
        params= Utils.postCommentParams(this);
        params.put("recruitmentId",prefs.getString("recruitmentId",""));
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Failures are only logged, and the views keep their previous values.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ApplyInfoSignCheckedActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type jsonType = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, jsonType);
                    // On "1000" the activity stays open and only the two text views change; for
                    // example, type 1 with secondTeam 2 and secondNum 7 shows "2组 - 7号".
                    if (info.getResult().getResultCode().equals("1000")) {
                        tv_tip_time.setText("时间： "+info.getData().getMessage());
                        if(type==0){
                            tv_tip_num.setText(info.getData().getFirstTeam()+"组 - " + info.getData().getFirstNum()+"号");
                        }
                        else{
                            tv_tip_num.setText(info.getData().getSecondTeam()+"组 - "+info.getData().getSecondNum()+"号");
                        }
                    }
                    else if (info.getResult().getResultCode().equals("3436")) {
                        // Code "3436" is handed to Utils.isCheckOut; any other code falls through
                        // to a toast with the server's view message.
                        Utils.isCheckOut(ApplyInfoSignCheckedActivity.this);
                    } else {
                        Toast.makeText(ApplyInfoSignCheckedActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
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
                // Back finishes this screen; because the sign-in screen already finished itself,
                // this returns to whatever screen lay beneath it.
                finish();
                overridePendingTransition(R.anim.left_out,R.anim.left_in);
                break;
            default:
                break;
        }
        return false;
    }
}
