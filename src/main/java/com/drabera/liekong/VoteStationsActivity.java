/*
 * Loads one unpaged list of RecruitmentWithBLOBs from GETRECRUITMENTLISTVOTE a second after
 * creation and shows it in a plain ListView. mHandler sends a request only for REFRESH_COMPLETE
 * and only while connected, posting the common params unchanged. Tapping a row opens
 * VoteSureActivity with that row's id as recruitId, and the header button opens
 * VoteStationsPassedActivity.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.VoteStationsAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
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
 * 选民投票点
 */
public class VoteStationsActivity extends AppCompatActivity {
	TextView tv_return,tv_more;
	TextView tv_tab;//标题
	ListView list_station;
	List<RecruitmentWithBLOBs> list_stations;
	VoteStationsAdapter sa_list;
	TextView empty_tips;
	HashMap<String, String> params;
	Gson gson;
	String url = UrlServerConfig.GETRECRUITMENTLISTVOTE;

	/**
	 * The only message code this screen handles, and onCreate is its only sender, so the list
	 * loads once per creation.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(Utils.isConnected(VoteStationsActivity.this)){
				switch (msg.what) {
					case REFRESH_COMPLETE:
						OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								// A failed request is only logged: no toast appears and the list
								// keeps whatever it showed.
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								if (TextUtils.isEmpty(response)) {
									Toast.makeText(VoteStationsActivity.this, "服务器失联，请稍候",Toast.LENGTH_SHORT).show();
								} else {
									Type type = new TypeToken<InfoJsonBean<List<RecruitmentWithBLOBs>>>() {
									}.getType();
									InfoJsonBean<List<RecruitmentWithBLOBs>> info = gson.fromJson(response, type);
									if (info.getResult().getResultCode().equals("1000")) {
										// The rows are replaced only when data is non-empty; an
										// empty result keeps any earlier rows and only sets the
										// empty-view text.
										if (info.getData().size() > 0) {
											list_stations.clear();
											list_stations.addAll(info.getData());
											sa_list.notifyDataSetChanged();
										} else {
											empty_tips.setText(R.string.empty_tips_done);
										}
									} else if (info.getResult().getResultCode().equals("3436")) {
										// For result code 3436 this screen calls Utils.isCheckOut
										// but stays open.
										Utils.isCheckOut(VoteStationsActivity.this);
									} else {
										Toast.makeText(VoteStationsActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
									}
								}
							}
						});
						break;
					default:
						break;
				}
			}else {
				Toast.makeText(VoteStationsActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comm_stations);
		gson = new Gson();
		// Must be set before the delayed message fires, because handleMessage posts this map as it
		// is.
		params = Utils.postCommentParams(this);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_tab.setText(R.string.main_vote_title);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setText("往期投票");
		// Looked up before initView so that setEmptyView there receives the view and not a null
		// field.
		empty_tips = (TextView)findViewById(R.id.empty_tips);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(VoteStationsActivity.this,VoteStationsPassedActivity.class);
				// Starts the activity with no extras attached.
				startActivity(it);
			}
		});
		initView();
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {
		list_station = (ListView) findViewById(R.id.list_apply_station);
		list_stations = new ArrayList<RecruitmentWithBLOBs>();
		sa_list = new VoteStationsAdapter(this,list_stations);
		list_station.setAdapter(sa_list);
		list_station.setEmptyView(empty_tips);
		list_station.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows open VoteSureActivity only while connected, passing the tapped row's
				// getId() as the recruitId extra.
				if (Utils.isConnected(VoteStationsActivity.this)) {
				Intent it = new Intent(VoteStationsActivity.this,VoteSureActivity.class);
					it.putExtra("recruitId",list_stations.get(position).getId());
					startActivity(it);
				}else{
					Toast.makeText(VoteStationsActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
