/*
 * Shows a list of FlighterBean entries that can only be pulled down; it is fetched whole, with no
 * paging, and replaced on each refresh. The refresh listener and onActivityCreated post
 * REFRESH_COMPLETE to mHandler after one second. mHandler rebuilds params, posts them, and puts
 * the parsed list into list_hot, which the adapter shares. A non-empty response is cached under
 * the "bi.mi" param plus "SquareHot", and without a connection onActivityCreated shows that cached
 * copy instead.
 */
package com.drabera.liekong.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.R;
import com.drabera.liekong.adapters.SquareHotAdapter;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareHotFragment extends Fragment {
    private View hotView;
    HashMap<String, String> params;
    PullToRefreshListView listView_hot;//lv 列表
    TextView empty_tips;
    SquareHotAdapter sa_list;
    List<FlighterBean> list_hot;
    Context mContext;
    Gson gson;
    String url = UrlServerConfig.TOSQUARELIST;
    /**
     * The only message code mHandler acts on; any other code reaches the default branch and does
     * nothing.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        hotView = inflater.inflate(R.layout.fragment_square_hot, null);
        return hotView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        gson = new Gson();
        params = Utils.postCommentParams(mContext);
        listView_hot = (PullToRefreshListView) hotView.findViewById(R.id.list_hot);
        // Only pull-down is enabled, and each refresh reloads the whole list.
        listView_hot.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置下拉刷新
        listView_hot.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        });
        empty_tips = (TextView) hotView.findViewById(R.id.list_hot_empty_tips);
        listView_hot.setEmptyView(empty_tips);
        list_hot = new ArrayList<>();
        sa_list = new SquareHotAdapter(mContext, list_hot);
        listView_hot.setAdapter(sa_list);//设置listview的适配器
        // Online, the list is fetched. Offline, the cached response fills it, and with no cache a
        // message is still posted so that mHandler closes the indicator and shows the network
        // toast.
        if (Utils.isConnected(mContext)) {
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        } else {
        Object cached = Utils.readObject(mContext, params.get("bi.mi") + "SquareHot");
        if (cached != null) {
            Type p_type = new TypeToken<InfoJsonBean<ArrayList<FlighterBean>>>() {
            }.getType();
            // The cache holds the raw response text, whose data field is the item array itself
            // rather than a paged wrapper.
            InfoJsonBean<ArrayList<FlighterBean>> info = gson.fromJson(cached.toString(), p_type);
            list_hot.clear();
            list_hot.addAll(info.getData());
            sa_list.notifyDataSetChanged();
        } else {
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        }
        }
    }


    //处理刷新时间操作的handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Offline, no request is sent; the indicator is closed and the network toast is shown.
            if (Utils.isConnected(mContext)) {
            //添加数据
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // params are rebuilt on every refresh, so no extra fields carry over from one
                    // request to the next.
                    params = Utils.postCommentParams(mContext);
                    OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            e.printStackTrace();
                            listView_hot.onRefreshComplete();
                            Toast.makeText(getActivity(), R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                            } else {
                                Type p_type = new TypeToken<InfoJsonBean<ArrayList<FlighterBean>>>() {
                                }.getType();
                                InfoJsonBean<ArrayList<FlighterBean>> info = gson.fromJson(response, p_type);
                                // Only result code "1000" replaces the list. "3436" goes to
                                // Utils.isCheckOut and returns before onRefreshComplete, and other
                                // codes show the server's viewMessage and keep the old rows.
                                if (info.getResult().getResultCode().equals("1000")) {
                                        list_hot.clear();
                                        sa_list.notifyDataSetChanged();
                                        list_hot.addAll(info.getData());
                                        if(list_hot.size()>0){
                                            // Only a non-empty result is cached, so an empty reply
                                            // keeps the last filled list for offline use while the
                                            // empty view shows empty_tips_done.
                                            Utils.saveObject(mContext, response, params.get("bi.mi") + "SquareHot");
                                            sa_list.notifyDataSetChanged();
                                        }else {
                                            empty_tips.setText(R.string.empty_tips_done);
                                        }
                                } else if (info.getResult().getResultCode().equals("3436")) {
                                    Utils.isCheckOut(mContext);
                                    return;
                                } else {
                                    Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Closes the pull indicator after an empty body, a "1000" result or a
                            // message code.
                            listView_hot.onRefreshComplete();
                        }
                    });
                    break;
                default:
                    break;
            }
            }else {
                listView_hot.onRefreshComplete();
                Toast.makeText(mContext, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
