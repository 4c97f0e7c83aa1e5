/*
 * Shows the enrolled entries of one recruitment in a grid and lets the viewer like an entry.
 * onCreate calls initView before initData, because initData needs the activityId, gson and grid
 * view that initView sets. A successful response fills the shared list field. RankAdapter reads
 * that field for every row, and gotoZan replaces it with the server's reply and refreshes the
 * grid. The isAudition extra turns off both the like icon and the row tap.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class PopularityRankActivity extends Activity {


    /**
     * Set only by a response whose result code is "1000". initData fills it first, and gotoZan
     * later replaces it; the adapter reads whatever it currently holds.
     */
    private List<EnrollWithBLOBs> list;
    private Gson gson;
    private SharedPreferences prefs;
    private RankAdapter adapter;
    /**
     * Taken from the "isAudition" extra and false when that extra is absent; when true, getView
     * makes rows and like icons unclickable.
     */
    private boolean isAudition;
    private String activityId;
    private GridView gv_popular_rank;
    private TextView tv_title_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_rank);

        initView();
        initData();
        MyApplication.getInstance().addActivity(PopularityRankActivity.this);
    }

    private void initData() {
        // A missing or empty activityId sends no request, so the grid never gets an adapter and
        // stays blank.
        if (!TextUtils.isEmpty(activityId)) {
            String url = UrlServerConfig.POPULARRANK;
            HashMap<String, String> params = Utils.postCommentParams(this);
            params.put("recruitmentId", activityId);
            // The instance is built and then dropped; only the static getUniqueId result goes into
            // the parameters.
            new SystemUtils(this);
            params.put("machineCode", SystemUtils.getUniqueId());

            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {

                }

                @Override
                public void onResponse(String response) {
                    // The anonymous TypeToken subclass keeps the nested generic type, so Gson can
                    // build an InfoJsonBean wrapping a List of EnrollWithBLOBs rather than raw
                    // maps.
                    Type type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                    }.getType();
                    InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, type);
                    if ("1000".equals(info.getResult().getResultCode())) {
                        list = info.getData();
                        // The adapter is created only when there is at least one entry, so an
                        // empty reply leaves the grid without an adapter.
                        if (list.size() != 0) {
                            adapter = new RankAdapter();
                            gv_popular_rank.setAdapter(adapter);
                        }
                    }
                }
            });
        }
    }

    private void initView() {

        activityId = getIntent().getStringExtra("activityId");
        isAudition = getIntent().getBooleanExtra("isAudition", false);

        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        gv_popular_rank = (GridView) findViewById(R.id.gv_popular_rank);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        tv_title_content.setText(getResources().getString(R.string.popularity_rank));
    }


    /**
     * Every method reads the outer list field at call time, so swapping the list and calling
     * notifyDataSetChanged is enough to redraw the grid.
     */
    class RankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call and convertView is not used, so every row gets
            // new listeners bound to its own entry.
            View view = View.inflate(PopularityRankActivity.this, R.layout.my_vote_item, null);
            final EnrollWithBLOBs listBean = list.get(position);

            Button btn_vote = (Button) view.findViewById(R.id.btn_vote);
            ImageView iv_vote_photo = (ImageView) view.findViewById(R.id.iv_vote_photo);
            ImageView iv_vote_rank = (ImageView) view.findViewById(R.id.iv_vote_rank);
            TextView tv_vote_piao_total = (TextView) view.findViewById(R.id.tv_vote_piao_total);
            TextView tv_vote_serial_number = (TextView) view.findViewById(R.id.tv_vote_serial_number);
            TextView tv_vote_name = (TextView) view.findViewById(R.id.tv_vote_name);
            TextView tv_zuan_number = (TextView) view.findViewById(R.id.tv_zuan_number);
            ImageView iv_zan = (ImageView) view.findViewById(R.id.iv_zan);

            // Both the vote button and the vote total are hidden; the ranking row shows only the
            // photo, code, name and like count.
            btn_vote.setVisibility(View.GONE);
            Picasso.with(PopularityRankActivity.this).load(listBean.getVoteImagePath())
                    .into(iv_vote_photo);
            tv_vote_serial_number.setText("NO." + listBean.getVoteCode());
            tv_vote_name.setText(listBean.getName());
            tv_zuan_number.setText(listBean.getZanNum());

            tv_vote_piao_total.setVisibility(View.GONE);

            iv_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A like is sent only outside audition mode and only when getIsZan is "0". Any
                    // other value shows a toast saying the entry was already liked today.
                    if (!isAudition) {
                        if ("0".equals(listBean.getIsZan())) {
                            gotoZan(listBean);
                        } else {
                            Toast.makeText(PopularityRankActivity.this, "今天你已经为他点过赞了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PopularityRankActivity.this, MyAuditionActivity.class);
                    startActivity(intent);
                }
            });

            // This runs after the listeners are attached because setOnClickListener marks a view
            // clickable again; in the reverse order the views would stay clickable.
            if (isAudition) {
                iv_zan.setClickable(false);
                view.setClickable(false);
            }

            return view;
        }
    }

    /**
     * Posts a like from the stored user_id (empty string when none is saved) to the entry's
     * parterId, with the device code and the enroll id. On success the reply's list becomes the
     * new data.
     */
    private void gotoZan(final EnrollWithBLOBs listBean) {

        String url = UrlServerConfig.ONLYZAN;

        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("fromparterId", prefs.getString("user_id", ""));
        params.put("toparterId", listBean.getParterId());
        new SystemUtils(this);
        params.put("machineCode", SystemUtils.getUniqueId());
        params.put("enrollId", listBean.getId());

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                Type type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                }.getType();
                InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, type);
                if ("1000".equals(info.getResult().getResultCode())) {
                    list = info.getData();
                    // The adapter always exists here, because a row can only be tapped after
                    // initData has set it on the grid.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(PopularityRankActivity.this, "点赞成功", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }
}
