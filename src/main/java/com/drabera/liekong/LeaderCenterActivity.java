/*
 * Shows the leader-center layout and registers itself with MyApplication; it has no other
 * behaviour.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.os.Bundle;

import com.drabera.liekong.tools.MyApplication;

public class LeaderCenterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_center);

        MyApplication.getInstance().addActivity(this);
    }
}
