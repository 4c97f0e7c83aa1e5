/*
 * Shows a pull-to-refresh list of FlighterBean entries loaded page by page from the server, with a
 * keyword search and a tap that opens CenterAssistantActivity for the chosen entry. Every load
 * goes through mHandler: listeners post REFRESH_COMPLETE (back to page 1) or LOAD_COMPLETE (next
 * page) with a one-second delay. The handler then posts params with curPage and merges the parsed
 * items into list_assistant, which the adapter shares. The params map is shared state: the search
 * box adds "userName", the cancel button removes it, and every later request carries whatever is
 * there. Without a connection, onActivityCreated fills the list from the cached page-1 response
 * instead.
 */
package com.drabera.liekong.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.CenterAssistantActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.adapters.SquareAssistantAdapter;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareAssistantFragment extends Fragment {
    /**
     * Message codes for mHandler: REFRESH_COMPLETE reloads from page 1, and LOAD_COMPLETE asks for
     * the page after curPage.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    private static final int LOAD_COMPLETE = 0X111;
    private View assistantView;
    /**
     * Request fields built by Utils.postCommentParams; mHandler adds "curPage" to them on each
     * request and keeps any "userName" filter until the cancel button removes it.
     */
    HashMap<String, String> params;
    PullToRefreshListView listView_assistant;//lv 列表刷新
    TextView empty_tips;
    SquareAssistantAdapter sa_list;
    /**
     * The same list instance the adapter was built with, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    List<FlighterBean> list_assistant;
    Context mContext;
    Gson gson;
    String url = UrlServerConfig.QUERYFLIGHTER;
    /**
     * The page last requested, starting at 1; LOAD_COMPLETE raises it before the request is sent
     * and a failed request lowers it again.
     */
    int curPage = 1;
    private EditText et_search_assistants_content;//搜索关键字

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        assistantView = inflater.inflate(R.layout.fragment_square_assistant, null);
        return assistantView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        params = Utils.postCommentParams(mContext);
        gson = new Gson();

        listView_assistant = (PullToRefreshListView) assistantView.findViewById(R.id.list_assistants);
        // BOTH lets a pull down reload the first page and a pull up append the next one.
        listView_assistant.setMode(PullToRefreshBase.Mode.BOTH);//设置可上拉下拉
        listView_assistant.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // mHandler sends the actual request about one second after the pull.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
            }
        });//设置刷新监听事件
        empty_tips = (TextView) assistantView.findViewById(R.id.list_assistants_empty_tips);
        // The empty view shows while the adapter has no rows; its text switches to empty_tips_done
        // once a successful load leaves the list empty.
        listView_assistant.setEmptyView(empty_tips);
        list_assistant = new ArrayList<>();
        sa_list = new SquareAssistantAdapter(mContext, list_assistant);
        listView_assistant.setAdapter(sa_list);//设置listview的适配器
        listView_assistant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent it = new Intent(mContext, CenterAssistantActivity.class);
                // The position counts the refresh header row that PullToRefreshListView places
                // above the items, so a position maps to the list item before it.
                it.putExtra("partnerId", list_assistant.get(position - 1).getPartnerId());
                mContext.startActivity(it);
            }
        });
        //搜索功能实现,先设置返回按钮的事件
        TextView tv_search_assistants_back = (TextView) assistantView.findViewById(R.id.tv_search_cancel);
        tv_search_assistants_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Dropping the keyword and reloading from page 1 brings back the unfiltered list.
                params.remove("userName");
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        });
        //在软键盘上添加了监听器
        et_search_assistants_content = (EditText) assistantView.findViewById(R.id.et_search_content);
        et_search_assistants_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Enter runs the search, so one press sends one request;
                // returning false lets the EditText still handle the key as usual.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The keyword stays in params, so later pull-ups page through the filtered
                    // results as well.
                    params.put("userName", String.valueOf(et_search_assistants_content.getText()));//获取到输入的内容
                    mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        // With a connection the first page is fetched. Offline, the last cached page-1 response is
        // shown, and with no cache a load is still posted so that mHandler closes the indicator
        // and shows the network toast.
        if (Utils.isConnected(mContext)) {
            mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
        } else {
            // The cache key joins the "bi.mi" param with "SquareAssistant"; the stored value is
            // the raw response text, so it parses with the same type as a live response.
            Object cached = Utils.readObject(mContext, params.get("bi.mi") + "SquareAssistant");
            if (cached != null) {
                Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<FlighterBean>>>() {
                }.getType();
                InfoJsonBean<PaginationSupport<FlighterBean>> info = gson.fromJson(cached.toString(), p_type);
                list_assistant.clear();
                list_assistant.addAll(info.getData().getItems());
                sa_list.notifyDataSetChanged();
            } else {
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler unfilteredHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (Utils.isConnected(mContext)) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    curPage = 1;
                    break;
                case LOAD_COMPLETE:
                    curPage++;
                    break;
            }
                params = Utils.postCommentParams(mContext);
                params.put("curPage", "" + curPage);
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<FlighterBean>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<FlighterBean>> info = gson.fromJson(response, p_type);
                            if (info.getResult().getResultCode().equals("1000")) {
                                if (curPage == 1) {
                                    list_assistant.clear();
                                }
                                list_assistant.addAll(info.getData().getItems());
                                    if(list_assistant.size()>0){
                                        if(curPage==1){
                                            Utils.saveObject(mContext,response,params.get("bi.mi")+"SquareAssistant");//保存数据
                                        }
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
                            listView_assistant.onRefreshComplete();

                        }
                    }
                });
            }else {
                listView_assistant.onRefreshComplete();
                Toast.makeText(mContext, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        }
    };
    //处理刷新时间操作的handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Offline, no request is sent and curPage is left unchanged; the refresh indicator is
            // closed and a network toast is shown.
            if (Utils.isConnected(mContext)) {
            //添加数据
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    curPage = 1;
                    break;
                case LOAD_COMPLETE:
                    curPage++;
                    break;
            }
                // Example: after page 2 has loaded, a pull-up makes curPage 3 and posts
                // "curPage"="3", while a pull-down posts "1".
                params.put("curPage", "" + curPage);
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // A failed pull-up rolls the page back so the next pull-up asks for the
                        // same page again: curPage 3 fails, drops to 2, and the next pull-up
                        // requests 3. A failed refresh at page 1 stays at 1.
                        if (curPage > 1) curPage -= 1;
                        listView_assistant.onRefreshComplete();
                        Toast.makeText(getActivity(), R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            // An empty body leaves the list as it was; the refresh indicator is
                            // still closed below.
                            Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<FlighterBean>>>() {
                            }.getType();
                            InfoJsonBean<PaginationSupport<FlighterBean>> info = gson.fromJson(response, p_type);
                            // Only result code "1000" loads items into the list. "3436" is handed
                            // to Utils.isCheckOut and returns at once, and any other code shows
                            // the server's viewMessage and keeps the current rows.
                            if (info.getResult().getResultCode().equals("1000")) {
                                // Page 1 replaces the list and later pages are appended. An
                                // unfiltered page 1 is cached for offline use, as unfilteredHandler does.
                                if (curPage == 1) {
                                    list_assistant.clear();
                                    // Notifying right after clear makes the adapter drop the old
                                    // rows before the new page is added.
                                    sa_list.notifyDataSetChanged();
                                }
                                list_assistant.addAll(info.getData().getItems());
                                // The size check is on the whole list, so an empty later page just
                                // leaves the rows already shown; only an empty list changes the
                                // empty view text.
                                if(list_assistant.size()>0){
                                    // With a search keyword set, page 1 is not cached, so the
                                    // offline view always shows the unfiltered list.
                                    if (curPage == 1 && TextUtils.isEmpty(params.get("userName"))) {
                                        Utils.saveObject(mContext, response, params.get("bi.mi") + "SquareAssistant");
                                    }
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
                        // Reached for an empty body, a "1000" result or any other message code,
                        // but not after "3436", which returns above.
                        listView_assistant.onRefreshComplete();
                    }
                });
            }else {
                listView_assistant.onRefreshComplete();
                Toast.makeText(mContext, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

        }
    };
}
