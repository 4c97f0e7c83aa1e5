/*
 * Shows the voting notice for one recruitment and lets the user go on to vote in it. The recruitId
 * comes from the launching Intent and is added to the shared request params. If the device is
 * online, onCreate posts those params to the activity-info URL and renders the returned
 * pollInformations text as HTML. The commit button passes the same recruitId on to
 * VoteListAllActivity and closes this screen, whether or not the notice request has finished.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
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

public class VoteSureActivity extends AppCompatActivity {

    TextView tv_return, tv_tab, tv_apply_sure_info;
    Button bn_commit;

    Gson gson;
    HashMap<String, String> params;
    /**
     * Overwritten in onCreate by the Intent extra, which is null when the launching screen did not
     * supply one.
     */
    String recruitId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_sure);

        gson = new Gson();
        recruitId = getIntent().getStringExtra("recruitId");
        params = Utils.postCommentParams(this);
        // recruitId goes into the params map before the request, so the server is asked about this
        // recruitment only.
        params.put("recruitId", recruitId);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("投票须知");
        tv_apply_sure_info = (TextView) findViewById(R.id.tv_apply_sure_info);
        bn_commit = (Button) findViewById(R.id.bn_commit);
        // The label comes from a string resource and replaces the one the layout set.
        bn_commit.setText(R.string.main_apply_sure);

        // Connectivity is checked only once here; when offline the notice text is never loaded,
        // but the button still works once the connection returns.
        if (Utils.isConnected(this)) {
            String url = UrlServerConfig.GETACTIVITYINFO;
            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(VoteSureActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        // The TypeToken subclass keeps the generic argument, so Gson builds a
                        // RecruitmentWithBLOBs as the data field.
                        Type type = new TypeToken<InfoJsonBean<RecruitmentWithBLOBs>>() {
                        }.getType();
                        InfoJsonBean<RecruitmentWithBLOBs> info = gson.fromJson(response, type);
                        if (info.getResult().getResultCode().equals("1000")) {
                            // Null or empty notice text leaves the TextView as the layout set it;
                            // any other text is parsed as HTML, so its markup is rendered rather
                            // than shown literally.
                            if (info.getData().getPollInformations() != null && !info.getData().getPollInformations().equals("")) {
                                tv_apply_sure_info.setText(Html.fromHtml(info.getData().getPollInformations()));
                            }
                        } else if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(VoteSureActivity.this);
                        } else {
                            Toast.makeText(VoteSureActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            Toast.makeText(VoteSureActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isConnected(VoteSureActivity.this)) {
                    Intent it = new Intent(VoteSureActivity.this, VoteListAllActivity.class);
                    it.putExtra("recruitId", recruitId);
                    startActivity(it);
                    // Finishing after starting the next screen takes the notice off the back
                    // stack, so Back from the vote list does not return here.
                    finish();
                } else {
                    Toast.makeText(VoteSureActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        MyApplication.getInstance().addActivity(this);
    }

}
