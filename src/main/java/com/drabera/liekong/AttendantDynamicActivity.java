/*
 * Shows a pull-to-refresh list of one person's posts and pages them from the server. The person's
 * id arrives as the "flighterId" intent extra. Pulling down, pulling up and the first load all go
 * through one Handler message; it sets the page number and then posts the shared parameter map
 * with that page. A successful first page is cached and replaces the list, while later pages are
 * appended. Tapping a row opens its detail screen, and only the person viewing their own page sees
 * the title-bar button that opens the posting screen.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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

/**
 * 空姐动态
 *
 */
public class AttendantDynamicActivity extends Activity implements View.OnClickListener{


    /**
     * Message codes read by mHandler: REFRESH_COMPLETE resets paging to page 1, and LOAD_COMPLETE
     * asks for the page after the current one.
     */
    private static final int REFRESH_COMPLETE = 110;
    private static final int LOAD_COMPLETE = 111;

    /**
     * Its pull-to-refresh header takes a row, so item positions from this view are one ahead of
     * list_dynamic indexes.
     */
    private PullToRefreshListView lv_dynamic;

    private TextView tv_back,tv_title_content,tv_title_right_content,tv_none_dynamic;
    private ImageView iv_back_arrow;

    private Gson gson;
    /**
     * Backing list shared with dynamic_adapter; each change to it has to be followed by
     * notifyDataSetChanged for the rows to update.
     */
    private List<CardInfo> list_dynamic;
    //当前页数
    private int curPage = 1;
    private SquareNewsAdapter dynamic_adapter;

    /**
     * Built once in initView with personId added; each request only overwrites the "curPage"
     * entry, so every other key is reused across pages.
     */
    private HashMap<String,String> params;

    private String flighterId;

