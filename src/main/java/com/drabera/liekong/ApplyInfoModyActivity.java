/*
 * Menu screen for the application with four rows, each leading to another screen. The first row
 * opens ApplyInfoListActivity unless the launching intent's "isFirst" extra is "1"; the second
 * forwards the "id" and "partnerId" extras to ApplyInfoApartActivity. The third and fourth rows
 * call signCheck with 0 or 1, which asks the server for first or second check info and opens
 * ApplyInfoSignCheckedActivity or ApplyInfoSignCheckActivity depending on the returned check flag.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoModyActivity extends AppCompatActivity {

	TextView tv_return;
	TextView tv_tab;

	Gson gson;
	SharedPreferences prefs;
	HashMap<String, String> params;
	/**
	 * Set by each signCheck call to the endpoint for the requested check.
	 */
	String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_mody);
		gson = new Gson();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_tab.setText(R.string.info_mody);

		TableRow info_a = (TableRow) findViewById(R.id.info_a);
		info_a.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each click, so the decision follows the extra given when this screen was
				// started.
				if (getIntent().getStringExtra("isFirst").equals("1")) {
					Toast.makeText(ApplyInfoModyActivity.this, "审核已经开始，不允许修改报名信息。", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoListActivity.class);
					startActivity(it);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});
		TableRow info_b = (TableRow) findViewById(R.id.info_b);
		info_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoApartActivity.class);
				// Forwards the extras this screen received without reading them.
				it.putExtra("id", getIntent().getStringExtra("id"));
				it.putExtra("partnerId", getIntent().getStringExtra("partnerId"));
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		TableRow info_c = (TableRow) findViewById(R.id.info_c);
		info_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signCheck(0);
			}
		});
		TableRow info_d = (TableRow) findViewById(R.id.info_d);
		info_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signCheck(1);
			}
		});
		MyApplication.getInstance().addActivity(this);
	}

	/**
	 * The type chooses the endpoint, is sent as "infoType" and is captured by the callback to
	 * choose which check flag, team and number to read; callers here pass 0 or 1.
	 */
	public void signCheck(final int type) {
		if (type == 0) {
			url = UrlServerConfig.GETMYFIRSTCHECKINFO;
		} else {
			url = UrlServerConfig.GETMYSECONDCHECKINFO;
		}
		params = Utils.postCommentParams(ApplyInfoModyActivity.this);
		params.put("recruitmentId", prefs.getString("recruitmentId", ""));
		params.put("infoType", type+"");

		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Errors are only printed; no screen opens.
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(ApplyInfoModyActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					Type infoType = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
					}.getType();
					InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, infoType);

					// On "1000" the next screen depends on type; "3436" goes to Utils.isCheckOut
					// and any other code shows the server's view message.
					if (info.getResult().getResultCode().equals("1000")) {
						if (type == 0) {
							// A flag of "1" opens the checked screen with a team and number label;
							// a null or other flag opens the check screen with only type and
							// message.
							if (info.getData().getFirstSignCheck() != null && info.getData().getFirstSignCheck().equals("1")) {
								Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoSignCheckedActivity.class);
								it.putExtra("type", type);
								it.putExtra("message", info.getData().getMessage());
								// Builds the label from team and number, e.g. team 3 and number 12
								// give "3组 - 12号".
								it.putExtra("num", info.getData().getFirstTeam() + "组 - " + info.getData().getFirstNum() + "号");
								startActivity(it);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
							} else {
								Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoSignCheckActivity.class);
								it.putExtra("type", type);
								it.putExtra("message", info.getData().getMessage());
								startActivity(it);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
							}
						} else if (type == 1) {
							// Same decision for the second check, using its own flag, team and
							// number.
							if (info.getData().getSecondSignCheck() != null && info.getData().getSecondSignCheck().equals("1")) {
								Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoSignCheckedActivity.class);
								it.putExtra("type", type);
								it.putExtra("message", info.getData().getMessage());
								it.putExtra("num", info.getData().getSecondTeam() + "组 - " + info.getData().getSecondNum() + "号");
								startActivity(it);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
							} else {
								Intent it = new Intent(ApplyInfoModyActivity.this, ApplyInfoSignCheckActivity.class);
								it.putExtra("type", type);
								it.putExtra("message", info.getData().getMessage());
								startActivity(it);
								overridePendingTransition(R.anim.right_in, R.anim.right_out);
							}
						} else {
							// Reached only for a type other than 0 or 1.
							Toast.makeText(ApplyInfoModyActivity.this, "哎呦，出错了", Toast.LENGTH_SHORT).show();
						}
					} else if (info.getResult().getResultCode().equals("3436")) {
						Utils.isCheckOut(ApplyInfoModyActivity.this);
					} else {
						Toast.makeText(ApplyInfoModyActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide-out animation as tv_return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}
		return false;
	}
}
