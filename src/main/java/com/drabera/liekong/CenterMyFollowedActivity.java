/*
 * Shows a paged, searchable list of FlighterBean records fetched from
 * UrlServerConfig.TOMYCAREFLIGHTER, and opens CenterAssistantActivity for a tapped row. Every load
 * goes through mHandler: onCreate queues a first page-1 message, pull-down and the search button
 * queue page-1 messages, and pull-up queues a next-page message. The handler adjusts the shared
 * curPage and posts the request. The callback then either replaces or extends list, which
 * FollowedListAdapter renders from the same list object. Each path ends the pull-to-refresh
 * animation except the one that finishes the activity.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.FollowedListAdapter;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterMyFollowedActivity extends AppCompatActivity {

    PullToRefreshListView listview;
    TextView empty_tips;
    /**
     * The two message codes only tell handleMessage whether to reset to page 1 or move on to the
     * next page; what matters is that they differ.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    FollowedListAdapter sa_list;
    /**
     * The adapter is built over this same list object, so rows added or removed here appear once
     * notifyDataSetChanged is called.
     */
    List<FlighterBean> list;
    HashMap<String, String> params;
    Gson gson;
    TextView tv_return,tv_tab,tv_search_cancel;
    EditText et_search_content;
    String url = UrlServerConfig.TOMYCAREFLIGHTER;
    /**
     * Page number sent as the curPage parameter; it is 1 for a fresh load or search and grows by
     * one with each pull-up.
     */
    int curPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_my_follow);
        gson = new Gson();
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CenterMyFollowedActivity.this.finish();
                CenterMyFollowedActivity.this.overridePendingTransition(R.anim.left_out,R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("我的关注");
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_cancel.setText("搜索");
        tv_search_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The search button does not query directly. It queues a page-1 load after 2
                 // seconds, and handleMessage reads the search box when it builds the parameters.
                 mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }
        });
        listview = (PullToRefreshListView) findViewById(R.id.list_flier);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which asks for the next
        // page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });
        empty_tips = (TextView) findViewById(R.id.empty_tips);
        // The list shows empty_tips while it has no rows; its text is switched to empty_tips_done
        // when a successful load yields nothing.
        listview.setEmptyView(empty_tips);
        list = new ArrayList<FlighterBean>();
        sa_list = new FollowedListAdapter(this, list);
        listview.setAdapter(sa_list);
        // The first load runs one second after setup and takes the same handler path as a
        // pull-down.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(CenterMyFollowedActivity.this,CenterAssistantActivity.class);
                // The row position is reduced by one before indexing list, so a tap at position 1
                // opens element 0; that record's partnerId is passed on as the "partnerId" extra.
                it.putExtra("partnerId",list.get(i-1).getPartnerId());
                startActivity(it);
                CenterMyFollowedActivity.this.overridePendingTransition(R.anim.right_in,R.anim.right_out);
            }
        });
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * All page loads are serialized through this handler. With no connection it only stops the
     * refresh animation and shows empty_tips_net, leaving curPage as it was set in the switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(CenterMyFollowedActivity.this)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        // curPage advances before the request is posted; a failed request or an
                        // empty reply takes it back.
                        curPage++;
                        break;
                }
                // Parameters are rebuilt for every request, so a userName from an earlier search
                // is dropped once the search box is cleared.
                params = Utils.postCommentParams(CenterMyFollowedActivity.this);
                params.put("curPage", curPage + "");
                // userName is sent only when the search box has text; otherwise the request
                // carries no name filter.
                if(!TextUtils.isEmpty(et_search_content.getText()))
                   params.put("userName",et_search_content.getText().toString());
                OkHttpClientManager.postAsyn(url, params,
                        new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                // Example: at page 3 a pull-up sets curPage to 4; if that request
                                // fails, this returns it to 3, so the next pull-up asks for 4
                                // again. Page 1 is never lowered.
                                if (curPage > 1) curPage -= 1;
                                listview.onRefreshComplete();
                                Toast.makeText(CenterMyFollowedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onResponse(String json) {
                                if (TextUtils.isEmpty(json)) {
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(CenterMyFollowedActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }else {
                                    Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<FlighterBean>>>() {
                                    }.getType();
                                    // The reply is parsed as an InfoJsonBean whose data is a
                                    // PaginationSupport of FlighterBean, and getItems supplies
                                    // this page's rows.
                                    InfoJsonBean<PaginationSupport<FlighterBean>> info = gson.fromJson(json, p_type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // On page 1 the old rows are dropped before the new ones
                                        // are added, so a refresh or a search replaces the list
                                        // while later pages append to it.
                                        if (curPage == 1) {
                                            list.clear();
                                            sa_list.notifyDataSetChanged();
                                        }
                                        list.addAll(info.getData().getItems());
                                        // When the list is still empty after adding, the adapter
                                        // is not notified again and the empty view's text is
                                        // changed instead.
                                        if (list.size() > 0) {
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }
                                    } else if(info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(CenterMyFollowedActivity.this);
                                        CenterMyFollowedActivity.this.finish();
                                        return;
                                    }else {
                                        // Any other result code shows the server's view message;
                                        // the list is left as it was, and curPage is not rolled
                                        // back on this path.
                                        Toast.makeText(CenterMyFollowedActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                listview.onRefreshComplete();
                            }
                        });

            } else {
                listview.onRefreshComplete();
                Toast.makeText(CenterMyFollowedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Back closes the screen with the same animation pair as the return button; the method returns
     * false for every key, including back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.left_out,R.anim.left_in);
        }
        return false;
    }
}
