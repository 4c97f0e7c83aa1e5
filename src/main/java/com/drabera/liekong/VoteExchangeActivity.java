/*
 * Ticket exchange screen with two image buttons. One opens FlightExchangeActivity for a result and
 * the other opens VoteBuyActivity. The back arrow and the back text both close the screen, and the
 * title texts come from string resources.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.tools.MyApplication;

public class VoteExchangeActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back_arrow;
    private ImageView iv_flight_exchange;
    private ImageView iv_goto_store;
    private TextView tv_back;
    private TextView tv_title_content;
    private TextView tv_title_right_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_exchange);
        initView();
        // Sets result code 100 for whichever screen started this one, kept until this one finishes.
        setResult(100);
        MyApplication.getInstance().addActivity(this);
    }
    private void initView() {
        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        iv_flight_exchange = (ImageView) findViewById(R.id.iv_flight_exchange);
        iv_goto_store = (ImageView) findViewById(R.id.iv_goto_store);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_right_content = (TextView) findViewById(R.id.tv_title_right_content);

        tv_title_content.setText(getResources().getString(
                R.string.ticket_exchange));
        tv_title_right_content.setText(getResources().getString(
                R.string.detail_rule));

        iv_back_arrow.setOnClickListener(this);
        iv_flight_exchange.setOnClickListener(this);
        iv_goto_store.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_title_right_content.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

        // Dispatches by view id; ids without a case fall through and do nothing.
        switch (v.getId()) {

            case R.id.tv_back:
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.iv_flight_exchange:
                Intent intent=new Intent(this,FlightExchangeActivity.class);
                // Request code 100 marks this launch when FlightExchangeActivity returns; it is
                // the same number this screen sets as its own result code.
                startActivityForResult(intent,100);
                break;
            case R.id.iv_goto_store:
                Intent intent1=new Intent(this,VoteBuyActivity.class);
                // A plain start, so no result is expected from the shop screen.
                startActivity(intent1);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        // Only defers to the framework; this screen holds nothing of its own to release.
        super.onDestroy();
    }
}
