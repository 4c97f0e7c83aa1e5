/*
 * Shows a paged feed of card items from the server in a pull-to-refresh list: pulling down reloads
 * page one and pulling up appends the next page. Both gestures post a delayed message to mHandler.
 * The handler sets curPage and sends the request through OkHttpClientManager. Its callback parses
 * the JSON into list_news, the list the adapter shares, and ends the refresh indicator. The raw
 * page-one response is saved under a per-user key, so an offline start shows that cached page
 * instead. Tapping a row opens SquareNewsDetailActivity with the card's id.
 */
package com.drabera.liekong.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.R;
import com.drabera.liekong.SquareNewsDetailActivity;
import com.drabera.liekong.adapters.SquareNewsAdapter;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareNewsLatestFragment extends Fragment {
    private View newsView; // 包含listview的布局
    Context mContext;
    Gson gson;
    HashMap<String, String> params;
    PullToRefreshListView listView_news;
    TextView empty_tips;
    List<CardInfo> list_news;
    SquareNewsAdapter sa_list;

    String url = UrlServerConfig.QUERYDYNAMICNEW;
    /**
     * Page number sent as "curPage". A refresh sets it to 1 and each pull-up adds one before the
     * request. onError and a rejected response move it back by one.
     */
    int curPage = 1;

    /**
     * These two what codes tell the handler whether the message came from a pull-down (reset
     * paging) or a pull-up (next page).
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    // 刷新数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // When there is no network, the request is skipped, the indicator is closed and
            // curPage is left untouched.
            if (Utils.isConnected(mContext)) {
                // Example: refresh, then two pull-ups, gives requests for pages 1, 2 and 3.
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        curPage++;
                        break;
                }
                // The map is rebuilt from the common params on every request, so only the current
                // curPage is sent.
                params = Utils.postCommentParams(mContext);
                params.put("curPage", curPage + "");
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                                // Undoes the pull-up increment so the next pull-up asks for the
                                // same page again; a failed page 3 leaves curPage at 2.
                                if (curPage > 1) curPage -= 1;
                                listView_news.onRefreshComplete();
                                Toast.makeText(getActivity(), R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse(String response) {
                                //解析json数据
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The TypeToken keeps the nested generic type, so Gson builds
                                    // CardInfo objects for the items.
                                    Type type = new TypeToken<InfoJsonBean<PaginationSupport<CardInfo>>>() {
                                    }.getType();
                                    InfoJsonBean<PaginationSupport<CardInfo>> info = gson.fromJson(response, type);
                                    // "1000" is the only code treated as success; "3436" and all
                                    // other codes take the branches below.
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        // On page 1 the old rows are dropped, so a refresh
                                        // replaces the list while later pages append to it.
                                        if (curPage == 1) {
                                            list_news.clear();
                                            sa_list.notifyDataSetChanged();
                                        }
                                        list_news.addAll(info.getData().getItems());
                                        // The size is checked after addAll. A later page with no
                                        // items still leaves earlier rows, so the tip text only
                                        // changes when nothing is shown at all.
                                        if (list_news.size() > 0) {
                                            if (curPage == 1) {
                                                // Only page one's raw JSON is cached. The key is the
                                                // "bi.mi" param plus this suffix, the same key
                                                // onActivityCreated reads when offline.
                                                Utils.saveObject(mContext, response, params.get("bi.mi") + "SquareNewsLatest");
                                            }
                                            sa_list.notifyDataSetChanged();
                                        } else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }
                                    } else {
                                        // This code is passed to Utils.isCheckOut and returns
                                        // early, skipping the onRefreshComplete call at the end.
                                        if (info.getResult().getResultCode().equals("3436")) {
                                            Utils.isCheckOut(mContext);
                                            return;
                                        } else {
                                            if (curPage > 1) curPage -= 1;
                                            Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                                // Reached by the empty-response, success and other-error paths, to
                                // stop the pull indicator.
                                listView_news.onRefreshComplete();
                            }
                        }
                );
            } else {
                listView_news.onRefreshComplete();
                Toast.makeText(mContext, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in newsView because onActivityCreated looks up the list and tip views from it.
        newsView = inflater.inflate(R.layout.fragment_square_news_latest, null);
        return newsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        gson = new Gson();
        // Built here as well as in the handler, because the offline branch below needs "bi.mi" to
        // form the cache key.
        params = Utils.postCommentParams(mContext);
        //map listview
        listView_news = (PullToRefreshListView) newsView.findViewById(R.id.list_news);
        // BOTH enables pull-down and pull-up, which map to REFRESH_COMPLETE and LOAD_COMPLETE.
        listView_news.setMode(PullToRefreshBase.Mode.BOTH); //支持上下拉刷新
        listView_news.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Each gesture waits 2000 ms before the handler sends the request.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 下拉刷新...
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // 上拉加载...
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });
        empty_tips = (TextView) newsView.findViewById(R.id.list_news_empty_tips); // 获得刷新数据失败或空数据提示view
        listView_news.setEmptyView(empty_tips); // 设置数据为空时要显示的内容
        //map listview adapter
        list_news = new ArrayList<>();
        // The adapter holds this same list instance, so the handler's clear/addAll plus
        // notifyDataSetChanged is what updates the rows.
        sa_list = new SquareNewsAdapter(mContext, list_news);
        listView_news.setAdapter(sa_list);
        // When online, the first page is requested after 1 s. When offline, the cached page is
        // shown, or the handler is posted anyway and reports no network.
        if (Utils.isConnected(mContext)) {
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        } else {
            // The cached object is the response string saved at page one, so toString gives back
            // the JSON to parse.
            Serializable serializable = Utils.readObject(mContext, params.get("bi.mi") + "SquareNewsLatest");
            if (serializable != null) {
                Type type = new TypeToken<InfoJsonBean<PaginationSupport<CardInfo>>>() {
                }.getType();
                InfoJsonBean<PaginationSupport<CardInfo>> info = gson.fromJson(serializable.toString(), type);
                list_news.clear();
                list_news.addAll(info.getData().getItems());
                sa_list.notifyDataSetChanged();
            } else {
                // There is no cache for this user, so the delayed message reaches the handler,
                // which finds no network and shows the toast.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        }

        listView_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(mContext, SquareNewsDetailActivity.class);
                // The position is shifted down by one to index list_news, because the list view
                // counts one row ahead of the first item.
                it.putExtra("cardId", list_news.get(position-1).getId());
                startActivity(it);
            }
        });

    }
}
