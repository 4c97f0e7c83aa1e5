package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, new SquareTabFragment()).commitNow();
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

    /** 广场: 动态 (关注/最新), 热门 and 空乘, switched by text tabs; 搜索 opens the attendant search. */
    public static class SquareTabFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.main_square, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final Fragment[] pages = {new SquareNewsFragment(), new SquareHotFragment(), new SquareAssistantFragment()};
            final TextView[] heads = {(TextView) view.findViewById(R.id.tv_square_news),
                    (TextView) view.findViewById(R.id.tv_square_hot),
                    (TextView) view.findViewById(R.id.tv_square_assistant)};
            FragmentTransaction add = getChildFragmentManager().beginTransaction();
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
                        FragmentTransaction t = getChildFragmentManager().beginTransaction();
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
            add.commit();
            view.findViewById(R.id.tv_square_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SquareSearchAssistantActivity.class));
                }
            });
        }
    }
}
