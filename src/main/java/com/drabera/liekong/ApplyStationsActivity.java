/*
 * Lists recruitments and lets the user open one to apply. A Handler message posted one second
 * after onCreate fetches the list from the CITYLIST endpoint into list_stations, which backs
 * ApplyStationsAdapter, and empty_tips is shown while that list has no entries. Tapping an item
 * acts on its flag: only flag 1 posts to the activity-info endpoint, and on success the item's id
 * is stored as "recruitmentId" in default SharedPreferences before ApplySureActivity opens. Both
 * requests share one params map, built once in onCreate.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.ApplyStationsAdapter;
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

public class ApplyStationsActivity extends AppCompatActivity {
    TextView tv_return, tv_tab,empty_tips;
    ListView list_apply_station;
    /**
     * Passed to ApplyStationsAdapter and only ever updated in place (clear, then addAll) followed
     * by notifyDataSetChanged; it is never replaced with a new list.
     */
    List<RecruitmentWithBLOBs> list_stations;
    ApplyStationsAdapter sa_list;
    /**
     * Built once in onCreate and reused by both requests; an item click adds "recruitId" to it, so
     * that key stays in the map and is overwritten on each later click.
     */
    HashMap<String, String> params;
    /**
     * url holds the list endpoint and url_activity the activity-info endpoint; both are set in
     * onCreate before any request can be sent.
     */
    String url = "", url_activity = "";
    Gson gson;
    /**
     * The only message code handleMessage acts on; messages with any other what value are ignored.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * The field initializer runs during construction on the main thread, so the Handler is bound
     * to the main Looper and handleMessage runs there, where it can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Connectivity is checked when the message is handled, not when it was posted; offline
            // produces a toast and no request, and nothing retries the load.
            if(Utils.isConnected(ApplyStationsActivity.this))
            {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        // Uses the shared url and params fields, which onCreate fills before
                        // posting the delayed message.
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(ApplyStationsActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<List<RecruitmentWithBLOBs>>>() {}.getType();
                                    InfoJsonBean<List<RecruitmentWithBLOBs>> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // The list is replaced only when data is non-empty; an
                                        // empty result keeps the current entries and changes the
                                        // empty view's text to the "done" message.
                                        if (info.getData().size() > 0) {
                                            list_stations.clear();
                                            list_stations.addAll(info.getData());
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }
                                    } else if (info.getResult().getResultCode().equals("3436")) {
                                        Utils.isCheckOut(ApplyStationsActivity.this);
                                    } else {
                                        // Any result code other than "1000" and "3436" shows the
                                        // server's view message as a toast.
                                        Toast.makeText(ApplyStationsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                        break;
                }
            }
            else
            {
                Toast.makeText(ApplyStationsActivity.this,R.string.empty_tips_net,Toast.LENGTH_SHORT).show();
            }
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_stations);
        gson = new Gson();
        // params must be ready before the delayed message fires, because both the list load and
        // the item clicks read it.
        params = Utils.postCommentParams(this);
        url = UrlServerConfig.CITYLIST;
        url_activity=UrlServerConfig.GETACTIVITYINFO;
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_apply_title_apply);
        empty_tips = (TextView) findViewById(R.id.empty_tips);
        initView();
        // The first load waits 1000 ms, so the list stays empty and the empty view is visible
        // until the reply arrives.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        //把活动添加到Activity栈中集中管理
        MyApplication.getInstance().addActivity(this);
    }
    public void initView() {
        list_apply_station = (ListView) findViewById(R.id.list_apply_station);
        list_stations = new ArrayList<>();
        sa_list = new ApplyStationsAdapter(this, list_stations);
        list_apply_station.setAdapter(sa_list);
        // empty_tips doubles as the list's empty view, so the same TextView switches between the
        // initial tip and the "done" text.
        list_apply_station.setEmptyView(empty_tips);
        list_apply_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if(Utils.isConnected(ApplyStationsActivity.this))
                {
                    // String.valueOf lets the switch compare the flag as text; flags other than
                    // "0", "1" and "2" fall through with no action and no message.
                    switch (String.valueOf(list_stations.get(position).getFlag())){
                        case "0":
                            Toast.makeText(ApplyStationsActivity.this,"报名还未开始，敬请期待",Toast.LENGTH_SHORT).show();
                            break;
                        case "1":
                            // position is final so the callback can read the same item's id when
                            // the reply arrives.
                            params.put("recruitId", list_stations.get(position).getId());
                            OkHttpClientManager.postAsyn(url_activity, params, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(ApplyStationsActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The raw InfoJsonBean type suffices here because only the
                                        // result code and view message are read, never data.
                                        Type type = new TypeToken<InfoJsonBean>() {}.getType();
                                        InfoJsonBean info = gson.fromJson(response, type);
                                        if (info.getResult().getResultCode().equals("1000")) {
                                            Intent it = new Intent(ApplyStationsActivity.this, ApplySureActivity.class);
                                            // commit writes synchronously before ApplySureActivity
                                            // starts, so later reads of "recruitmentId", such as
                                            // those in the sign-in screens, see this item's id.
                                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplyStationsActivity.this).edit();
                                            editor.putString("recruitmentId",list_stations.get(position).getId());
                                            editor.commit();
                                            startActivity(it);
                                            // This screen is not finished, so going back from
                                            // ApplySureActivity returns to the list.
                                            overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                        } else if (info.getResult().getResultCode().equals("3436")) {
                                            Utils.isCheckOut(ApplyStationsActivity.this);
                                        } else {
                                            Toast.makeText(ApplyStationsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                            break;
                        case "2":
                            Toast.makeText(ApplyStationsActivity.this,"报名已经结束，感谢关注",Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
                else
                {
                    Toast.makeText(ApplyStationsActivity.this,R.string.empty_tips_net,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            //监听返回键
            case KeyEvent.KEYCODE_BACK:
                // Back finishes with the left-slide animation used by the return button; returning
                // false means no key is reported as consumed here.
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                break;
            default:
                break;
        }
        return false;
    }
}
