/*
 * Fragment for the vote page that only holds a Context given through setContext.
 */
package com.drabera.liekong.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * 我的投票页（MyCenterVoteActivity 的 fl_vote）
 */
public class VoteMeFragment extends Fragment {
    Context mContext;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public VoteMeFragment() {
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
