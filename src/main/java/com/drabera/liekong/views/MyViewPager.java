/*
 * A ViewPager subclass that adds no behaviour of its own; both constructors only forward to
 * ViewPager.
 */
package com.drabera.liekong.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 票选列表的 ViewPager（VoteListActivity 用 setCurrentItem 切页，并换上 FixedSpeedScroller）
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
