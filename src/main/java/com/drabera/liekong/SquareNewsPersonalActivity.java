/*
 * Shows one person's cards as a paged, pull-to-refresh list, where the person is the "partnerId"
 * extra and is sent to the server as "personId". Both pull gestures and the first load do not
 * fetch directly; each posts a delayed message to mHandler. mHandler sets curPage, reuses the
 * shared params map to post the request, and when the page arrives it either replaces list_news
 * (page 1) or appends to it (later pages). Tapping a row opens SquareNewsDetailActivity with that
 * card's id.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.SquareNewsAdapter;
import com.drabera.liekong.models.CardInfo;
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

public class SquareNewsPersonalActivity extends AppCompatActivity {
    TextView tv_return;
    TextView tv_tab;
    PullToRefreshListView listView_news;
    TextView empty_tips;

    /**
     * Backing list shared with sa_list; the adapter only redraws after notifyDataSetChanged, so
     * every change to this list is followed by that call.
     */
    List<CardInfo> list_news;
    SquareNewsAdapter sa_list;
    Gson gson;
    /**
     * Built once in onCreate and reused by every request, so "personId" stays set and "curPage" is
     * overwritten before each post.
     */
    HashMap<String, String> params;
    String url = "";
    String partnerId;
    /**
     * Page number of the most recent request: 1 after a refresh, one higher per pull-up, and
     * rolled back by one when a request fails.
     */
    int curPage = 1;

    /**
     * Values of Message.what for mHandler: pull-down and the first load send REFRESH_COMPLETE,
     * pull-up sends LOAD_COMPLETE.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_news_personal);
        gson = new Gson();
        partnerId = getIntent().getStringExtra("partnerId");
        url = UrlServerConfig.QUERYPERSONNALDYNAMIC;
        params = Utils.postCommentParams(this);
        params.put("personId", partnerId);
        // params must already hold personId here, because InitViews queues the first load, which
        // posts params.
        InitViews();
        MyApplication.getInstance().addActivity(this);
    }

    private void InitViews() {
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_square_title_news_personal);

        listView_news = (PullToRefreshListView) findViewById(R.id.list_news);
        // BOTH enables pull-down and pull-up, so both callbacks of the OnRefreshListener2 below
        // can fire.
        listView_news.setMode(PullToRefreshBase.Mode.BOTH);
        listView_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });
        empty_tips = (TextView) findViewById(R.id.list_news_empty_tips);
        // The empty view is shown while the adapter has no rows; its text is changed once a load
        // returns no items.
        listView_news.setEmptyView(empty_tips);
        list_news = new ArrayList<>();

        sa_list = new SquareNewsAdapter(this, list_news);
        listView_news.setAdapter(sa_list);

        // First load: after one second mHandler handles REFRESH_COMPLETE, which requests page 1.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(SquareNewsPersonalActivity.this, SquareNewsDetailActivity.class);
                // the pull-to-refresh header takes position 0
                it.putExtra("cardId", list_news.get(position - 1).getId());
                startActivity(it);
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });
    }

    /**
     * Created in a field initializer, so it is bound to the Looper of the thread that constructs
     * the activity, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(SquareNewsPersonalActivity.this)) {
                // Example: the first load sets curPage 1, two pull-ups make it 2 and then 3, and a
                // pull-down resets it to 1.
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        curPage = curPage + 1;
                        break;
                    default:
                        break;
                }
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // Undoes the pull-up increment so the next pull-up asks for the same page
                        // again: a failed page 3 leaves curPage at 2, and the next pull-up
                        // requests 3. A failed page 1 stays at 1.
                        if (curPage > 1) curPage -= 1;
                        listView_news.onRefreshComplete();
                        Toast.makeText(SquareNewsPersonalActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(SquareNewsPersonalActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<CardInfo>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<CardInfo>> info = gson.fromJson(response, p_type);
                            if (info.getResult().getResultCode().equals("1000")) {
                                // Page 1 replaces the list, and later pages append to it. Clearing
                                // before addAll keeps a refresh from duplicating cards.
                                if (curPage == 1) {
                                    list_news.clear();
                                    sa_list.notifyDataSetChanged();
                                }
                                list_news.addAll(info.getData().getItems());
                                // An empty list here means page 1 came back with no items, so the
                                // empty view's text is switched to the done message.
                                if (list_news.size() > 0) {
                                    sa_list.notifyDataSetChanged();
                                } else {
                                    empty_tips.setText(R.string.empty_tips_done);
                                }
                            } else {
                                // For result code 3436, control passes to Utils.isCheckOut and the
                                // method returns before onRefreshComplete and the toast.
                                if (info.getResult().getResultCode().equals("3436")) {
                                    Utils.isCheckOut(SquareNewsPersonalActivity.this);
                                    return;
                                }
                                Toast.makeText(SquareNewsPersonalActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Ends the pull indicator for both gestures once the response has been
                        // handled.
                        listView_news.onRefreshComplete();
                    }
                });
            } else {
                // When offline, no request is sent and curPage keeps its value, so the page is not
                // advanced.
                Toast.makeText(SquareNewsPersonalActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                listView_news.onRefreshComplete();
            }
        }
    };
    /**
     * For the back key it finishes with the same animations as tv_return. It returns false for
     * every key, so none are reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }
}
