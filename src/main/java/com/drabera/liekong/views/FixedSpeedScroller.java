/*
 * A Scroller whose scrolls all last mDuration milliseconds. Both startScroll overloads pass
 * mDuration on, so any duration given by a caller such as ViewPager is ignored. setmDuration
 * changes the length for later scrolls.
 */
package com.drabera.liekong.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的 Scroller：通过反射放进 ViewPager 的 mScroller，切页动画总是 mDuration 毫秒
 */
public class FixedSpeedScroller extends Scroller {

    private int mDuration = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setmDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
