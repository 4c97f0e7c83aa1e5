/*
 * Shows a paged list of CardInfo items from UrlServerConfig.QUERYDYNAMICFOLLOWNEW and opens
 * SquareNewsDetailActivity for a tapped item. onCreate builds params once, adds personId, and
 * queues a page-1 load. After that, pull-down reloads page 1 and pull-up loads the next page, all
 * through mHandler. The handler sets the shared curPage and posts the request. The callback then
 * replaces or extends list_news, which SquareNewsAdapter displays from the same object.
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

public class CenterMyNoticeNewsActivity extends AppCompatActivity {

    PullToRefreshListView listView_news;
    TextView empty_tips;
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    SquareNewsAdapter sa_list;
    List<CardInfo> list_news;
    HashMap<String, String> params;
    Gson gson;
    TextView tv_return,tv_tab ;
    /**
     * Starts empty and is assigned in onCreate before any load is queued, so the first request
     * already uses the real endpoint.
     */
    String url = "";
    /**
     * Page number sent as curPage; refresh messages reset it to 1 and each pull-up raises it by
     * one.
     */
    int curPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_news_followed);
        gson = new Gson();
        url = UrlServerConfig.QUERYDYNAMICFOLLOWNEW;
        params = Utils.postCommentParams(this);
        // personId is copied from the "bi.mi" entry of the common parameters, so both keys carry
        // the same value in every request of this screen.
        params.put("personId",params.get("bi.mi"));
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CenterMyNoticeNewsActivity.this.finish();
                CenterMyNoticeNewsActivity.this.overridePendingTransition(R.anim.left_out,R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("我关注的动态");

        listView_news = (PullToRefreshListView) findViewById(R.id.list_news);
        listView_news.setMode(PullToRefreshBase.Mode.BOTH);//设置可下拉刷新和上拉加载更多
        // Pull-down reloads page 1 and pull-up fetches the next page, each after a 2-second delay.
        listView_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);//延迟设置
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });
        empty_tips = (TextView) findViewById(R.id.list_news_empty_tips);
        // The list shows this view while it has no rows; a successful but empty load changes its
        // text to empty_tips_done.
        listView_news.setEmptyView(empty_tips);
        list_news = new ArrayList<CardInfo>();
        // The adapter is built over list_news itself, so the callback's changes show after
        // notifyDataSetChanged.
        sa_list = new SquareNewsAdapter(this, list_news);
        listView_news.setAdapter(sa_list);
        //初始化完成后手动触发刷新
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent it = new Intent(CenterMyNoticeNewsActivity.this,SquareNewsDetailActivity.class);
                // The position is reduced by one before indexing, so a tap at position 1 opens
                // element 0; its id goes to the detail screen as "cardId".
                it.putExtra("cardId",list_news.get(i-1).getId());
                startActivity(it);
            }
        });
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Serializes all loads. With no connection it stops the refresh animation and shows
     * empty_tips_net without sending a request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(CenterMyNoticeNewsActivity.this)) {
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
                // The same params map is reused for every request, and only curPage is
                // overwritten, so personId and the common entries stay fixed.
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params,
                        new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                // Example: a pull-up from page 2 sets curPage to 3; on failure
                                // this returns it to 2, so the next pull-up asks for 3 again. Page
                                // 1 is never lowered.
                                if (curPage > 1) curPage -= 1;
                                listView_news.onRefreshComplete();
                                Toast.makeText(CenterMyNoticeNewsActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            }
                            @Override
                            public void onResponse(String json) {
                                if (TextUtils.isEmpty(json)) {
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(CenterMyNoticeNewsActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }else {
                                    Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<CardInfo>>>() {
                                    }.getType();
                                    // Parsed as an InfoJsonBean wrapping a PaginationSupport of
                                    // CardInfo; getItems gives this page's rows.
                                    InfoJsonBean<PaginationSupport<CardInfo>> info = gson.fromJson(json, p_type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // Page 1 drops the old rows before adding, so a refresh
                                        // replaces the list while later pages append to it.
                                        if (curPage == 1) {
                                            list_news.clear();
                                            sa_list.notifyDataSetChanged();
                                        }
                                        list_news.addAll(info.getData().getItems());
                                        // If the list is still empty after adding, the empty
                                        // view's text is changed instead of notifying the adapter
                                        // again.
                                        if (list_news.size() > 0) {
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }

                                    } else if(info.getResult().getResultCode().equals("3436")){
                                        // Result code 3436 hands off to Utils.isCheckOut and
                                        // finishes the screen, returning before onRefreshComplete.
                                        Utils.isCheckOut(CenterMyNoticeNewsActivity.this);
                                        CenterMyNoticeNewsActivity.this.finish();
                                        return;
                                    }else {
                                        // Any other result code shows the server's view message;
                                        // the list and curPage are left as they were.
                                        Toast.makeText(CenterMyNoticeNewsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                                listView_news.onRefreshComplete();
                            }
                        });

            } else {
                listView_news.onRefreshComplete();
                Toast.makeText(CenterMyNoticeNewsActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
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
