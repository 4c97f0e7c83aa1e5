/*
 * Shows an about page with the app name and the installed version name, which it reads from the
 * package manager. The user leaves with the left slide animation, either from the return label or
 * from the back key. The activity also adds itself to MyApplication's list.
 */
package com.drabera.liekong;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drabera.liekong.tools.MyApplication;

/**
 * 关于我们：应用名称和版本号
 */
public class CenterAboutUsActivity extends AppCompatActivity {

    TextView tv_return, tv_tab, tv_about;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_about_us);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("关于我们");

        // Stays "" when the package lookup fails, so the text then ends in "版本 " with no number;
        // with versionName "1.2" it reads the app name, a line break, then "版本 1.2".
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_about.setText(getString(R.string.app_name) + "\n版本 " + version);

        MyApplication.getInstance().addActivity(this);
    }

    // back by key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key, the back key included, even after finishing here.
        return false;
    }
}
