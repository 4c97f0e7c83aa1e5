/*
 * Searches for users by name and shows the paged results in a list that loads more when pulled up
 * from the bottom. Pressing Enter in the search box stores the typed name in the shared params map
 * and posts a delayed REFRESH_COMPLETE message, and pulling up posts LOAD_COMPLETE. The handler
 * then sets curPage, posts params to the query URL and parses the paged reply into list_assistant,
 * which backs the adapter. params is built once in onCreate and changed in place by every request,
 * so the name from the last Enter stays in force for later page loads. onCreate must have set
 * params, url, gson and the views before any message reaches the handler.
 */
package com.drabera.liekong;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.SquareAssistantAdapter;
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

public class SquareSearchAssistantActivity extends FragmentActivity {
    /**
     * Page number sent as "curPage". It is reset to 1 on each search, raised by one per pull-up,
     * and lowered again by one when a request fails.
     */
    int curPage = 1;
    Gson gson;
    EditText et_search_assistants_content;
    TextView empty_tips;
    /**
     * Request map shared by all fetches. The "curPage" and "userName" entries are overwritten in
     * place, and the rest come from Utils.postCommentParams.
     */
    HashMap<String, String> params;
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    PullToRefreshListView list_search_assistants;
    /**
     * Raw list handed to the adapter in onCreate. It is changed in place, so notifyDataSetChanged
     * is enough to redraw.
     */
    List list_assistant;
    SquareAssistantAdapter sa_list;
    String url = "";
    SharedPreferences prefs;
    /**
     * The handler runs every fetch itself. msg.what only picks the page: REFRESH_COMPLETE starts
     * again at page 1 and LOAD_COMPLETE moves to the next page. When offline, the spinner stops,
     * a toast is shown and curPage is left unchanged.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (Utils.isConnected(SquareSearchAssistantActivity.this)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        curPage++;
                        break;
                }
                // The page must be written on every fetch, because the map is reused and still
                // holds the page from the previous request.
                params.put("curPage", "" + curPage);
                OkHttpClientManager.postAsyn(url, params,
                        new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request,
                                                Exception e) {
                                e.printStackTrace();
                                // Rolls back the page this request moved to. For example, a failed
                                // load of page 3 sets curPage from 3 back to 2, so the next
                                // pull-up asks for page 3 again, while a failed search leaves it
                                // at 1.
                                if (curPage > 1) curPage -= 1;
                                list_search_assistants.onRefreshComplete();
                                Toast.makeText(SquareSearchAssistantActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(
                                            SquareSearchAssistantActivity.this,
                                            "服务器失联，请稍候", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    // The anonymous TypeToken keeps the nested generic type at
                                    // runtime, which Gson needs in order to build the
                                    // PaginationSupport of FlighterBean items.
                                    Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<FlighterBean>>>() {
                                    }.getType();
                                    InfoJsonBean<PaginationSupport<FlighterBean>> info = gson
                                            .fromJson(response, p_type);
                                    if (info.getResult().getResultCode()
                                            .equals("1000")) {
                                        // A page-1 reply replaces the earlier results, so a new
                                        // name never appends to the rows from the previous search.
                                        if (curPage == 1) {
                                            list_assistant.clear();
                                            sa_list.notifyDataSetChanged();
                                        }

                                        list_assistant.addAll(info.getData()
                                                .getItems());
                                        // The empty-results text is set only when the list is
                                        // still empty after adding this page, for example when a
                                        // search matches nobody.
                                        if (list_assistant.size() > 0) {
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips
                                                    .setText(R.string.empty_tips_done);
                                        }
                                    } else {
                                        // Code 3436 is passed to Utils.isCheckOut, and the method
                                        // returns before the spinner is stopped.
                                        if (info.getResult().getResultCode().equals("3436")) {
                                            Utils.isCheckOut(SquareSearchAssistantActivity.this);
                                            return;
                                        }else {
                                            Toast.makeText(
                                                    SquareSearchAssistantActivity.this,
                                                    info.getResult().getViewMessage(),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                // This is reached for every reply but "3436", and it ends the
                                // pull-up spinner.
                                list_search_assistants.onRefreshComplete();
                            }
                        });
            } else {
                list_search_assistants.onRefreshComplete();
                Toast.makeText(SquareSearchAssistantActivity.this,
                        R.string.empty_tips_net, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_search_assistant);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        params = Utils.postCommentParams(this);
        gson = new Gson();
        url = UrlServerConfig.QUERYFLIGHTER;

        et_search_assistants_content = (EditText) findViewById(R.id.et_search_content);
        et_search_assistants_content
                .setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // 按下回车键时按输入的用户名重新搜索
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                && event.getAction() == KeyEvent.ACTION_DOWN) {

                            // The name stays in params, so later pull-up pages keep filtering by
                            // it until Enter is pressed again.
                            params.put("userName", String.valueOf(et_search_assistants_content.getText()));

                            // Each Enter press queues its own delayed fetch, so quick repeated
                            // presses send several page-1 requests.
                            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
                        }
                        // Returning false lets the EditText handle the key as well.
                        return false;
                    }
                });


        TextView tv_search_assistants_back = (TextView) findViewById(R.id.tv_search_cancel);
        tv_search_assistants_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        list_search_assistants = (PullToRefreshListView) findViewById(R.id.list_search_assistants);

        // Only pulling from the end is enabled, so onPullDownToRefresh is never called and its
        // body stays empty.
        list_search_assistants.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        list_search_assistants.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {

                // Pulling up asks for the next page after a one-second delay, and the handler
                // stops the spinner when the reply or error comes back.
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
            }
        });

        empty_tips = (TextView) findViewById(R.id.list_search_assistants_empty_tips);
        // The list shows empty_tips while the adapter has no rows.
        list_search_assistants.setEmptyView(empty_tips);

        list_assistant = new ArrayList();
        sa_list = new SquareAssistantAdapter(this, list_assistant);

        list_search_assistants.setAdapter(sa_list);
        MyApplication.getInstance().addActivity(this);
    }

}
