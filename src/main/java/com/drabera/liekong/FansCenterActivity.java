/*
 * Reuses MainActivity's screens for a fan's centre: it selects the 我的 tab through a simulated
 * click, then hides the bottom tab bar.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.view.View;

/**
 * 粉丝的个人中心（MyCenterActivity 打开）：CenterFansFragment 只能由 MainActivity 承载，
 * 所以这里就是只显示“我的”标签、不带底部标签栏的 MainActivity。
 */
public class FansCenterActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.tv_main_me).performClick();
        findViewById(R.id.ll_main_tabs).setVisibility(View.GONE);
    }
}
