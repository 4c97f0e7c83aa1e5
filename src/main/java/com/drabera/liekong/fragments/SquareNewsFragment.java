/*
 * Hosts two child fragments, one for noticed news and one for latest news, each in its own
 * FrameLayout. Both children are attached in a single transaction. The two tab labels then only
 * switch which container is visible and swap their backgrounds, so changing tabs never recreates
 * either child.
 */
package com.drabera.liekong.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabera.liekong.R;

public class SquareNewsFragment extends Fragment {

    private View newsView;
    TextView tv_news_tab_1, tv_news_tab_2;
    FrameLayout fl_square_noticed_news, fl_square_latest_news;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    Fragment squareNewsNoticedFragment;
    Fragment squareNewsLatestFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        newsView = inflater.inflate(R.layout.fragment_square_news, null);
        return newsView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获得FragmentManager实例
        fl_square_noticed_news = (FrameLayout) newsView.findViewById(R.id.fl_square_noticed_news);
        fl_square_latest_news = (FrameLayout) newsView.findViewById(R.id.fl_square_latest_news);
        // The child manager ties both children to this fragment's lifecycle rather than to the
        // activity's.
        fragmentManager=getChildFragmentManager();

        transaction = fragmentManager.beginTransaction();
        //获得FragmentTransaction实例

        squareNewsNoticedFragment=new SquareNewsNoticedFragment();
        // Fresh instances are created each time this method runs, and replace drops whatever sat
        // in each container before.
        squareNewsLatestFragment=new SquareNewsLatestFragment();
        //实例化SquareNewsNoticedFragment、SquareNewsLatestFragment

        //将squareNewsNoticedFragment替换fl_square_noticed_news中的内容
        transaction.replace(R.id.fl_square_noticed_news, squareNewsNoticedFragment);
        //将squareNewsLatestFragment替换fl_square_latest_news中的内容
        transaction.replace(R.id.fl_square_latest_news, squareNewsLatestFragment);

        //完成事务，提交
        transaction.commit();
        // Each tab's listener also touches the other tab's view. tv_news_tab_2 is only assigned
        // below, which works because clicks arrive only after this method has returned.
        tv_news_tab_1 = (TextView) newsView.findViewById(R.id.tv_news_tab_1);
        tv_news_tab_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab 1 gets the "on" background and tab 2 the "off" one; only visibility changes,
                // so the hidden child keeps its state.
                tv_news_tab_1.setBackgroundResource(R.drawable.bg_black_on_right);
                tv_news_tab_2.setBackgroundResource(R.drawable.bg_black_off_left);
                fl_square_noticed_news.setVisibility(View.VISIBLE);
                fl_square_latest_news.setVisibility(View.GONE);
            }
        });
        tv_news_tab_2 = (TextView) newsView.findViewById(R.id.tv_news_tab_2);
        tv_news_tab_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors tab 1: the latest-news container is shown and the noticed-news one is
                // hidden.
                tv_news_tab_1.setBackgroundResource(R.drawable.bg_black_off_right);
                tv_news_tab_2.setBackgroundResource(R.drawable.bg_black_on_left);
                fl_square_noticed_news.setVisibility(View.GONE);
                fl_square_latest_news.setVisibility(View.VISIBLE);
            }
        });
    }
}
