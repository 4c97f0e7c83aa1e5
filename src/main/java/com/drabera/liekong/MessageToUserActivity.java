/*
 * Shows the conversation with one user and lets the current user send them a letter. The partner
 * id and title come from the "pid" and "pname" extras. The first page loads once, one second after
 * start, and each pull-down then asks mHandler for the next page, whose rows are put in front of
 * those already shown. Sending posts the typed text to url_send and appends the letter returned by
 * the server to the same slist. Both paths rebuild params from Utils.postCommentParams before
 * posting, so entries from one kind of request do not carry over into the other.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.MessageAmongAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PLetterVo;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageToUserActivity extends AppCompatActivity {
    TextView tv_return;
    TextView tv_tab;
    /**
     * REFRESH_COMPLETE is sent only once from onCreate for page 1; every pull-down sends
     * LOAD_COMPLETE for an older page.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    PullToRefreshListView list_message;
    HashMap<String, String> params;
    /**
     * sizePage is not sent to the server; it is only the scroll position used after page 1 loads.
     */
    int curPage = 1,
            sizePage = 10;
    /**
     * Row position handed to setSelection after each successful page load.
     */
    int selection = 0;
    /**
     * pid is replaced in onCreate by the "pid" extra, which is null if the extra was not given.
     */
    String url, url_send, pid = "";
    ListView mListView;
    MessageAmongAdapter sa_list;
    Gson gson;
    /**
     * Rows in display order: older pages are inserted at index 0 and sent letters are appended at
     * the end; nothing clears the list.
     */
    List<PLetterVo> slist = new ArrayList<>();
    EditText et_content;
    TextView iv_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_to_user);

        this.pid = getIntent().getStringExtra("pid");
        this.gson = new Gson();
        this.url = UrlServerConfig.LISTPLETTERDETAIL;
        this.url_send = UrlServerConfig.SENDPLETTER;

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(getIntent().getStringExtra("pname"));

        list_message = (PullToRefreshListView) findViewById(R.id.list_message);
        // Only the pull from the top is enabled, and it loads older letters rather than reloading.
        list_message.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_message.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉加载更早的消息
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
            }
        });

        // The inner ListView is kept so the handler can set the scroll position after inserting
        // rows.
        mListView = list_message.getRefreshableView();
        sa_list = new MessageAmongAdapter(MessageToUserActivity.this, slist);
        list_message.setAdapter(sa_list);

        // Loads page 1 after one second through the same handler as later pages.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        et_content = (EditText) findViewById(R.id.et_content);
        iv_send = (TextView) findViewById(R.id.iv_send);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty after trimming is rejected with a toast and nothing is sent.
                if (et_content.getText() == null || et_content.getText().toString().trim().equals("")) {
                    Toast.makeText(MessageToUserActivity.this, "消息不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // A fresh map, so the "curPage" entry from page loads is not sent with the
                    // letter.
                    params = Utils.postCommentParams(MessageToUserActivity.this);
                    params.put("toId", pid);
                    params.put("content", et_content.getText().toString().trim());
                    OkHttpClientManager.postAsyn(url_send, params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(com.squareup.okhttp.Request request, Exception e) {
                            // A failed send is only logged; the typed text stays in the box for
                            // another try.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(MessageToUserActivity.this,
                                        "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                            } else {
                                java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<PLetterVo>>() {
                                }.getType();
                                InfoJsonBean<PLetterVo> info = gson.fromJson(response, p_type);
                                if (info.getResult().getResultCode().equals("1000")) {
                                    // The returned letter is appended at the end, and the input is
                                    // cleared only on success.
                                    slist.add(info.getData());
                                    sa_list.notifyDataSetChanged();
                                    et_content.setText("");
                                } else {
                                    if (info.getResult().getResultCode().equals("3436")) {
                                        // Result code "3436" goes to Utils.isCheckOut; any other
                                        // code besides "1000" shows the server's view message.
                                        Utils.isCheckOut(MessageToUserActivity.this);
                                    } else {
                                        Toast.makeText(MessageToUserActivity.this,
                                                info.getResult().getViewMessage(),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Offline, it ends the pull and shows a toast without touching curPage; otherwise it sets
     * curPage from the message code and posts a page request for pid.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(MessageToUserActivity.this)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        curPage = curPage + 1;
                        break;
                }
                //访问网络获取数据
                params = Utils.postCommentParams(MessageToUserActivity.this);
                params.put("toId", pid);
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        e.printStackTrace();
                        // Undo the advance so the next pull-down asks for the same page; page 1 is
                        // not lowered.
                        if (curPage > 1) curPage -= 1;
                        list_message.onRefreshComplete();
                        Toast.makeText(MessageToUserActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            // An empty body is treated as failure: roll back the page and warn.
                            if (curPage > 1) curPage -= 1;
                            Toast.makeText(MessageToUserActivity.this,
                                    "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<PLetterVo>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<PLetterVo>> info = gson.fromJson(response, p_type);
                            if (info.getResult().getResultCode().equals("1000")) {
                                // Page 1 is added after whatever slist already holds; selection
                                // becomes sizePage, so e.g. ten rows give setSelection(10), toward
                                // the end of the loaded rows.
                                if (curPage == 1) {
                                    slist.addAll(info.getData().getItems());
                                    selection = sizePage;
                                } else {
                                    // An older page goes in front of all loaded rows; e.g. 10
                                    // older rows ahead of 10 give 20 rows.
                                    slist.addAll(0, info.getData().getItems());
                                    // This keeps the view at the rows that were on top before
                                    // the insert: they now sit after the rows just inserted.
                                    selection = info.getData().getItems().size();
                                }
                                sa_list.notifyDataSetChanged();
                                // Runs after notifyDataSetChanged so the position refers to the
                                // updated rows; e.g. a pull that inserts 7 rows sets selection to
                                // 7 whatever the earlier length.
                                mListView.setSelection(selection);
                            } else {
                                if (info.getResult().getResultCode().equals("3436")) {
                                    // Returns before onRefreshComplete, so the pull is not ended
                                    // on this path.
                                    Utils.isCheckOut(MessageToUserActivity.this);
                                    return;
                                } else {
                                    // Other codes roll back the page and show the server's view
                                    // message.
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(MessageToUserActivity.this,
                                            info.getResult().getViewMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Ends the pull after success, an empty body or a shown error.
                        list_message.onRefreshComplete();
                    }
                });
            }else{
                // Ends the pull even though no request was made.
                list_message.onRefreshComplete();
                Toast.makeText(MessageToUserActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message_to_user, menu);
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
