/*
 * Shows the user's order list as a pull-to-refresh list with paging. Pulls and the first load post
 * delayed messages to mHandler, which checks connectivity, sets curPage and posts the shared
 * params map to the charge-page URL. The callback parses a paged JSON result into list, which the
 * adapter reads directly, so every change to list is followed by notifyDataSetChanged. curPage is
 * moved forward before a load-more request and rolled back when the request or the server result
 * fails, so the next pull asks for the same page again.
 */
package com.drabera.liekong;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.OrderListAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.models.PartnerAccountCharge;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterMyOrderActivity extends AppCompatActivity {

    // listview
    OrderListAdapter sa_list;
    /**
     * Set to Mode.BOTH below, so pull-down refreshes from page 1 and pull-up loads the next page.
     * onRefreshComplete has to be called on each finished path to hide the pull indicator.
     */
    PullToRefreshListView listview;
    /**
     * The adapter holds this same instance, so the list is cleared and filled in place rather than
     * replaced.
     */
    List<PartnerAccountCharge> list;
    TextView tv_return, tv_tab, empty_tips;

    Gson gson;
    /**
     * Common request parameters from Utils. The handler writes curPage into this same map before
     * each request.
     */
    HashMap<String, String> params;

    // url
    String url = UrlServerConfig.QUERYCHARGEPAGE;

    // 当前页数
    int curPage = 1;

    // refresh　state
    private static final int REFRESH_COMPLETE = 0X110;
    /**
     * Message codes for mHandler: REFRESH_COMPLETE asks for page 1 and LOAD_COMPLETE asks for the
     * page after curPage.
     */
    private static final int LOAD_COMPLETE = 0X111;

    // 更新响应机制
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // 先判断网络是否连接
            if (Utils.isConnected(CenterMyOrderActivity.this)) {
                // 刷新 or 加载更多
                switch (msg.what) {
                    case REFRESH_COMPLETE:
                        curPage = 1;
                        break;
                    case LOAD_COMPLETE:
                        // The page is advanced before any response arrives. For example, after
                        // page 3 has loaded, a pull-up sets curPage to 4, and a failure below sets
                        // it back to 3.
                        curPage += 1;
                        break;
                }

                // The page number is sent as a string field inside the shared params map.
                params.put("curPage", ""+curPage);

                // 网络请求
                OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    // error
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // Undoes the advance made for load-more. Because of the curPage > 1 check,
                        // curPage never drops below 1.
                        if (curPage > 1) curPage -= 1;
                        listview.onRefreshComplete();
                        Toast.makeText(CenterMyOrderActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }

                    // response
                    @Override
                    public void onResponse(String response) {
                        // An empty body counts as a failure: the page is rolled back and the list
                        // is left unchanged.
                        if (TextUtils.isEmpty(response)){
                            if (curPage > 1) curPage -= 1;
                            Toast.makeText(CenterMyOrderActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        }else{
                            Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<PartnerAccountCharge>>>(){}.getType();
                            // The response is an envelope whose result carries a code and a
                            // display message, and whose data holds one page of
                            // PartnerAccountCharge items.
                            InfoJsonBean<PaginationSupport<PartnerAccountCharge>> info = gson.fromJson(response, p_type);
                            // 判断流程是否成功
                            if(info.getResult().getResultCode().equals("1000")){

                                // 判断刷新或加载更多
                                if(curPage == 1){
                                    // Page 1 replaces the list, so items from earlier pages are
                                    // dropped before the new items are added.
                                    list.clear();
                                    sa_list.notifyDataSetChanged();
                                }

                                // list add item
                                list.addAll(info.getData().getItems());

                                // 判断是否有数据
                                if(list.size() > 0){
                                    sa_list.notifyDataSetChanged();
                                }else{
                                    // The empty-view text changes only when the whole list is
                                    // still empty after adding. The list view shows that text only
                                    // while the adapter has no rows.
                                    empty_tips.setText(R.string.empty_tips_done);
                                }
                            }else if(info.getResult().getResultCode().equals("3436")){
                                // Result code 3436 hands off to Utils.isCheckOut and closes this
                                // screen. The return skips the onRefreshComplete call below.
                                Utils.isCheckOut(CenterMyOrderActivity.this);
                                finish();
                                return;
                            }else{
                                // Any other code rolls back the page and shows the server's view
                                // message.
                                if (curPage > 1) curPage -= 1;
                                Toast.makeText(CenterMyOrderActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        listview.onRefreshComplete();
                    }
                });

            }else{
                // Offline, no request is made, but the pull indicator is still cleared and a toast
                // explains why.
                listview.onRefreshComplete();
                Toast.makeText(CenterMyOrderActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

        }
    };

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_my_order);

        // gson init
        gson = new Gson();

        // 网络请求工具类，携带公共参数
        params = Utils.postCommentParams(this);

        // action bar instead of title bar
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        // tab来源
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("我的订单");

        // listview
        listview = (PullToRefreshListView) findViewById(R.id.list_orders);

        // set reflash mode
        listview.setMode(PullToRefreshBase.Mode.BOTH);

        // refash and load more
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The request is sent two seconds after the pull, through the handler, instead of
                // from the listener directly.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });

        // empty tips
        empty_tips = (TextView) findViewById(R.id.empty_tips);
        // The list shows this view whenever the adapter has no items.
        listview.setEmptyView(empty_tips);

        // List init data
        list = new ArrayList<>();

       // set adapter
        sa_list = new OrderListAdapter(this, list);
        listview.setAdapter(sa_list);
        // Initial load: a single page-1 request one second after creation.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

        // add Activity
        MyApplication.getInstance().addActivity(this);
    }

    // back by key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key. On Back it first finishes with the slide-out animation.
        return false;
    }
}
