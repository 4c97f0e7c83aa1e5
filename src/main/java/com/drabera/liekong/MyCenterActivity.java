/*
 * Routes to a role-specific centre screen based on the stored "user_wide" value and has no layout
 * of its own. "1" or "2" opens the fans centre. "3" opens the attendant centre with the stored
 * user id as flighterId. "4" opens the leader centre. Any other value, including a missing one,
 * opens nothing.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.drabera.liekong.tools.MyApplication;

public class MyCenterActivity extends Activity {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout();
        MyApplication.getInstance().addActivity(this);
    }

    private void initLayout() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String wide = prefs.getString("user_wide", "");
        Intent intent;
        if ("1".equals(wide) || "2".equals(wide)) {
            intent = new Intent(this, FansCenterActivity.class);
            startActivity(intent);

        } else if ("3".equals(wide)) {
            intent = new Intent(this, AttendantCenterActivity.class);
            intent.putExtra("flighterId", prefs.getString("user_id", ""));
            startActivity(intent);


        } else if ("4".equals(wide)) {
            intent = new Intent(this, LeaderCenterActivity.class);
            startActivity(intent);

        }
        // Runs after every branch, so this screen is not left on the back stack behind the target.
        finish();
    }

}
