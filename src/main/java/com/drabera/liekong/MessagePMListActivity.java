/*
 * Shows the user's private letters as a paged pull-to-refresh list and opens the conversation with
 * the other party when a row is tapped. Every load goes through mHandler: the first load, a
 * pull-down and a pull-up each post a message with a one-second delay. The message code decides
 * whether curPage resets to 1 or moves to the next page. The handler sends the shared params with
 * that page to url, and the callback replaces alist on page 1 or appends to it on later pages. On
 * a failed request, an empty body or an error code, curPage is rolled back so the next pull-up
 * asks for the same page again.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.MessageListAdapter;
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

public class MessagePMListActivity extends AppCompatActivity {
    TextView tv_return;
    TextView tv_tab;
    /**
     * Message codes for mHandler: REFRESH_COMPLETE reloads from page 1 and LOAD_COMPLETE asks for
     * the page after curPage.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    PullToRefreshListView list_message;
    TextView empty_tips;
    MessageListAdapter sa_list;
    /**
     * Rows shown by sa_list; the adapter holds this same list, so every change is followed by
     * notifyDataSetChanged.
     */
    List<PLetterVo> alist;
    /**
     * Built once from Utils.postCommentParams and reused by every request; the handler only
     * overwrites its "curPage" entry, and the row click reads the "bi.mi" entry.
     */
    HashMap<String, String> params;
    /**
     * Page last asked for, starting at 1; e.g. after pages 1 and 2 load it is 2, and if the
     * pull-up for page 3 fails it drops back to 2.
     */
    int curPage = 1;
    String url = "";
    Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_pmlist);
        this.url = UrlServerConfig.LISTPLETTER;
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
        tv_tab.setText(R.string.message_pm);

        list_message = (PullToRefreshListView) findViewById(R.id.list_message);
        // BOTH turns on pull-down for a fresh page 1 and pull-up for the next page.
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
        // Shown while alist is empty; its text becomes empty_tips_done only after a successful
        // load that leaves the list with no rows.
        list_message.setEmptyView(empty_tips);
        this.alist = new ArrayList<PLetterVo>();
        this.sa_list = new MessageListAdapter(MessagePMListActivity.this, alist);
        list_message.setAdapter(sa_list);


        list_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(MessagePMListActivity.this, MessageToUserActivity.class);
                // Position is reduced by 1 to index alist, as the list counts one row ahead of the
                // adapter's rows. The partner is whichever side is not the "bi.mi" value: e.g. a
                // letter whose fromId equals it opens with its toId and toUserName, otherwise with
                // its fromId and fromUserName.
                if (params.get("bi.mi").equals(alist.get(position - 1).getFromId())) {
                    it.putExtra("pid", alist.get(position - 1).getToId());
                    it.putExtra("pname", alist.get(position - 1).getToUserName());
                } else {
                    it.putExtra("pid", alist.get(position - 1).getFromId());
                    it.putExtra("pname", alist.get(position - 1).getFromUserName());
                }
                // MessageToUserActivity reads these "pid" and "pname" extras to load and title the
                // conversation.
                startActivity(it);
            }
        });
        // The first load takes the same delayed path as a pull-down, so it also starts at page 1.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Handles both message codes. When offline it only ends the pull animation and shows a toast,
     * leaving curPage unchanged; otherwise it sets curPage and posts the page request.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            if (Utils.isConnected(MessagePMListActivity.this)) {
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
                        // Undoes the page advance so a retry asks for the same page; page 1 is
                        // never lowered.
                        if (curPage > 1) curPage -= 1;
                        list_message.onRefreshComplete();
                        Toast.makeText(MessagePMListActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        // An empty body is handled like a failed request: the page is rolled back
                        // and a toast is shown.
                        if (TextUtils.isEmpty(response)) {
                            if (curPage > 1) curPage -= 1;
                            Toast.makeText(MessagePMListActivity.this,
                                    "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            // The anonymous TypeToken subclass keeps the nested generic type so
                            // Gson can build the page of PLetterVo items.
                            java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<PLetterVo>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<PLetterVo>> info = gson.fromJson(response, p_type);

                            if (info.getResult().getResultCode().equals("1000")) {
                                // A refresh replaces the rows; a later page is appended after the
                                // loaded ones.
                                if (curPage == 1) {
                                    alist.clear();
                                    sa_list.notifyDataSetChanged();
                                }
                                alist.addAll(info.getData().getItems());
                                // Zero here means nothing has loaded at all, not just that the
                                // last page was empty.
                                if (alist.size() > 0) {
                                    sa_list.notifyDataSetChanged();
                                } else {
                                    empty_tips.setText(R.string.empty_tips_done);
                                }
                            } else {
                                // For result code "3436" it hands over to Utils.isCheckOut and
                                // returns without rolling back curPage.
                                if (info.getResult().getResultCode().equals("3436")) {
                                    Utils.isCheckOut(MessagePMListActivity.this);
                                    return;
                                } else {
                                    // Any other code rolls the page back and shows the server's
                                    // view message.
                                    if (curPage > 1) curPage -= 1;
                                    Toast.makeText(MessagePMListActivity.this,
                                            info.getResult().getViewMessage(),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        // Reached after any reply but a sign-out. It ends the pull animation
                        // started by either direction.
                        list_message.onRefreshComplete();
                    }
                });
            }else{
                // Ends the pull even though no request was made, so the list does not stay in its
                // loading state.
                list_message.onRefreshComplete();
                Toast.makeText(MessagePMListActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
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
