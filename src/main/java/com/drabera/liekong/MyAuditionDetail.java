/*
 * Shows one audition enrollment. initView reads the enroll id from the launching intent and
 * initData posts it. On result "1000" the returned EnrollWithBLOBs is kept in infoBean and copied
 * into the text views. The order button uses infoBean.getSecondCheck() to open either the
 * applicant list or the popularity ranking for that recruitment. The share button reads the
 * recruitment flag saved by updateUI. Both buttons work from state that stays null until the
 * response arrives.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

public class MyAuditionDetail extends Activity implements View.OnClickListener {
    private ImageView iv_back_arrow;
    private TextView tv_back;
    private TextView tv_title_content;
    private ImageView iv_title_right;
    private ImageView iv_apply_personal_cover;
    private TextView tv_apply_support;
    private TextView tv_apply_personal;
    private TextView tv_apply_info_declaration;
    private TextView tv_apply_info_nickname;
    private TextView tv_apply_info_position;
    private TextView tv_apply_info_hometown;
    private TextView tv_apply_info_constellation;
    private TextView tv_apply_info_nation;
    private TextView tv_apply_info_interest;
    private Button bn_info_order;
    private Button bn_info_share;
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Filled from the "enroll_id" extra that the enrollment list puts on its intent.
     */
    private String enroll_id;
    /**
     * Null until a "1000" response carries data; the order button returns early while it is null.
     */
    private EnrollWithBLOBs infoBean;
    private TextView tv_apply_no;
    private TextView tv_apply_ticket;
    private TextView tv_apply_order;
    private String voteCode;
    /**
     * Recruitment flag copied in updateUI; the value "2" makes the share button report that the
     * activity has ended.
     */
    private String flag;
    private ImageView iv_apply_personal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audition_detail);
        initView();
        // initView must come first, since it reads enroll_id and creates the gson that the
        // callback uses.
        initData();
        MyApplication.getInstance().addActivity(this);
    }

    private void initData() {
        String url = UrlServerConfig.EMPLOYDETAIL;
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("enrollId", enroll_id);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(MyAuditionDetail.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The TypeToken keeps the generic parameter so that data is parsed as an
                // EnrollWithBLOBs.
                Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
                }.getType();
                InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
                // Only code "1000" with non-null data reaches updateUI; anything else leaves the
                // views as laid out.
                if ("1000".equals(info.getResult().getResultCode())) {
                    infoBean = info.getData();
                    if (infoBean != null) {
                        updateUI();
                    }
                }
            }
        });
    }

    /**
     * Runs on the response callback after infoBean is set, copying its fields into the views.
     */
    private void updateUI() {
        tv_apply_info_declaration.setText(infoBean.getIntroduce());
        tv_apply_info_nickname.setText(infoBean.getNickname());
        tv_apply_info_hometown.setText(infoBean.getNation());
        tv_apply_info_constellation.setText(infoBean.getHoroscope());
        tv_apply_info_nation.setText(infoBean.getNation());
        tv_apply_no.setText(infoBean.getVoteCode());
        tv_apply_ticket.setText(infoBean.getTiketNum());
        // Relies on the enrollment carrying a recruitment object, since getFlag is called on it
        // directly.
        flag = infoBean.getRecruitment().getFlag();
        tv_apply_order.setText(infoBean.getRank());
    }

    private void initView() {
        // Read here, before initData posts it.
        enroll_id = getIntent().getStringExtra("enroll_id");
        bn_info_order = (Button) findViewById(R.id.bn_info_order);
        bn_info_share = (Button) findViewById(R.id.bn_info_share);

        iv_apply_personal_cover = (ImageView) findViewById(R.id.iv_apply_personal_cover);
        tv_apply_no = (TextView) findViewById(R.id.tv_apply_no);
        tv_apply_ticket = (TextView) findViewById(R.id.tv_apply_ticket);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
        tv_apply_support = (TextView) findViewById(R.id.tv_apply_support);
        tv_apply_personal = (TextView) findViewById(R.id.tv_apply_personal);
        tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
        tv_apply_info_declaration = (TextView) findViewById(R.id.tv_apply_info_declaration);
        tv_apply_info_nickname = (TextView) findViewById(R.id.tv_apply_info_nickname);
        tv_apply_info_position = (TextView) findViewById(R.id.tv_apply_info_position);
        tv_apply_info_hometown = (TextView) findViewById(R.id.tv_apply_info_hometown);
        tv_apply_info_constellation = (TextView) findViewById(R.id.tv_apply_info_constellation);
        tv_apply_info_nation = (TextView) findViewById(R.id.tv_apply_info_nation);
        tv_apply_info_interest = (TextView) findViewById(R.id.tv_apply_info_interest);
        iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        tv_back.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bn_info_order.setOnClickListener(this);
        bn_info_share.setOnClickListener(this);
        gson = new Gson();
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // Both back controls finish; the two buttons depend on data loaded by initData.
        switch (v.getId()) {
            case R.id.tv_back:
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.bn_info_order:
                // Taps before the detail arrives are ignored.
                if (infoBean == null) return;
                // secondCheck "1" opens the applicant list and "2" opens the popularity ranking;
                // any other value does nothing. Both screens get isAudition true and the
                // recruitment id as activityId.
                if ("1".equals(infoBean.getSecondCheck())) {
                    intent = new Intent(this, ApplicantListActivity.class);
                    intent.putExtra("isAudition", true);
                    intent.putExtra("activityId", infoBean.getRecruitmentId());
                    startActivity(intent);
                } else if ("2".equals(infoBean.getSecondCheck())) {
                    intent = new Intent(this, PopularityRankActivity.class);
                    intent.putExtra("isAudition", true);
                    intent.putExtra("activityId", infoBean.getRecruitmentId());
                    startActivity(intent);
                }
                break;
            case R.id.bn_info_share:
                // The isEmpty check guards the equals call, so taps before the data arrives do
                // nothing; any flag other than "2" also does nothing.
                if (!TextUtils.isEmpty(flag) && flag.equals("2")) {
                    Toast.makeText(this, "活动已结束", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
