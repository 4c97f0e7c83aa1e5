/*
 * Shows the confirmation step for applying to one recruitment. It posts the stored recruitment id
 * to the server and renders the returned HTML notice. It then either lets the commit button open
 * ApplyInfoListActivity or greys the button out when the server reports an existing submission.
 * All server handling runs in the asynchronous callback set up in onCreate, so the button has no
 * click action until a successful response arrives. The return view and the back key both close
 * the screen with the same left-side animation pair.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplySureActivity extends AppCompatActivity {

    TextView tv_return;
    TextView tv_tab;
    Button bn_commit;
    TextView tv_apply_sure_info;
    Gson gson;
    /**
     * Request body for the info call: the common parameters from Utils.postCommentParams plus
     * recruitId, filled once in onCreate.
     */
    HashMap<String, String> params;
    SharedPreferences prefs;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sure);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        gson = new Gson();
        params = Utils.postCommentParams(this);

        // The id is read from the default preferences under recruitmentId; if it was never stored,
        // an empty recruitId is sent.
        params.put("recruitId", prefs.getString("recruitmentId", ""));
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplySureActivity.this.finish();
                ApplySureActivity.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);

            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.apply_sure_info);
        tv_apply_sure_info = (TextView) findViewById(R.id.tv_apply_sure_info);

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.main_apply_sure);
        // Connectivity is checked only once here. When offline, only a toast is shown and no
        // request is made, so the commit button never gets a listener while this screen is open.
        if (Utils.isConnected(ApplySureActivity.this)){
            OkHttpClientManager.postAsyn(UrlServerConfig.GETACTIVITYINFO, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    // An empty body is treated as the server being unreachable, and nothing is
                    // parsed.
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(ApplySureActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    }else{
                        Type p_type = new TypeToken<InfoJsonBean<RecruitmentWithBLOBs>>(){}.getType();
                        InfoJsonBean<RecruitmentWithBLOBs> info = gson.fromJson(response,p_type);
                        // Result code 1000 means success; 3436 hands off to Utils.isCheckOut, and
                        // any other code shows the server's viewMessage.
                        if (info.getResult().getResultCode().equals("1000")) {
                            // The notice is rendered as HTML only when it is present, otherwise
                            // the layout's default text stays.
                            if (info.getData().getInformations() != null && !info.getData().getInformations().equals("")) {
                                tv_apply_sure_info.setText(Html.fromHtml(info.getData().getInformations()));
                            }
                            // An isCan value of 2 means this user has already submitted for this
                            // recruitment. The button is then greyed, made unclickable and given
                            // no listener; any other value enables the next step.
                            if (info.getData().getIsCan().equals("2")){
                                Toast.makeText(ApplySureActivity.this, "您已提交本站点报名信息，如需修改请前往 个人中心-我的报名 进行修改", Toast.LENGTH_SHORT).show();
                                bn_commit.setBackgroundColor(Color.GRAY);
                                bn_commit.setClickable(false);
                            }else {
                                bn_commit.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Connectivity is checked again at tap time, since it may
                                        // have dropped after the screen loaded.
                                        if (Utils.isConnected(ApplySureActivity.this)) {
                                            Intent it = new Intent(ApplySureActivity.this, ApplyInfoListActivity.class);
                                            startActivity(it);
                                            ApplySureActivity.this.overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                        } else {
                                            Toast.makeText(ApplySureActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }else if (info.getResult().getResultCode().equals("3436")){
                            Utils.isCheckOut(ApplySureActivity.this);
                        }else {
                            Toast.makeText(ApplySureActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();

                        }
                    }

                }
            });
        }else {
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
        MyApplication.getInstance().addActivity(this);
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on, closing with the same animation as tv_return; every key,
        // back included, returns false.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            ApplySureActivity.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }
}
