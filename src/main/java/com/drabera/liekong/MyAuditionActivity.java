/*
 * Lists the current user's audition enrollments. It posts the stored user id as partId, parses the
 * response into the shared list field, and binds VoteCityAdapter to the list view only when that
 * list has entries. Tapping a row opens MyAuditionDetail with that row's enroll id. When no
 * entries arrive, tv_none is shown and becomes a link to ApplyStationsActivity. The vote-city list
 * layout is reused here with its search bar hidden.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.AuditionStationBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class MyAuditionActivity extends Activity implements View.OnClickListener {

    private TextView tv_back;
    private ImageView iv_back_arrow;
    private ListView lv_vote_city;
    private SharedPreferences prefs;
    private Gson gson;
    /**
     * Set only by the response callback and null until then; both the adapter and the row click
     * handler read it.
     */
    private List<AuditionStationBean> list;
    /**
     * Empty-state label, shown only after a response yields no entries; clicking it opens the
     * apply screen.
     */
    private TextView tv_none;
    private TextView tv_title_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_city_list);
        // initData needs prefs, and its callback needs gson and lv_vote_city, all of which
        // initView assigns.
        initView();
        initData();
        MyApplication.getInstance().addActivity(this);
    }

    private void initData() {
        String url = UrlServerConfig.MYAUDITION;
        HashMap<String, String> params = Utils.postCommentParams(this);
        // The server receives the stored user id, or "" if none is stored.
        params.put("partId", prefs.getString("user_id", ""));
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(MyAuditionActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The anonymous TypeToken subclass keeps the full generic type, so Gson builds
                // AuditionStationBean elements rather than plain maps.
                Type p_type = new TypeToken<InfoJsonBean<List<AuditionStationBean>>>() {
                }.getType();
                InfoJsonBean<List<AuditionStationBean>> info = gson.fromJson(response, p_type);
                if ("1000".equals(info.getResult().getResultCode())) {
                    // Assigned only on "1000"; after any other code the field keeps its earlier
                    // value.
                    list = info.getData();
                    // The adapter is created only for a non-empty list, so its getCount never sees
                    // this field null.
                    if (list != null && list.size() != 0) {

                        VoteCityAdapter cityAdapter = new VoteCityAdapter();
                        lv_vote_city.setAdapter(cityAdapter);
                        lv_vote_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent intent = new Intent(MyAuditionActivity.this, MyAuditionDetail.class);
                                // position indexes the same list the adapter displays, so the row
                                // and its enroll id match.
                                intent.putExtra("enroll_id", list.get(position).getEnroll().getId());
                                startActivity(intent);
                            }
                        });
                    }
                }

                // Outside the success branch, so one check covers a failure code, null data and an
                // empty list alike.
                if (list == null || list.isEmpty()) {
                    tv_none.setVisibility(View.VISIBLE);
                    // The empty-state click handler is attached only here, so the label is inert
                    // unless it was shown.
                    tv_none.setOnClickListener(MyAuditionActivity.this);
                }
            }
        });
    }

    private void initView() {
        tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        tv_title_content.setText(getResources().getString(R.string.my_audition));
        tv_back = (TextView) findViewById(R.id.tv_back);
        iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
        lv_vote_city = (ListView) findViewById(R.id.lv_vote_city);
        tv_none = (TextView) findViewById(R.id.tv_none);
        iv_back_arrow.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        // The shared layout's search bar is not used on this screen.
        findViewById(R.id.layout_search).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {
            // Both the back text and the back arrow close the screen.
            case R.id.tv_back:
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.tv_none:
                intent = new Intent(this, ApplyStationsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Reads the outer list field directly, so rows always reflect whatever list holds when the
     * view redraws.
     */
    public class VoteCityAdapter extends BaseAdapter {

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
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and a new one inflated only when none is passed in; the
            // child views are looked up again on every call.
            if (convertView == null) {
                convertView = View.inflate(MyAuditionActivity.this, R.layout.activity_apply_stations_item, null);
            }
            ImageView iv_apply_station = (ImageView) convertView.findViewById(R.id.iv_apply_station);
            TextView tv_apply_station_time = (TextView) convertView.findViewById(R.id.tv_apply_station_time);
            TextView tv_apply_station_end = (TextView) convertView.findViewById(R.id.tv_apply_station_end);
            ImageView iv_apply_state = (ImageView) convertView.findViewById(R.id.iv_apply_state);
            AuditionStationBean stationBean = list.get(position);
            // Picasso loads the cover from the bean's photo path into the row image
            // asynchronously.
            Picasso.with(MyAuditionActivity.this).load(stationBean.getProductPhoto().getPath()).into(iv_apply_station);
            // Each date keeps only the text before its first space, so a value shaped like "day
            // time" shows as "day".
            tv_apply_station_time.setText("活动时间：" + stationBean.getEffectiveDate().split(" ")[0]
                    + "至" + stationBean.getExpiryDate().split(" ")[0]);
            tv_apply_station_end.setText("报名截止时间：" + stationBean.getFirstauditEndTime().split(" ")[0]);
            String isCan = stationBean.getIsCan();
            // Maps isCan "0", "1" and "2" to 0, 1 and 2; any other string leaves -1, which matches
            // no case below.
            int type = -1;
            switch (isCan) {
                case "0":
                    type = 0;
                    break;
                case "1":
                    type = 1;
                    break;
                case "2":
                    type = 2;
                    break;
            }

            // Each recognised state selects one badge background: coming, during or end.
            switch (type) {
                case 0:
                    iv_apply_state.setBackgroundResource(R.mipmap.img_apply_coming);
                    break;
                case 1:
                    iv_apply_state.setBackgroundResource(R.mipmap.img_apply_during);
                    break;
                case 2:
                    iv_apply_state.setBackgroundResource(R.mipmap.img_apply_end);
                    break;
            }
            return convertView;
        }
    }
}
