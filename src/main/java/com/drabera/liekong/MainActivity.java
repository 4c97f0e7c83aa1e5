package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.drabera.liekong.tools.MyApplication;

/**
 * 首页：底部五个标签（广场、票选、应聘、消息、我的）
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_main_square), (TextView) findViewById(R.id.tv_main_vote),
                (TextView) findViewById(R.id.tv_main_apply), (TextView) findViewById(R.id.tv_main_message),
                (TextView) findViewById(R.id.tv_main_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        selectTab(0);

        //加入list管理
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        switch (index) {
            case 0: // 广场
                break;

            case 1: // 票选
                startActivity(new Intent(this, VoteCityListActivity.class));
                return;

            case 2: // 应聘
                break;

            case 3: // 消息
                break;

            case 4: // 我的
                break;
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }
}
