/*
 * Shows the user's enrollments as a plain list that loads once, one second after creation.
 * onCreate prepares the common params with an added partId, initView binds list_stations to the
 * adapter and to item clicks, and a delayed REFRESH_COMPLETE message makes mHandler post the
 * request. A successful, non-empty response replaces list_stations in place and notifies the
 * adapter. Tapping an item stores its recruitment id in the default SharedPreferences and opens
 * ApplySuccessInfoActivity with the enrollment ids and flag as extras.
 */
package com.drabera.liekong;

import android.annotation.SuppressLint;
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
import com.drabera.liekong.adapters.CenterStationsAdapter;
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

public class CenterMyStationsActivity extends AppCompatActivity {

    TextView empty_tips, tv_return, tv_tab;

    // listview
    ListView list_apply_station;
    /**
     * The adapter holds this same instance, so the list is cleared and refilled rather than
     * reassigned, and the adapter keeps seeing it.
     */
    List<RecruitmentWithBLOBs> list_stations;
    CenterStationsAdapter sa_list;

    Gson gson;
    HashMap<String, String> params;

    // url
    String url = UrlServerConfig.QUERYMINERANK;

    // refresh state
    private static final int REFRESH_COMPLETE = 0X110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_stations);

        // gson init
        gson = new Gson();

        // 网络请求工具类，携带公共参数
        params = Utils.postCommentParams(this);
        // The request's partId is copied from the "bi.mi" entry of the common params, so both
        // carry the same value.
        params.put("partId", params.get("bi.mi"));

        // action bar instead of title bar
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        // tab 来源
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("我的报名");

        // Looked up before initView, which passes it to setEmptyView.
        empty_tips = (TextView) findViewById(R.id.empty_tips);

        // init view
        initView();

        // mHandler is a field initializer, so it already exists when onCreate runs, even though it
        // is declared further down.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        // add Activity
        MyApplication.getInstance().addActivity(this);
    }

    // 初始化控件
    public void initView(){
        list_apply_station = (ListView) findViewById(R.id.list_apply_station);

        // 装载集合
        list_stations = new ArrayList<>();

        // 装载adpater
        sa_list = new CenterStationsAdapter(this, list_stations);
        list_apply_station.setAdapter(sa_list);
        // The list shows the empty view whenever the adapter has no rows.
        list_apply_station.setEmptyView(empty_tips);

        // 点击条目跳转
        list_apply_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 跳转页面
                Intent it = new Intent(CenterMyStationsActivity.this, ApplySuccessInfoActivity.class);
                // position is used as an index into list_stations, which works because the adapter
                // is built over this same list.
                it.putExtra("id", list_stations.get(position).getEnroll().getId());
                it.putExtra("partnerId", list_stations.get(position).getEnroll().getParterId());
                it.putExtra("isAc", list_stations.get(position).getFlag());

                // share保存项目id
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(CenterMyStationsActivity.this).edit();
                editor.putString("recruitmentId", list_stations.get(position).getId());
                // commit writes synchronously, so the id is stored before the next activity is
                // started.
                editor.commit();

                startActivity(it);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }

    // handler监听
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 先判断网络是否连接
            if (Utils.isConnected(CenterMyStationsActivity.this)) {
                // Only REFRESH_COMPLETE is handled. This screen has no paging, and other message
                // codes do nothing.
                switch (msg.what) {
                    case REFRESH_COMPLETE:

                        // 网络请求
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            // error
                            @Override
                            public void onError(Request request, Exception e) {
                                // A transport failure is only logged. No toast is shown and the
                                // list keeps its current items.
                                e.printStackTrace();
                            }

                            // response
                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)){
                                    Toast.makeText(CenterMyStationsActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }else{
                                    Type p_type = new TypeToken<InfoJsonBean<List<RecruitmentWithBLOBs>>>(){}.getType();
                                    // Here data is a bare list of RecruitmentWithBLOBs, not a
                                    // paged wrapper.
                                    InfoJsonBean<List<RecruitmentWithBLOBs>> info = gson.fromJson(response, p_type);

                                    // 判断流程是否成功
                                    if(info.getResult().getResultCode().equals("1000")){
                                        // An empty result leaves any previous items in place and
                                        // only changes the empty-view text, which is visible only
                                        // while the list has no rows.
                                        if(info.getData().size() > 0){
                                            list_stations.clear();
                                            list_stations.addAll(info.getData());

                                            sa_list.notifyDataSetChanged();
                                        }else{
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }

                                    }else if (info.getResult().getResultCode().equals("3436")){
                                        // Code 3436 is passed to Utils.isCheckOut, and this
                                        // activity itself is not finished here.
                                        Utils.isCheckOut(CenterMyStationsActivity.this);
                                    }else{
                                        // Any other code shows the server's view message and
                                        // leaves the list untouched.
                                        Toast.makeText(CenterMyStationsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                        break;
                }
            }else{
                // Offline, no request is sent and the toast is the only feedback. The single
                // scheduled load is not posted again.
                Toast.makeText(CenterMyStationsActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

        }
    };

    // back by key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key. On Back it first finishes with the slide-out animation.
        return false;
    }
}
