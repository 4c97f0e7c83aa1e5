/*
 * Backs a pager with a list of fragments, one page per element: getItem returns the fragment at
 * that index and getCount returns the list size.
 */
package com.drabera.liekong.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 一页一个 Fragment 的分页适配器
 */
public class SquareAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragments;

    public SquareAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // Keeps the caller's own list, so the page count and page content follow whatever that
        // list holds.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
