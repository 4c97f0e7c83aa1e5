/*
 * Hosts a VoteMeFragment in the fl_vote container. The fragment gets this activity through
 * setContext before a replace transaction is committed, so it has its context before it is
 * attached.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.drabera.liekong.fragments.VoteMeFragment;
import com.drabera.liekong.tools.MyApplication;

public class MyCenterVoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_me);
        initView();
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        VoteMeFragment voteMeFragment=new VoteMeFragment();
        voteMeFragment.setContext(this);

        FragmentManager manager=getSupportFragmentManager();
        FragmentTransaction transaction=manager.beginTransaction();
        // replace removes any fragment already in fl_vote before adding this one; commit schedules
        // the change rather than applying it immediately.
        transaction.replace(R.id.fl_vote,voteMeFragment);
        transaction.commit();
    }

}
