/*
 * Settings menu where most rows open another screen. It reads the "id" extra and the app's version
 * name once at creation. The id is forwarded to the personal-information screen, and the version
 * row only toasts and calls compareVersion when a version name was found. Exit is handed to
 * Utils.isCheckOut.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.Utils;

/**
 * 设置
 */
public class MySettingActivity extends Activity implements View.OnClickListener {
    private TextView tv_back;
    private ImageView iv_back_arrow;
    private TextView tv_title_content;
    private RelativeLayout rl_password;
    private RelativeLayout rl_modify_version;
    private RelativeLayout rl_information;
    private RelativeLayout rl_about_us;
    private RelativeLayout rl_advice;
    private Button btn_exit;
    /**
     * Taken from the launching intent's "id" extra and forwarded only when non-empty.
     */
    private String id;
    /**
     * Version name read once in initView; null when the package lookup fails, which disables the
     * version row.
     */
    private String versioName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysetting);
        initView();
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        id = getIntent().getStringExtra("id");
        versioName = getVersionName();
        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText("设置");

        rl_password = (RelativeLayout) findViewById(R.id.rl_password);
        rl_modify_version = (RelativeLayout) findViewById(R.id.rl_modify_version);
        rl_information = (RelativeLayout) findViewById(R.id.rl_information);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_advice = (RelativeLayout) findViewById(R.id.rl_advice);


        btn_exit = (Button) findViewById(R.id.btn_exit);
        tv_back.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);
        rl_advice.setOnClickListener(this);
        rl_password.setOnClickListener(this);
        rl_information.setOnClickListener(this);
        rl_about_us.setOnClickListener(this);
        rl_modify_version.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
    }

    /**
     * 获取当前应用的版本号
     */
    private String getVersionName() {
        // Stays null if getPackageInfo throws NameNotFoundException, and callers treat null as no
        // version.
        String versionName = null;

        try {
            //获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back_arrow:
            case R.id.tv_back:
                finish();
                break;
            case R.id.rl_advice:
                intent = new Intent(this, AdviceReturnActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_password:
                intent = new Intent(this, ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_information:
                intent = new Intent(this, AttendantDetailActivity.class);
                // Without a non-empty id the detail screen is opened with no "id" extra at all.
                if (!TextUtils.isEmpty(id)) {
                    intent.putExtra("id", id);
                }
                startActivity(intent);
                break;
            case R.id.rl_modify_version:
                // A null version name skips both the toast and the comparison.
                if (versioName != null) {
                    Toast.makeText(this, "获取服务器最新版本..", Toast.LENGTH_SHORT).show();
                    compareVersion();
                }

                break;
            case R.id.rl_about_us:
                startActivity(new Intent(this, CenterAboutUsActivity.class));
                // Called right after startActivity so that the slide animations apply to this
                // transition.
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                break;
            case R.id.btn_exit:
                // Exit handling lives in Utils.isCheckOut, which is given this activity.
                Utils.isCheckOut(MySettingActivity.this);
                break;
        }
    }

    private void compareVersion() {

    }

}
