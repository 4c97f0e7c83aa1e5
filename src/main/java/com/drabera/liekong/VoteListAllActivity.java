/*
 * Shows a paged, searchable grid of vote entries for one recruitment, loaded by POST from the
 * server. The initial load, the search button and pull-down each post REFRESH_COMPLETE to
 * mHandler, and pull-up posts LOAD_COMPLETE, each after a one-second delay. The handler fills the
 * shared params map, picks the page and fetches. Results then replace or extend list_vote, which
 * the adapter draws. If the first successful answer is an empty page, the screen switches itself
 * to VoteListTopActivity two seconds later, unless back was pressed first.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.drabera.liekong.adapters.VoteListAdapter;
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
import java.util.Timer;
import java.util.TimerTask;

public class VoteListAllActivity extends AppCompatActivity {

	TextView tv_return,tv_tab,tv_more;
	TextView tv_search_cancel;
	EditText et_search_content;
	PullToRefreshGridView gradView;
	VoteListAdapter sa_list;
	Gson gson;
	List<EnrollWithBLOBs> list_vote;
	String url = UrlServerConfig.QUERYVOTER;
	/**
	 * Replaced in onCreate by the "recruitId" intent extra, which is sent as recruitmentId and
	 * passed on to VoteListTopActivity.
	 */
	String recruitId = "";
	TextView empty_tips;
	/**
	 * Stays true until some page returns data or the redirect is scheduled, so the redirect can
	 * fire at most once and only before any entry was shown.
	 */
	boolean turns = true;
	/**
	 * Set by the back key and read by the delayed redirect task, so pressing back within the two
	 * seconds stops the jump.
	 */
	boolean isBack = false;
	/**
	 * 1-based page number sent as curPage; the handler resets or advances it, and onError steps it
	 * back.
	 */
	int curPage = 1;
	/**
	 * Built once in initView and changed before every request, so the voteCode and curPage from
	 * one request stay until the next overwrites or removes them.
	 */
	HashMap<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_list);
		
		recruitId = getIntent().getStringExtra("recruitId");
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_tab.setText(R.string.main_vote_type_a);
		tv_more.setText(R.string.main_vote_type_b);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top list gets the same recruitId, and finishing here replaces this screen
				// with it instead of stacking it.
				Intent it = new Intent(VoteListAllActivity.this, VoteListTopActivity.class);
				it.putExtra("recruitId", recruitId);
				startActivity(it);
				VoteListAllActivity.this.finish();
			}
		});
		et_search_content = (EditText) findViewById(R.id.et_search_content);
		et_search_content.setHint(R.string.search_code);

		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		tv_search_cancel.setText(R.string.main_search);
		tv_search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searching is a refresh: the handler reads the search box when it runs, so the
				// typed code goes out with page 1.
				mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
			}
		});
		// initView posts the first load, whose handler reads et_search_content, so the search
		// field is bound above this call.
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		gson = new Gson();
		params = Utils.postCommentParams(this);
		params.put("recruitmentId", recruitId);
		// recruitmentId and machineCode are set only here and never removed, so every request
		// carries them.
		params.put("machineCode",new SystemUtils(this).getUniqueId());
		gradView = (PullToRefreshGridView) findViewById(R.id.list_vote);
		// BOTH allows pull-down to reload and pull-up to fetch the next page.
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

		empty_tips = (TextView) findViewById(R.id.list_hot_empty_tips);
		gradView.setEmptyView(empty_tips);
		list_vote = new ArrayList<EnrollWithBLOBs>();
		sa_list = new VoteListAdapter(this, list_vote,0);
		gradView.setAdapter(sa_list);

		mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);

	}

	/**
	 * The two codes only choose what the handler does with curPage: the first resets it to 1 and
	 * the second adds one.
	 */
	private static final int REFRESH_COMPLETE = 0X110;
	private static final int LOAD_COMPLETE = 0X111;
	/**
	 * Created while the activity object is built on the main thread, so the handler runs its
	 * messages on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (Utils.isConnected(VoteListAllActivity.this)) { // 判断网络

				switch (msg.what) {
				case REFRESH_COMPLETE:
					// Example: a refresh gives page 1, two pull-ups ask for pages 2 and 3, and a
					// failure on page 3 puts curPage back to 2.
					curPage = 1;
					break;
				case LOAD_COMPLETE:
					curPage++;
					break;
				}

				if (!et_search_content.getText().toString().trim().equals("")) {
					params.put("voteCode", et_search_content.getText().toString().trim());
				} else {
					// An empty box removes the key so a code from an earlier search no longer
					// filters the list.
					params.remove("voteCode");
				}

				params.put("curPage", "" + curPage);

				OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
					public void onError(Request request, Exception e) {
							e.printStackTrace();
							// Undoes the pull-up increment so the next pull-up asks for the same
							// page again; page 1 is never lowered.
							if (curPage > 1) curPage -= 1;
							gradView.onRefreshComplete();
							Toast.makeText(VoteListAllActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
					} // request 请求对象;Exception 异常类型

					public void onResponse(String response) {// response服务器返回的String字符串；
						if (TextUtils.isEmpty(response)) {
							Toast.makeText(VoteListAllActivity.this, "服务器失联，请稍候",Toast.LENGTH_SHORT).show();
							gradView.onRefreshComplete();
						} else {
							Type p_type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
							}.getType();
							InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(response, p_type);
							if (info.getResult().getResultCode().equals("1000")) {
								// A first-page answer clears old rows before adding, so a refresh
								// or new search replaces the list instead of appending to it.
								if (curPage == 1) {
									list_vote.clear();
									sa_list.notifyDataSetChanged();
								}
								if (info.getData().size() > 0) {
									turns = false;
									list_vote.addAll(info.getData());
									sa_list.notifyDataSetChanged();
								}else{
									empty_tips.setText(R.string.empty_tips_done);
									// Only reached when no page has returned data yet, e.g. the
									// first load finds nothing, so later empty pages never
									// redirect.
									if(turns){
										VoteListAllActivity.this.turnsTo();
										Toast.makeText(VoteListAllActivity.this, "海选尚未开始，欢迎前往人气榜，为你中意的准空姐点赞！", Toast.LENGTH_SHORT).show();
										turns = false;
									}

								}
							} else if (info.getResult().getResultCode().equals("3436")) {
								// For this code the activity calls Utils.isCheckOut and closes;
								// the return skips onRefreshComplete below.
								Utils.isCheckOut(VoteListAllActivity.this);
								finish();
								return;
							} else {
								// Any other result code shows the server's view message while the
								// current rows stay.
								Toast.makeText(VoteListAllActivity.this, info.getResult().getViewMessage(),Toast.LENGTH_SHORT).show();
							}
							gradView.onRefreshComplete();

						}

					}
				});
			} else { // 网络连接不正常
				gradView.onRefreshComplete();
				Toast.makeText(VoteListAllActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Schedules a one-shot java.util.Timer task that runs on the timer's own thread 2000 ms later.
	 * It checks isBack when it fires, not when scheduled, and then opens the top list with the
	 * same recruitId and finishes this screen.
	 */
	private void turnsTo(){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Looper.prepare();
				if(!isBack) {
					Intent it = new Intent(VoteListAllActivity.this, VoteListTopActivity.class);
					it.putExtra("recruitId", recruitId);
					startActivity(it);
					VoteListAllActivity.this.finish();
				}
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back records isBack before finishing so a pending redirect task skips its jump; false is
		// returned for every key, reporting it unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isBack){
				isBack = true;
			}
			finish();
		}
		return false;
	}
}
