/*
 * Loads the vote entries for one recruitment into a pull-down grid. The request params are built
 * once in onActivityCreated: the recruitment id from the host activity's intent, a device id and
 * voteCode. Every load is a delayed REFRESH_COMPLETE message to mHandler, and a successful
 * non-empty response replaces the grid's contents. An empty result makes turnsTo wait 2 s and then
 * call the host's FragmentCallBack with 1. The host has to be a VoteListActivity, because onAttach
 * casts to it.
 */
package com.drabera.liekong.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.drabera.liekong.R;
import com.drabera.liekong.VoteListActivity;
import com.drabera.liekong.adapters.VoteListAdapter;
import com.drabera.liekong.interfaces.FragmentCallBack;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VotelistAllFragment extends Fragment {
    private View rootView;
    Context mContext;
    Gson gson;
    HashMap<String, String> params;
    /**
     * Pull-to-refresh grid whose rows come from sa_list and whose empty view is empty_tips.
     */
    PullToRefreshGridView gradView;
    TextView empty_tips;
    List<EnrollWithBLOBs> list_vote;
    VoteListAdapter sa_list;
    /**
     * 所在activity实现的回调接口
     */
    FragmentCallBack fragmentCallBack = null;

    String url = UrlServerConfig.QUERYVOTER;
    /**
     * Always sent as an empty string, because it is put into params once and never changed.
     */
    String voteCode = "";

    /**
     * The only message code. The handler ignores any other what value.
     */
    private static final int REFRESH_COMPLETE = 0X110;

    // 刷新数据
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Without a network the indicator is closed and a toast is shown, with no request
            // sent.
            if (Utils.isConnected(mContext)) {
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        // The same params map is sent on every refresh. There is no paging, and
                        // each success replaces the whole list.
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        e.printStackTrace();
                                        gradView.onRefreshComplete();
                                        Toast.makeText(getActivity(), R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        //解析json数据
                                        if (TextUtils.isEmpty(response)) {
                                            Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                            // Needed here, because the onRefreshComplete at the
                                            // end of the else branch is not reached for an empty
                                            // response.
                                            gradView.onRefreshComplete();
                                        } else {
                                            // The TypeToken gives Gson the List<EnrollWithBLOBs>
                                            // element type for the data field.
                                            Type type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                                            }.getType();
                                            InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, type);
                                            if (info.getResult().getResultCode().equals("1000")) {
                                                // The list is cleared only when data arrived. An
                                                // empty result keeps any earlier entries and starts
                                                // turnsTo.
                                                if (info.getData().size() > 0) {
                                                    list_vote.clear();
                                                    list_vote.addAll(info.getData());
                                                    sa_list.notifyDataSetChanged();
                                                } else {
                                                    turnsTo();
                                                    empty_tips.setText(R.string.empty_tips_done);
                                                }
                                            } else {
                                                // For "3436" Utils.isCheckOut is called, and the
                                                // return skips onRefreshComplete below.
                                                if (info.getResult().getResultCode().equals("3436")) {
                                                    Utils.isCheckOut(mContext);
                                                    return;
                                                } else {
                                                    Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            // Ends the refresh for the success and ordinary error
                                            // paths.
                                            gradView.onRefreshComplete();
                                        }
                                    }
                                }
                        );
                        break;
                }
            } else {
                gradView.onRefreshComplete();
                Toast.makeText(mContext, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vote_list, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        gson = new Gson();
        params = Utils.postCommentParams(mContext);
        // Reads the "recruitId" extra from the host activity's intent and sends it as
        // "recruitmentId".
        params.put("recruitmentId", ((Activity) mContext).getIntent().getStringExtra("recruitId"));
        // A SystemUtils instance is created with the context just before the static getUniqueId
        // call, and is not kept.
        new SystemUtils(mContext);
        params.put("machineCode", SystemUtils.getUniqueId());
        params.put("voteCode", voteCode);
        //map listview
        gradView = (PullToRefreshGridView) rootView.findViewById(R.id.list_vote);
        // Only pull-down is enabled, so onPullDownToRefresh is the only place that posts a
        // request, and the pull-up handler is left empty.
        gradView.setMode(PullToRefreshBase.Mode.PULL_FROM_START); //下拉刷新
        gradView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
        // Tip view shown by the grid whenever the adapter has no entries.
        empty_tips = (TextView) rootView.findViewById(R.id.list_hot_empty_tips); // 获得刷新数据失败或空数据提示view
        gradView.setEmptyView(empty_tips); // 设置数据为空时要显示的内容
        //map listview adapter
        list_vote = new ArrayList<>();
        // The adapter shares list_vote, which the handler clears and refills before
        // notifyDataSetChanged.
        sa_list = new VoteListAdapter(mContext, list_vote, 0);
        gradView.setAdapter(sa_list);
        // The first load is posted after 1 s without a connectivity check here, because the
        // handler checks it.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host is cast to VoteListActivity, so attaching this fragment to any other activity
        // throws ClassCastException.
        super.onAttach(activity);
        // 为接口初始化（当前所在activity）
        fragmentCallBack = (VoteListActivity) activity;
    }

    /*
    * 无数据时自动跳转到第二个界面
    */
    private void turnsTo() {
        // A new Timer is made on each call, and its TimerTask runs on the Timer's own thread
        // rather than the main thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Asks the host to move to its second page, passing index 1.
                fragmentCallBack.callbackFun(1);  //调用接口
            }
        }, 2000);
    }
}
