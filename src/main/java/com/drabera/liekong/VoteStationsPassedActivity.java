/*
 * Loads the list of past vote stations from the server and opens the passed vote list for a
 * station when it is tapped. onCreate builds the shared request params and an adapter over
 * list_stations, then posts a delayed message to mHandler. The handler checks connectivity and
 * posts to url. The response callback refills list_stations in place, so the adapter, which holds
 * that same list, shows the new rows after notifyDataSetChanged. The item click listener reads the
 * same list by position, so it depends on the list and the adapter staying in step.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.VoteStationsAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VoteStationsPassedActivity extends AppCompatActivity {

    /**
     * This is the only message id the handler acts on; any other what value is ignored after the
     * connectivity check.
     */
    private static final int REFRESH_COMPLETE = 0x110;
    TextView tv_return, tv_tab, empty_tips;
    ListView list_station;
    VoteStationsAdapter sa_list;
    Gson gson;
    List<RecruitmentWithBLOBs> list_stations;
    /**
     * Built once in onCreate from Utils.postCommentParams and sent unchanged with each request.
     */
    HashMap<String, String> params;
    String url = UrlServerConfig.GETBEFORECITYLIST;
    /**
     * The no-argument Handler is created while the activity is constructed on the main thread, so
     * it binds to the main looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Connectivity is checked when the message arrives, not when it was sent; when offline
            // the message is consumed with only a toast and no new request is scheduled.
            if (Utils.isConnected(VoteStationsPassedActivity.this)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                // Failures are only logged, so the list keeps its previous rows
                                // and the empty view stays as it was.
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(VoteStationsPassedActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The anonymous TypeToken subclass keeps the full generic
                                    // type, so Gson builds RecruitmentWithBLOBs objects inside the
                                    // wrapper's data list.
                                    Type type = new TypeToken<InfoJsonBean<List<RecruitmentWithBLOBs>>>() {
                                    }.getType();
                                    InfoJsonBean<List<RecruitmentWithBLOBs>> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // An empty data list keeps the old rows and only changes
                                        // the empty-view text, which is visible only while
                                        // list_stations has no rows.
                                        if (info.getData().size() > 0) {
                                            // clear and addAll change the list object the adapter
                                            // received in initView; assigning a new list to the
                                            // field would leave the adapter showing the old one.
                                            list_stations.clear();
                                            list_stations.addAll(info.getData());
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }
                                    }else if (info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(VoteStationsPassedActivity.this);
                                    } else {
                                        Toast.makeText(VoteStationsPassedActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        break;
                }
            } else {
                Toast.makeText(VoteStationsPassedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_stations);

        gson = new Gson();
        params = Utils.postCommentParams(this);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("往期投票");

        empty_tips = (TextView) findViewById(R.id.empty_tips);
        initView();
        // The first load is deferred by 1000 ms through the handler; params and the adapter are
        // set before this line, so the callback finds them in place.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Must run before the first response arrives, because the callback writes into list_stations
     * and notifies sa_list.
     */
    public void initView() {
        list_station = (ListView) findViewById(R.id.list_apply_station);
        list_stations = new ArrayList<RecruitmentWithBLOBs>();
        sa_list = new VoteStationsAdapter(this, list_stations);
        list_station.setAdapter(sa_list);

        // While list_stations is empty, the ListView shows empty_tips in place of rows.
        list_station.setEmptyView(empty_tips);
        list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (Utils.isConnected(VoteStationsPassedActivity.this)) {
                    Intent it = new Intent(VoteStationsPassedActivity.this, VoteListAllPassedActivity.class);
                    // position indexes list_stations directly, and the tapped station's id is
                    // passed as the recruitId extra to VoteListAllPassedActivity.
                    it.putExtra("recruitId", list_stations.get(position).getId());
                    startActivity(it);
                } else {
                    Toast.makeText(VoteStationsPassedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
