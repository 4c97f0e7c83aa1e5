/*
 * Shows the entries of one recruitment, identified by the activityId extra, in a grid loaded from
 * the FLIGHTLIST endpoint. The list field is shared by the adapter, the like request and the vote
 * request; each successful reply replaces it and redraws the grid. Voting takes three calls in
 * order. initDialog fetches the voter's balance into infoBean, showVoteDialog lets the user pick a
 * count bounded by updatePlusMinus, and gotoVote posts that count. When isAudition is set, the
 * ranking link, the vote button, and taps on the like icon and photo are all disabled.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.VoterInfoBean;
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

public class ApplicantListActivity extends Activity implements View.OnClickListener{
    private GridView gv_flight;
    private TextView tv_vote_me;
    private TextView tv_title_right_content;
    private TextView tv_my_vote;
    private TextView tv_cancel;
    private Gson gson;
    /**
     * Replaced as a whole by each successful list, like or vote reply, and read by FlighterAdapter
     * at draw time and at click time.
     */
    private List<EnrollWithBLOBs> list;
    private String activityId;
    private FlighterAdapter adapter;
    /**
     * Set by initDialog before showVoteDialog runs. updatePlusMinus parses its balance and rate
     * strings as integers.
     */
    private VoterInfoBean infoBean;
    private SharedPreferences prefs;
    private AlertDialog dialog;
    private TextView tv_choose_num;
    /**
     * These gate the minus and plus buttons in the vote dialog and are recomputed by updatePlusMinus
     * after every count change.
     */
    private boolean isMinus = true;
    private boolean isPlus = true;
    /**
     * Stays false until the count watcher sees a value above zero, so the vote button sends
     * nothing before the user presses plus.
     */
    private boolean voteable;
    private RelativeLayout rl_none_vote;
    /**
     * Request code used when opening VoteExchangeActivity from the dialog's get-ticket link.
     */
    public static final int REQUEST_TICKET = 100;
    private boolean isAudition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_me);
        initView();
        initData();
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        // Without an activityId, initData sends no request and the grid stays empty.
        activityId = getIntent().getStringExtra("activityId");
        isAudition = getIntent().getBooleanExtra("isAudition",false);
        tv_my_vote = (TextView) findViewById(R.id.tv_my_vote);
        tv_vote_me = (TextView) findViewById(R.id.tv_vote_me);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tv_title_content = (TextView) findViewById(R.id.tv_title_content);
        rl_none_vote = (RelativeLayout) findViewById(R.id.rl_none_vote);
        tv_title_right_content = (TextView) findViewById(R.id.tv_title_right_content);
        tv_title_right_content.setText(getResources().getString(R.string.goto_sentiment_rank));
        gv_flight = (GridView) findViewById(R.id.gv_flight);
        tv_my_vote.setVisibility(View.GONE);
        tv_vote_me.setVisibility(View.GONE);
        tv_title_right_content.setVisibility(View.VISIBLE);
        tv_cancel.setText(getResources().getString(R.string.vote_search));
        tv_title_content.setText(getResources().getString(R.string.flight_attendant));
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        if(isAudition){
            tv_title_right_content.setVisibility(View.GONE);
        }
        tv_cancel.setOnClickListener(this);
        tv_title_right_content.setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.iv_back_arrow).setOnClickListener(this);
    }

    private void initData() {
        if (!TextUtils.isEmpty(activityId)) {
            String url = UrlServerConfig.FLIGHTLIST;
            // The device's unique id goes along as machineCode, as it does in every request this
            // screen makes.
            HashMap<String, String> params = Utils.postCommentParams(this);
            params.put("recruitmentId", activityId);
            SystemUtils systemUtils = new SystemUtils(this);
            params.put("machineCode", systemUtils.getUniqueId());
            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(String response) {
                    Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                    }.getType();
                    InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, p_type);
                    // Only result code 1000 fills the grid. Other codes and network errors leave
                    // the grid blank, with no message and no placeholder.
                    if (info.getResult().getResultCode().equals("1000")) {
                        list = info.getData();
                        // An empty list shows rl_none_vote and never creates the adapter.
                        if (list.size() != 0) {
                            adapter = new FlighterAdapter();
                            gv_flight.setAdapter(adapter);
                        } else {
                            rl_none_vote.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * A fresh holder is filled on each getView call and is not kept on the view.
     */
    class ViewHolder{
        ImageView  iv_vote_photo,iv_vote_rank,iv_zan;
        TextView tv_vote_serial_number,tv_vote_piao_total,tv_vote_name,tv_zuan_number;
        Button btn_vote;
    }

    public class FlighterAdapter extends BaseAdapter{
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new cell. Because of this, a
            // recycled cell never keeps an old rank image, and positions 3 and beyond show none.
            ViewHolder holder = new ViewHolder();
             View view = View.inflate(ApplicantListActivity.this, R.layout.my_vote_item, null);
            holder.iv_vote_photo = (ImageView) view.findViewById(R.id.iv_vote_photo);
            holder.iv_vote_rank = (ImageView) view.findViewById(R.id.iv_vote_rank);
            holder.tv_vote_name = (TextView) view.findViewById(R.id.tv_vote_name);
            holder.tv_vote_piao_total = (TextView) view.findViewById(R.id.tv_vote_piao_total);
            holder.tv_vote_serial_number = (TextView) view.findViewById(R.id.tv_vote_serial_number);
            holder.tv_zuan_number = (TextView) view.findViewById(R.id.tv_zuan_number);
            holder.btn_vote = (Button) view.findViewById(R.id.btn_vote);
            holder.iv_zan = (ImageView) view.findViewById(R.id.iv_zan);
            if (position == 0) {
                holder.iv_vote_rank.setBackgroundResource(R.mipmap.img_order_a);
            }
            // The like and vote listeners capture this entry when the cell is drawn, while the
            // photo listener reads list at click time.
            final EnrollWithBLOBs flightBean = list.get(position);
            if (flightBean.getVoteImagePath() != null) {
                Picasso.with(ApplicantListActivity.this).load(flightBean.getVoteImagePath()).into(holder.iv_vote_photo);
            }
            // For example, a vote code of 12 displays as NO.12.
            holder.tv_vote_serial_number.setText("NO." + flightBean.getVoteCode());
            holder.tv_vote_piao_total.setText(flightBean.getTiketNum());
            holder.tv_vote_name.setText(flightBean.getNickname());
            holder.tv_zuan_number.setText(flightBean.getZanNum());
            if (position == 0) {
                holder.iv_vote_rank.setBackgroundResource(R.mipmap.img_order_a);
            } else if (position == 1) {
                holder.iv_vote_rank.setBackgroundResource(R.mipmap.img_order_b);
            } else if (position == 2) {
                holder.iv_vote_rank.setBackgroundResource(R.mipmap.img_order_c);
            }
            holder.iv_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A like is sent only when isZan is exactly "0". Any other value, including
                    // null, ignores the tap.
                    if("0".equals(flightBean.getIsZan())){
                        gotoZan(flightBean.getParterId(),flightBean.getId());
                    }
                }
            });
            holder.iv_vote_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry with a null id opens no detail screen.
                    if(list.get(position).getId()!=null){
                        Intent intent = new Intent(ApplicantListActivity.this,FlightDetailActivity.class);
                        intent.putExtra("enrollId",list.get(position).getId());
                        startActivity(intent);
                    }
                }
            });
            holder.btn_vote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initDialog(flightBean);
                }
            });
            // 试镜投票时隐藏投票按钮，点赞和头像不可点击
            if(isAudition){
                holder.btn_vote.setVisibility(View.GONE);
                holder.iv_zan.setClickable(false);
                holder.iv_vote_photo.setClickable(false);
            }
            return view;
        }
    }

    /**
     * Posts a like from the stored user_id (an empty string if none is saved) to the entry's
     * participant. On code 1000 the reply's list replaces the whole grid's data, so the like count
     * and isZan state come from the server. Errors are silent.
     */
    private void gotoZan(String parterId,String id) {
        String url = UrlServerConfig.GOTOZAN;
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("fromparterId",prefs.getString("user_id",""));
        params.put("toparterId",parterId);
        SystemUtils systemUtils = new SystemUtils(this);
        params.put("machineCode",systemUtils.getUniqueId());
        params.put("enrollId",id);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {}

            @Override
            public void onResponse(String response) {
                Log.e("ApplicantListActivity",response);
                Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                }.getType();
                InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, p_type);
                if ("1000".equals(info.getResult().getResultCode())) {
                    list = info.getData();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Fetches the voter's ticket data for this entry's recruitment. The dialog opens only on code
     * 1000 with non-null data; every other outcome, network failures included, shows nothing.
     */
    private void initDialog(final EnrollWithBLOBs flightListBean) {
        String url = UrlServerConfig.VOTERINFO;
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("fromparterId",prefs.getString("user_id",""));
        params.put("recruitId",flightListBean.getRecruitmentId());
        SystemUtils systemUtils = new SystemUtils(this);
        params.put("machineCode",systemUtils.getUniqueId());
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                Type p_type = new TypeToken<InfoJsonBean<VoterInfoBean>>() {
                }.getType();
                InfoJsonBean<VoterInfoBean> info = gson.fromJson(response, p_type);
                if ("1000".equals(info.getResult().getResultCode())) {
                    infoBean = info.getData();
                    if (infoBean != null) {
                        showVoteDialog(flightListBean);
                    }
                }
            }
        });
    }

    /**
     * 投票弹框
     */
    private void showVoteDialog(final EnrollWithBLOBs flightBean) {
        // The dialog is shown first and its content is replaced at the end of this method, after
        // all listeners are wired.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        View view = View.inflate(this, R.layout.activity_vote_detail, null);
        TextView tv_tips = (TextView) view.findViewById(R.id.tv_tips);
        TextView tv_usable_number = (TextView) view.findViewById(R.id.tv_usable_number);
        TextView tv_goto_get_ticket = (TextView) view.findViewById(R.id.tv_goto_get_ticket);
        TextView tv_ratio = (TextView) view.findViewById(R.id.tv_ratio);
        tv_choose_num = (TextView) view.findViewById(R.id.tv_choose_num);
        Button btn_minus_ticket = (Button) view.findViewById(R.id.btn_minus_ticket);
        Button btn_plus_ticket = (Button) view.findViewById(R.id.btn_plus_ticket);
        Button go_to_vote = (Button) view.findViewById(R.id.go_to_vote);
        // The initial text of tv_choose_num in the layout must parse as an integer, because
        // updatePlusMinus parses it here.
        updatePlusMinus();
        tv_usable_number.setText(infoBean.getBalanceNum());
        // The count buttons and the get-ticket link go to the activity's onClick. go_to_vote's
        // listener set here is replaced by the anonymous one below, so only that one runs.
        tv_goto_get_ticket.setOnClickListener(this);
        tv_tips.setText(infoBean.getTotalNum());
        btn_minus_ticket.setOnClickListener(this);
        btn_plus_ticket.setOnClickListener(this);
        go_to_vote.setOnClickListener(this);
        tv_ratio.setText(infoBean.getOneofcoupons());
        go_to_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of zero keeps voteable false, so the tap sends nothing.
                if (voteable) gotoVote(tv_choose_num.getText().toString(),flightBean);
            }
        });
        // Both the plus and minus buttons change the count through setText, and this watcher then
        // recomputes the flags and voteable from the new text.
        tv_choose_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                updatePlusMinus();
                // Every change made by plus or minus re-runs updatePlusMinus and resets voteable.
                if (Integer.parseInt(tv_choose_num.getText().toString()) > 0) {
                    voteable = true;
                } else {
                    voteable = false;
                }
            }
        });
        dialog.setContentView(view);
    }

    //是否可以做加减运算的标识
    public void updatePlusMinus() {
        // Recomputes the plus and minus gates from the current count, the balance and the rate.
        // Example: a balance of "10" and a rate of "3" give totalTicket 10/3 = 3. At count 0,
        // minus is off and plus is on. At count 3, minus is on and plus is off.
        int totalTicket = 0;
        if (Integer.parseInt(tv_choose_num.getText().toString()) <= 0) {
            isMinus = false;
        } else {
            isMinus = true;
        }
        int totalNum = Integer.parseInt(infoBean.getBalanceNum());
        int rate = Integer.parseInt(infoBean.getOneofcoupons());
        // A rate of 0 skips the division and leaves totalTicket at 0, which disables plus
        // entirely.
        if (rate != 0) {
            totalTicket = totalNum / Integer.parseInt(infoBean.getOneofcoupons());
        }
        // isPlus turns false once the count reaches the tickets the balance buys, so plus stops
        // at totalTicket.
        if (Integer.parseInt(tv_choose_num.getText().toString()) >= totalTicket || totalTicket == 0) {
            isPlus = false;
        } else {
            isPlus = true;
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the title-bar views and the dialog's count buttons and get-ticket link,
        // because all of them were given this listener.
        switch (v.getId()) {

            case R.id.tv_back:
            case R.id.iv_back_arrow:
                finish();
                break;
            case R.id.tv_goto_get_ticket:
                //跳转到兑票页面
                Intent intent = new Intent(this, VoteExchangeActivity.class);
                startActivityForResult(intent, REQUEST_TICKET);
                break;
            case R.id.btn_minus_ticket:
                if (isMinus) {
                    // The count cannot go below zero, because isMinus is false at 0 or less. The
                    // setText triggers the watcher, which re-runs updatePlusMinus.
                    int num = Integer.parseInt(tv_choose_num.getText().toString());
                    tv_choose_num.setText("" + (num - 1));
                }
                break;
            case R.id.btn_plus_ticket:
                // Example with totalTicket 3: a count of 2 becomes 3, the watcher then sets isPlus
                // to false, and further presses do nothing.
                if (isPlus) {
                    int num = Integer.parseInt(tv_choose_num.getText().toString());
                    tv_choose_num.setText("" + (num + 1));
                }
                break;
            case R.id.tv_title_right_content:
                //人气排行
                Intent intent2 = new Intent(this, PopularityRankActivity.class);
                intent2.putExtra("activityId", activityId);
                startActivity(intent2);
                break;
        }
    }
    //投票
    private void gotoVote(String num,EnrollWithBLOBs flightBean) {
        // Posts the chosen count for this entry. pollType comes from the user_wide preference and
        // falls back to an empty string.
        String url = UrlServerConfig.GOTOVOTE;
        HashMap<String, String> params = Utils.postCommentParams(this);
        params.put("fromparterId",prefs.getString("user_id",""));
        params.put("enrollId",flightBean.getId());
        params.put("pollType",prefs.getString("user_wide",""));
        params.put("recruitId",flightBean.getRecruitmentId());
        // num is the dialog's count text exactly as displayed, already checked to be above zero by
        // the voteable guard.
        params.put("num",num);
        SystemUtils systemUtils = new SystemUtils(this);
        params.put("machineCode",systemUtils.getUniqueId());
        params.put("voteCode",flightBean.getVoteCode());
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }
            @Override
            public void onResponse(String response) {
                Log.e("ApplicantListActivity", response);
                Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
                }.getType();
                InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, p_type);
                if("1000".equals(info.getResult().getResultCode())){
                    // The reply's list carries the contest's entries with the new tickets.
                    list = info.getData();
                    adapter.notifyDataSetChanged();
                    // The dialog closes only on code 1000. Any other code or a network error
                    // leaves it open with no message.
                    dialog.dismiss();
                    Toast.makeText(ApplicantListActivity.this,"投票成功",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
