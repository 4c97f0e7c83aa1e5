package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabera.liekong.fragments.SquareAssistantFragment;
import com.drabera.liekong.fragments.SquareHotFragment;
import com.drabera.liekong.fragments.SquareNewsFragment;
import com.drabera.liekong.tools.MyApplication;

/**
 * 首页：底部五个标签（广场、票选、应聘、消息、我的）
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView[] tabs;
    /** 广场：动态、热门、空乘三页（文字标签切换）和搜索入口；建一次，回到广场时重新放进 fl_main */
    private View squareView;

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
                showSquare();
                break;

            case 1: // 票选
                break;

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

    private void showSquare() {
        FrameLayout main = (FrameLayout) findViewById(R.id.fl_main);
        main.removeAllViews();
        if (squareView != null) {
            main.addView(squareView);
            return;
        }
        squareView = getLayoutInflater().inflate(R.layout.main_square, main, false);
        main.addView(squareView);
        final Fragment[] pages = {new SquareNewsFragment(), new SquareHotFragment(), new SquareAssistantFragment()};
        final TextView[] heads = {(TextView) squareView.findViewById(R.id.tv_square_news),
                (TextView) squareView.findViewById(R.id.tv_square_hot),
                (TextView) squareView.findViewById(R.id.tv_square_assistant)};
        FragmentTransaction add = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            add.add(R.id.fl_square, pages[i]);
            if (i > 0) {
                add.hide(pages[i]);
            }
            final int page = i;
            heads[i].setSelected(i == 0);
            heads[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction t = getSupportFragmentManager().beginTransaction();
                    for (int j = 0; j < pages.length; j++) {
                        heads[j].setSelected(j == page);
                        if (j == page) {
                            t.show(pages[j]);
                        } else {
                            t.hide(pages[j]);
                        }
                    }
                    t.commit();
                }
            });
        }
        add.commitNow();
        squareView.findViewById(R.id.tv_square_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SquareSearchAssistantActivity.class));
            }
        });
    }
}