    //sp获取当前用户id
    private SharedPreferences prefs;
    /**
     * Every load runs here on the main thread. The page number is changed before the request and
     * rolled back on a failed request, so a failed load of page N+1 leaves curPage at N and the
     * next pull-up asks for N+1 again.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        // With no connection nothing is sent and curPage is left as it was; the else branch only
        // stops the pull indicator and shows a tip.
        if(Utils.isConnected(AttendantDynamicActivity.this)){
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    curPage = 1;
                    break;
                case LOAD_COMPLETE:
                    curPage++;
                    break;
            }


            String url = UrlServerConfig.QUERYPERSONNALDYNAMIC;
            // Example: after a refresh and two pull-ups curPage is 3, so the request sends
            // "curPage" = "3".
            params.put("curPage",curPage + "");

            OkHttpClientManager
                    .postAsyn(
                            url,
                            params, new OkHttpClientManager.ResultCallback<String>() {

                                @Override
                                public void onError(
                                        Request request,
                                        Exception e) {
                                    e.printStackTrace();
                                    // Undoes the LOAD_COMPLETE increment; page 1 is never
                                    // decremented, so a failed refresh stays on page 1.
                                    if (curPage > 1) curPage -= 1;
                                    lv_dynamic.onRefreshComplete();
                                    Toast.makeText(AttendantDynamicActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResponse(
                                        String response) {
                                    // An empty body is handled like a network failure: the page is
                                    // rolled back and the indicator stopped.
                                    if (TextUtils.isEmpty(response)) {
                                        if (curPage > 1) curPage -= 1;
                                        lv_dynamic.onRefreshComplete();
                                        Toast.makeText(AttendantDynamicActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The TypeToken keeps the nested generic type, so Gson can
                                    // build CardInfo items inside the pagination wrapper.
                                    Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<CardInfo>>>() {
                                    }.getType();
                                    InfoJsonBean<PaginationSupport<CardInfo>> info = gson
                                            .fromJson(
                                                    response,
                                                    p_type);
                                    //返回请求成功代码
                                    if(info.getResult().getResultCode().equals("1000")) {
                                        //如果是刷新第一页数据存入缓存中
                                        if (curPage == 1) {
                                            // The cache key joins the "bi.mi" parameter with a
                                            // fixed suffix, giving each "bi.mi" value its own
                                            // cached first page. The old rows are cleared only
                                            // here, after page 1 succeeds, so they stay visible
                                            // while a refresh is in flight.
                                            Utils.saveObject(AttendantDynamicActivity.this, response, params.get("bi.mi") + "AttendantDynamic");
                                            list_dynamic.clear();
                                            dynamic_adapter.notifyDataSetChanged();
                                        }


                                        // Rows of later pages are appended after the rows already
                                        // shown.
                                        list_dynamic.addAll(info.getData().getItems());

                                        if (list_dynamic.size() > 0) {
                                            dynamic_adapter.notifyDataSetChanged();
                                        } else {
                                            // Reached only when no rows have been loaded at all,
                                            // so the empty tip never replaces a list that has
                                            // items.
                                            tv_none_dynamic.setText(R.string.empty_tips_done);
                                        }
                                    }else{
                                        //返回异常代码，非法用户
                                        if(info.getResult().getResultCode().equals("3436")){
                                            // Code 3436 is handed to Utils.isCheckOut; any other
                                            // non-success code changes nothing but the indicator
                                            // below.
                                            Utils.isCheckOut(AttendantDynamicActivity.this);
                                        }
                                    }
                                    // Stops the pull indicator for every parsed response, whether
                                    // or not it succeeded.
                                    lv_dynamic.onRefreshComplete();
                                }
                            });

        }else{
            lv_dynamic.onRefreshComplete();
            Toast.makeText(AttendantDynamicActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }



        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendant_dynamic);

        initView();

        //加入list管理
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {

        // When the extra is absent this is null; the TextUtils check below then leaves the post
        // button's visibility as the layout sets it.
        flighterId = getIntent().getStringExtra("flighterId");

        lv_dynamic = (PullToRefreshListView) findViewById(R.id.lv_dynamic);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which fetches the next
        // page.
        lv_dynamic.setMode(PullToRefreshBase.Mode.BOTH);
        lv_dynamic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // The 2000 ms delay passes before the handler posts anything.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 2000);
            }
        });

        tv_none_dynamic = (TextView) findViewById(R.id.tv_none_dynamic);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_right_content = (TextView) findViewById(R.id.tv_title_right_content);

        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        tv_back.setOnClickListener(this);
        iv_back_arrow.setOnClickListener(this);

        tv_title_content.setText(getResources().getString(R.string.my_dynamic));
        tv_title_right_content.setText(getResources().getString(R.string.say_dynamic));

        //设置自己的动态页面可以编辑
        tv_title_right_content.setOnClickListener(this);

        // The post button is shown only when the listed person is the current user stored under
        // "user_id" in the default preferences.
        if(!TextUtils.isEmpty(flighterId)&&flighterId.equals(prefs.getString("user_id",""))){
            tv_title_right_content.setVisibility(View.VISIBLE);
        }



        // The list must exist before the adapter is made, because the adapter is given this same
        // instance.
        list_dynamic = new ArrayList<CardInfo>();

        dynamic_adapter = new SquareNewsAdapter(this,list_dynamic);
        lv_dynamic.setAdapter(dynamic_adapter);

        lv_dynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AttendantDynamicActivity.this,SquareNewsDetailActivity.class);
                // The pull-to-refresh header takes position 0, so list_dynamic index = position
                // - 1. For example, tapping position 1 opens item 0.
                intent.putExtra("cardId",list_dynamic.get(position-1).getId());
                startActivity(intent);
            }
        });


        gson = new Gson();
        // params must be ready before the delayed first load below fires, since the handler writes
        // curPage into it and posts it.
        params = Utils.postCommentParams(this);
        params.put("personId", flighterId);
        // First load of page 1, posted one second after the screen is set up.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.tv_title_right_content:
                // Opens the posting screen for this person; users reach it only through the button
                // made visible for the owner.
                Intent intent = new Intent(this, SquareNewsPubActivity.class);
                intent.putExtra("flighterId",flighterId);
                startActivity(intent);
                break;
        }
    }
}
