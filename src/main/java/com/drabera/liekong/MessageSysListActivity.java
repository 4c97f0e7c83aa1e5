/*
 * Shows system messages as a paged pull-to-refresh list, reusing the private-letter list layout
 * with a different title and adapter. The first load, a pull-down and a pull-up each post a
 * message to mHandler after one second; the message code sets curPage to 1 or to the next page.
 * The handler posts the shared params with that page to url, and the callback replaces alist on
 * page 1 or appends to it. curPage is rolled back on a failed request, an empty body or an error
 * code. Rows have no click handling.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.MessageSysListAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.models.SysMessage;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageSysListActivity extends AppCompatActivity {
    TextView tv_return;
    TextView tv_tab;
    /**
     * Message codes for mHandler: REFRESH_COMPLETE reloads page 1, LOAD_COMPLETE requests the next
     * page.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    PullToRefreshListView list_message;
    TextView empty_tips;
    MessageSysListAdapter sa_list;
    /**
     * The same list object is held by sa_list, so each change is followed by notifyDataSetChanged.
     */
    List<SysMessage> alist;
    /**
     * Built once and reused for every request; only its "curPage" entry is rewritten.
     */
    HashMap<String, String> params;
    /**
     * Page last asked for; e.g. it is 3 after two successful pull-ups, and stays 3 if the next
     * pull-up fails, since the advance to 4 is undone.
     */
    int curPage = 1;
    String url = "";
    Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with the private-letter list, so the view ids below are the same
        // ones.
        setContentView(R.layout.activity_message_pmlist);
        this.url = UrlServerConfig.SEARCHMESSAGELIST;
        this.params = Utils.postCommentParams(this);
        this.gson = new Gson();
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.message_sys);

        list_message = (PullToRefreshListView) findViewById(R.id.list_message);
        // BOTH enables pull-down to reload and pull-up to fetch more.
        list_message.setMode(PullToRefreshBase.Mode.BOTH);
        list_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 下拉刷新操作
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {

                // 上拉刷新操作
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
            }
        });


        empty_tips = (TextView) findViewById(R.id.list_message_empty_tips);
        // Shown while alist is empty; the text changes to empty_tips_done after a successful load
        // with no rows.
        list_message.setEmptyView(empty_tips);
        this.alist = new ArrayList<SysMessage>();
        this.sa_list = new MessageSysListAdapter(MessageSysListActivity.this, alist);
        list_message.setAdapter(sa_list);
        // The first load goes through the handler like a pull-down, one second later.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Offline it only ends the pull and shows a toast, leaving curPage as it was; otherwise it
     * sets curPage from the message code and posts the request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (Utils.isConnected(MessageSysListActivity.this)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        curPage = curPage + 1;
                        break;
                }
                //访问网络获取数据
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        e.printStackTrace();
                        // Undo the advance so the next pull-up retries the same page; page 1 is
                        // left alone.
                        if (curPage > 1) curPage -= 1;
                        list_message.onRefreshComplete();
                        Toast.makeText(MessageSysListActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty body counts as failure: roll back the page and warn.
                        if (TextUtils.isEmpty(response)) {
                            if (curPage > 1) curPage -= 1;
                            Toast.makeText(MessageSysListActivity.this,
                                    "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            // The TypeToken subclass keeps the full generic type for Gson.
                            java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<SysMessage>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<SysMessage>> info = gson.fromJson(response, p_type);
                            if (info.getResult().getResultCode().equals("1000")) {
                                // Page 1 replaces the rows; later pages are appended.
                                if (curPage == 1) {
                                    alist.clear();
                                    sa_list.notifyDataSetChanged();
                                }
                                alist.addAll(info.getData().getItems());
                                // Zero here means no rows loaded at all.
                                if (alist.size() > 0) {
                                    sa_list.notifyDataSetChanged();
                                } else {
                                    empty_tips.setText(R.string.empty_tips_done);
                                }
                            } else {
                                // Result code "3436" goes to Utils.isCheckOut and returns before
                                // onRefreshComplete is called.
                                if (info.getResult().getResultCode().equals("3436")) {
                                    Utils.isCheckOut(MessageSysListActivity.this);
                                    return;
                                } else {
                                    // Other codes roll back the page and show the server's view
                                    // message.
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(MessageSysListActivity.this,
                                            info.getResult().getViewMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Ends the pull started by either gesture after every outcome except the
                        // "3436" return.
                        list_message.onRefreshComplete();
                    }
                });
            }else{
                // Ends the pull even when no request is made.
                list_message.onRefreshComplete();
                Toast.makeText(MessageSysListActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

        }
    };



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_pmlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
