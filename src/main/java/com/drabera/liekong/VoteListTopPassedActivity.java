/*
 * Same paged, searchable grid flow as the vote list screen, for the recruitId from the launching
 * Intent, but rows are drawn by VotePassedListAdapter and tapping a row opens
 * ApplySuccessInfoActivity. The initial load, pull-down, pull-up and the search button each post a
 * delayed message to mHandler. mHandler updates curPage and the shared params map, then posts to
 * QUERYZANVOTER. The callback rebuilds list_vote on page 1 and appends later pages. The header
 * button swaps to VoteListAllPassedActivity.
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.drabera.liekong.adapters.VotePassedListAdapter;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选民 投票情况查询
 */
public class VoteListTopPassedActivity extends AppCompatActivity {
	PullToRefreshGridView gradView;
	/**
	 * Shared by the adapter, the response callback and the item click listener; a tap's position
	 * is used as an index into this same list.
	 */
	List<EnrollWithBLOBs> list_vote;
	VotePassedListAdapter sa_list;
	TextView empty_tips;
	TextView tv_return, tv_more;
	TextView tv_tab;//标题
	EditText et_search_content;
	TextView tv_search_cancel;
	/**
	 * Mutable request map kept across calls, so voteCode must be removed explicitly when the
	 * search box is blank or an old filter would stay.
	 */
	HashMap<String, String> params;
	Gson gson;
	String url = UrlServerConfig.QUERYZANVOTER;
	/**
	 * Tracks the page last asked for, so pull-up requests curPage + 1 and a refresh starts again
	 * at 1.
	 */
	int curPage = 1;
	String recruitId = "";
	private static final int REFRESH_COMPLETE = 0X110, LOAD_COMPLETE = 0X111;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// When offline the switch is skipped entirely, so neither a refresh nor a load-more
			// changes curPage.
			if (Utils.isConnected(VoteListTopPassedActivity.this)) {
				switch (msg.what) {
				case REFRESH_COMPLETE:
					curPage = 1;
					break;
				case LOAD_COMPLETE:
					curPage += 1;
					break;
				default:
					break;
				}
				// The trimmed text is read when the message is handled, not when the button is
				// tapped, so edits made during the one-second delay are included.
				if (!et_search_content.getText().toString().trim().equals("")) {
					params.put("voteCode", et_search_content.getText().toString().trim());
				} else {
					params.remove("voteCode");
				}
				// Sent as a decimal string, e.g. page 3 becomes "3".
				params.put("curPage", curPage + "");
				OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						// Undoes the increment of a failed pull-up, so retrying asks for the same
						// page; a failed refresh stays on page 1.
						if (curPage > 1) curPage -= 1;
						gradView.onRefreshComplete();
						Toast.makeText(VoteListTopPassedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Toast.makeText(VoteListTopPassedActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
							gradView.onRefreshComplete();
						} else {
							Type type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
							}.getType();
							InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, type);
							if (info.getResult().getResultCode().equals("1000")) {
								// Only page 1 clears the grid, so a search result replaces the
								// earlier rows instead of being appended to them.
								if (curPage == 1) {
									list_vote.clear();
									sa_list.notifyDataSetChanged();
								}
								if (info.getData().size() > 0) {
									list_vote.addAll(info.getData());
									sa_list.notifyDataSetChanged();
								} else {
									// An empty page keeps the rows of earlier pages and only changes
									// the empty-view text.
									empty_tips.setText(R.string.empty_tips_done);
								}
							} else if (info.getResult().getResultCode().equals("3436")) {
								// On result code 3436 the screen closes after Utils.isCheckOut and
								// skips the onRefreshComplete below.
								Utils.isCheckOut(VoteListTopPassedActivity.this);
								finish();
								return;
							} else {
								Toast.makeText(VoteListTopPassedActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
							}
							// Stops the pull indicator for result code 1000 and for the other-code
							// branch that shows viewMessage.
							gradView.onRefreshComplete();
						}
					}
				});
			} else {
				// Without a connection the refresh indicator is released immediately and no
				// request is sent.
				gradView.onRefreshComplete();
				Toast.makeText(VoteListTopPassedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		// Read before initView, which copies it into params as recruitmentId.
		recruitId = getIntent().getStringExtra("recruitId");
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_tab.setText(R.string.main_vote_type_b);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setText(R.string.main_vote_type_a);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(VoteListTopPassedActivity.this, VoteListAllPassedActivity.class);
				it.putExtra("recruitId", recruitId);
				startActivity(it);
				// Finishes after starting VoteListAllPassedActivity, so Back does not return to
				// this screen.
				finish();
			}
		});
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		et_search_content.setHint(R.string.search_code);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		tv_search_cancel.setText(R.string.main_search);
		tv_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Treated as a refresh, so the results for the entered code always start from page
				// 1.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			}
		});
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		gson = new Gson();
		// Built once; the handler later only adds or overwrites keys on this map.
		params = Utils.postCommentParams(this);
		params.put("recruitmentId", recruitId);
		params.put("machineCode", new SystemUtils(this).getUniqueId());
		gradView = (PullToRefreshGridView) findViewById(R.id.list_vote);
		// Pull-down maps to REFRESH_COMPLETE and pull-up to LOAD_COMPLETE in the listener below.
		gradView.setMode(PullToRefreshBase.Mode.BOTH);
		gradView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
			}
		});
		empty_tips = (TextView)findViewById(R.id.list_hot_empty_tips);
		gradView.setEmptyView(empty_tips);
		list_vote = new ArrayList<EnrollWithBLOBs>();
		sa_list = new VotePassedListAdapter(this,list_vote,1);
		gradView.setAdapter(sa_list);
		gradView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The detail screen opens only while connected; otherwise the tap just shows the
				// network toast.
				if (Utils.isConnected(VoteListTopPassedActivity.this)) {
					Intent it = new Intent(VoteListTopPassedActivity.this, ApplySuccessInfoActivity.class);
					// Passes the tapped entry's getId() and getParterId(), plus isAc set to the
					// string "4".
					it.putExtra("id", list_vote.get(position).getId());
					it.putExtra("partnerId", list_vote.get(position).getParterId());
					it.putExtra("isAc", "4");
					startActivity(it);
				} else {
					Toast.makeText(VoteListTopPassedActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// First load of page 1; it runs after the listeners, adapter and params have been set up
		// above.
		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
	}
}
