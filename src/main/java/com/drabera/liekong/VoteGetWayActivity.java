/*
 * Offers two choices, exchanging for a flight ticket or buying in the shop. Each choice opens its
 * screen for a result with request code 100 and a slide-in transition. Leaving, either through the
 * return text or the back key, finishes the screen with the reverse transition.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.tools.MyApplication;

public class VoteGetWayActivity extends AppCompatActivity {
    TextView tv_return;
    ImageView iv_way_a,iv_way_b;//兑换机票， 商城购买
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_get_way);
        tv_return=(TextView)findViewById(R.id.tv_return);   //返回键
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // The transition has to be set right after finish() so that it replaces the
                // default exit animation.
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        iv_way_a=(ImageView)findViewById(R.id.iv_way_a);  //兑换机票
        iv_way_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(VoteGetWayActivity.this,FlightExchangeActivity.class);
                startActivityForResult(it,100);
                // Set right after starting the screen so that it applies to this launch.
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        iv_way_b=(ImageView)findViewById(R.id.iv_way_b); // 商城购买
        iv_way_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it=new Intent(VoteGetWayActivity.this,VoteBuyActivity.class);
                startActivityForResult(it,100);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
        MyApplication.getInstance().addActivity(this);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key, so no key press is reported as handled, including a back
        // press already acted on by finish() above.
        return false;
    }
}
