/*
 * Shows a paged list of PartnerAccount records from UrlServerConfig.QUERYCOUPONSPAGE, together
 * with a balance total written into iv_left. Loads go through mHandler: onStart queues a page-1
 * message each time the screen starts, pull-down queues page 1, and pull-up queues the next page.
 * The handler updates the shared curPage and posts params, which are built once in onCreate and
 * reused with only curPage overwritten. The callback replaces or extends list, which
 * KkbListAdapter renders from the same object. bn_commit is set to GONE in onCreate, and its click
 * listener opens VoteGetWayActivity.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.KkbListAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PartnerAccount;
import com.drabera.liekong.models.PartnerAccountResponseVo;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterMyKkbActivity extends AppCompatActivity {
    PullToRefreshListView listview;
    TextView empty_tips;
    TextView iv_left;
    Button bn_commit;
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    KkbListAdapter sa_list;
    List<PartnerAccount> list;
    HashMap<String, String> params;
    Gson gson;
    TextView tv_return,tv_tab;
    /**
     * Endpoint used for every page request from this screen.
     */
    String url = UrlServerConfig.QUERYCOUPONSPAGE;
    /**
     * Page number sent as curPage; it is reset to 1 by each refresh message and raised by one per
     * pull-up.
     */
    int curPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_my_kkb);
        gson = new Gson();
        // Built once here. handleMessage only overwrites curPage on this map, so every other entry
        // stays as Utils.postCommentParams returned it when the screen was created.
        params = Utils.postCommentParams(this);
        tv_return = (TextView) findViewById(R.id.tv_return);

        tv_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CenterMyKkbActivity.this.finish();
                CenterMyKkbActivity.this.overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("我的空币");
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("获取空币");
        // The button starts hidden, but its label and click handler are still set up, so making it
        // visible is enough for it to open VoteGetWayActivity.
        bn_commit.setVisibility(View.GONE);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CenterMyKkbActivity.this,VoteGetWayActivity.class);
                startActivity(it);
                CenterMyKkbActivity.this.overridePendingTransition(R.anim.right_in,R.anim.right_out);
            }
        });
        // iv_left receives the balance total after each successful load.
        iv_left = (TextView) findViewById(R.id.iv_left);
        listview = (PullToRefreshListView) findViewById(R.id.list_orders);
        listview.setMode(PullToRefreshBase.Mode.BOTH);//设置可下拉刷新和上拉加载更多
        // Pull-down reloads page 1 and pull-up asks for the next page, each after a 2-second delay
        // through mHandler.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);//延迟设置
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });
        empty_tips = (TextView) findViewById(R.id.empty_tips);
        listview.setEmptyView(empty_tips);
        list = new ArrayList<PartnerAccount>();
        // The adapter shares this list object, so changes made by the response callback show after
        // notifyDataSetChanged.
        sa_list = new KkbListAdapter(this,list);
        listview.setAdapter(sa_list);

        MyApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first load is queued here rather than in onCreate, so coming back to this screen
        // from another activity reloads page 1 and the balance.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
    }

    /**
     * Serializes all loads. With no connection it only stops the refresh animation and shows
     * empty_tips_net, without a request or any rollback of curPage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(CenterMyKkbActivity.this)) {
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
                // Example: with curPage at 2, a pull-up makes it 3 and "3" is put into params; if
                // the request then fails or the reply is empty, curPage drops back to 2.
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params,
                        new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                if (curPage > 1) curPage -= 1;
                                listview.onRefreshComplete();
                                Toast.makeText(CenterMyKkbActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String json) {
                                if (TextUtils.isEmpty(json)) {
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(CenterMyKkbActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }else {
                                    // The reply type PartnerAccountResponseVo carries both the
                                    // paged account list (getPsPartnerAccount) and the balance
                                    // total read below.
                                    Type p_type = new TypeToken<InfoJsonBean<PartnerAccountResponseVo>>() {
                                    }.getType();
                                    InfoJsonBean<PartnerAccountResponseVo> info = gson.fromJson(json, p_type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // Page 1 clears the old rows first, so a refresh replaces
                                        // the list while later pages append to it.
                                        if (curPage == 1) {
                                            list.clear();
                                            sa_list.notifyDataSetChanged();
                                        }
                                        // With no paged account list in the reply, the rows stay
                                        // as they are (already cleared on page 1), and neither the
                                        // adapter nor the empty text is updated, though the
                                        // balance below is still shown.
                                        if(info.getData().getPsPartnerAccount()!=null) {
                                            list.addAll(info.getData().getPsPartnerAccount().getItems());
                                            if (list.size() > 0) {
                                                sa_list.notifyDataSetChanged();
                                            } else {
                                                empty_tips.setText(R.string.empty_tips_done);
                                            }
                                        }
                                        // The balance is written on every successful reply,
                                        // whichever page was requested.
                                        iv_left.setText(info.getData().getBalanceTotal().toString());
                                    }else if(info.getResult().getResultCode().equals("3436")){
                                        // Result code 3436 hands off to Utils.isCheckOut and
                                        // finishes the screen, returning before onRefreshComplete.
                                        Utils.isCheckOut(CenterMyKkbActivity.this);
                                        CenterMyKkbActivity.this.finish();
                                        return;
                                    }else {
                                        // Any other result code shows the server's view message,
                                        // leaving the list, the balance and curPage untouched.
                                        Toast.makeText(CenterMyKkbActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                listview.onRefreshComplete();
                            }
                        });

            } else {
                listview.onRefreshComplete();
                Toast.makeText(CenterMyKkbActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Back closes the screen with the same animation pair as the return button; the method returns
     * false for every key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.left_out,R.anim.left_in);
        }
        return false;
    }
}
