/*
 * Edits one work-experience entry of the application identified by the "recruitmentId" preference,
 * loading it from and saving it to the same SAVEREGISTER endpoint. Each onStart clears is_commit
 * and calls getData, whose response fills the form and records the entry id. The save button sets
 * is_commit and calls getData again, so the same request now carries the form fields and the
 * response closes the screen. State shared across these calls: id, which is learned from the load
 * and decides whether fields are sent, and is_commit, which decides how the response is handled.
 */
package com.drabera.liekong;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoListDitemActivity extends AppCompatActivity {

	TextView tv_return;
	TextView tv_tab;
	TextView tv_more;
	EditText ev_apply_info_time_start;
	EditText ev_apply_info_time_end;
	EditText ev_apply_info_company;
	EditText ev_apply_info_position;
	EditText ev_apply_info_prove;
	ImageView iv_apply_info_time_start;
	ImageView iv_apply_info_time_end;

	SharedPreferences prefs;
	HashMap<String, String> params;
	/**
	 * Reassigned on every getData call.
	 */
	String url = "";
	/**
	 * Empty until a load response carries an id, after which every request includes it.
	 */
	String id = "";
	Gson gson;
	NomalDialog mNomalDialog;
	/**
	 * False during the load started in onStart and true after the save button passes validation;
	 * read in the response callback.
	 */
	boolean is_commit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_list_ditem);
		gson = new Gson();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mNomalDialog = new NomalDialog(this);

		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_tab.setText(R.string.info_work);

		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setText(R.string.button_save);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save needs a connection and a non-blank company name; otherwise only a toast is
				// shown and nothing is sent.
				if (Utils.isConnected(ApplyInfoListDitemActivity.this)) {
					if (!String.valueOf(ev_apply_info_company.getText()).trim().equals("")) {
						is_commit = true;
						getData();
					} else {
						Toast.makeText(ApplyInfoListDitemActivity.this, "请填写公司名称", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ApplyInfoListDitemActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Runs after the header views are wired but before registration with MyApplication, so the
		// form fields exist before any click can reach getData.
		initView();
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {
		ev_apply_info_time_start = (EditText) findViewById(R.id.ev_apply_info_time_start);
		iv_apply_info_time_start = (ImageView) findViewById(R.id.iv_apply_info_time_start);
		iv_apply_info_time_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown before setMode and setDate, so the dialog is configured after it is
				// already visible.
				mNomalDialog.show();
				mNomalDialog.setMode(0);
				// Prefills the picker by splitting the field on "-" into year, month and day, as
				// written by the listener below.
				if (!ev_apply_info_time_start.getText().toString().trim().equals("")) {
					mNomalDialog.setDate(Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[0]),
										 Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[1]),
										 Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[2]));
				} else {
					// An empty field sends -1 for all three parts instead of parsing.
					mNomalDialog.setDate(-1, -1, -1);
				}
				// Replaced on each click, so the latest picker opened decides which field receives
				// the chosen date.
				mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
						// Pads single-digit parts, e.g. month "3" becomes "03" while day "12"
						// stays as is, keeping the text in the fixed form that the split above
						// parses back.
						String month_str = month.length() < 2 ? "0" + month : month;
						String day_str = day.length() < 2 ? "0" + day : day;
						ev_apply_info_time_start.setText(year + "-" + month_str + "-" + day_str);
					}
				});
			}
		});
		ev_apply_info_time_end = (EditText) findViewById(R.id.ev_apply_info_time_end);
		iv_apply_info_time_end = (ImageView) findViewById(R.id.iv_apply_info_time_end);
		// Same flow as the start date, writing to the end-date field.
		iv_apply_info_time_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNomalDialog.show();
				mNomalDialog.setMode(0);
				if (!ev_apply_info_time_end.getText().toString().trim().equals("")) {
					mNomalDialog.setDate(Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[0]),
							Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[1]),
							Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[2]));
				} else {
					mNomalDialog.setDate(-1, -1, -1);
				}
				mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
						String month_str = month.length() < 2 ? "0" + month : month;
						String day_str = day.length() < 2 ? "0" + day : day;
						ev_apply_info_time_end.setText(year + "-" + month_str + "-" + day_str);
					}
				});
			}
		});
		ev_apply_info_company = (EditText) findViewById(R.id.ev_apply_info_company);
		// All three free-text fields share one key listener that hides the keyboard on Enter.
		ev_apply_info_company.setOnKeyListener(onKey);
		ev_apply_info_position = (EditText) findViewById(R.id.ev_apply_info_position);
		ev_apply_info_position.setOnKeyListener(onKey);
		ev_apply_info_prove = (EditText) findViewById(R.id.ev_apply_info_prove);
		ev_apply_info_prove.setOnKeyListener(onKey);
	}

	/**
	 * Serves both loading and saving: the request is built the same way except for the form
	 * fields, and is_commit decides what the response does.
	 */
	public void getData() {
		url = UrlServerConfig.SAVEREGISTER;
		params = Utils.postCommentParams(ApplyInfoListDitemActivity.this);
		params.put("recruitmentId", prefs.getString("recruitmentId", ""));
		// Without a known id, no "id" key is added here.
		if (!id.equals("")) {
			params.put("id", id);
		}
		// Form fields are sent only when the map holds an "id" key, so a load before any id is
		// known posts just the common params and recruitmentId.
		if (params.get("id") != null) {
			params.put("workExperience.startDate", String.valueOf(ev_apply_info_time_start.getText()));
			params.put("workExperience.endDate", String.valueOf(ev_apply_info_time_end.getText()));
			params.put("workExperience.companyName", String.valueOf(ev_apply_info_company.getText()));
			params.put("workExperience.post", String.valueOf(ev_apply_info_position.getText()));
			params.put("workExperience.witness", String.valueOf(ev_apply_info_prove.getText()));
		}

		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				// Failures are only printed; no toast is shown and the form stays unchanged.
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				// An empty body gets a generic toast without parsing.
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(ApplyInfoListDitemActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					Type type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
					}.getType();
					InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, type);

					// Result code "1000" is the handled success path; "3436" goes to
					// Utils.isCheckOut and any other code shows the server's view message.
					if (info.getResult().getResultCode().equals("1000")) {
						// After a save the screen closes with the same animation as the back
						// button.
						if (is_commit) {
							Toast.makeText(ApplyInfoListDitemActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.left_out, R.anim.left_in);
						} else {
							// On load, the returned id is kept so the next getData attaches the
							// form fields.
							if (info.getData().getId() != null) {
								id = info.getData().getId();
							}
							if (info.getData().getWorkExperience() != null) {
								if (info.getData().getWorkExperience().getStartDate() != null) {
									// Keeps only the text before the first space, dropping any
									// time part the server adds to the date.
									ev_apply_info_time_start.setText(String.valueOf(info.getData().getWorkExperience().getStartDate()).split(" ")[0]);
								}
								if (info.getData().getWorkExperience().getEndDate() != null) {
									ev_apply_info_time_end.setText(String.valueOf(info.getData().getWorkExperience().getEndDate()).split(" ")[0]);
								}
								// Each field is set only when its value is non-null, so missing
								// values leave whatever the field held.
								if (info.getData().getWorkExperience().getCompanyName() != null) {
									ev_apply_info_company.setText(String.valueOf(info.getData().getWorkExperience().getCompanyName()));
								}
								if (info.getData().getWorkExperience().getPost() != null) {
									ev_apply_info_position.setText(String.valueOf(info.getData().getWorkExperience().getPost()));
								}
								if (info.getData().getWorkExperience().getWitness() != null) {
									ev_apply_info_prove.setText(String.valueOf(info.getData().getWorkExperience().getWitness()));
								}
							}
						}
					} else if (info.getResult().getResultCode().equals("3436")) {
						Utils.isCheckOut(ApplyInfoListDitemActivity.this);
					} else {
						Toast.makeText(ApplyInfoListDitemActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset before loading so the response fills the form rather than closing it; returning to
		// the screen reloads and overwrites the fields with server values.
		is_commit = false;
		if (Utils.isConnected(ApplyInfoListDitemActivity.this)) {
			getData();
		} else {
			Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
		}
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter hides the soft keyboard if it is active and returns true to consume the key;
			// other keys return false and reach the field.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				return true;
			}
			return false;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide-out animation used by tv_return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}
		return false;
	}
}
