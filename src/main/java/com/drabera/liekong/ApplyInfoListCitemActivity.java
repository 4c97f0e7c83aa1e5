/*
 * Lets the user edit a personal-information form for a recruitment application: it loads the
 * stored record from the server, fills the form with it, and saves the edited values back. Loading
 * and saving both go through getData, which posts to the same endpoint. The is_commit flag is
 * cleared in onStart and set by the save button, and it decides whether a success reply fills the
 * form or closes the screen. The record id from the first load is kept in id, and form fields are
 * sent only once params hold an id. Spinner positions map to server codes through parallel key
 * arrays read from resources.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.MyArrayAdapter;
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

public class ApplyInfoListCitemActivity extends AppCompatActivity {

	EditText ev_apply_info_nation, ev_apply_info_city, ev_apply_info_work_place, ev_apply_info_time_arrive;

	ImageView iv_apply_info_time_arrive;

	Spinner sp_apply_info_marriage, sp_apply_info_group, sp_apply_info_eyesight_left, sp_apply_info_eyesight_right;

	/**
	 * Each *_key array is read in parallel with its *_value array: the spinner shows the value at
	 * a position and the request sends the key at the same position. vision_left and vision_right
	 * serve as both the shown text and the sent value.
	 */
	String[] marriage_key, marriage_value, status_key, status_value, vision_left, vision_right;

	TextView tv_return, tv_tab, tv_more;

	Gson gson;

	String url = "";

	HashMap<String, String> params;

	SharedPreferences prefs;

	NomalDialog mNomalDialog;

	/**
	 * Record id from the server. It stays empty until a load reply carries one, and while it is
	 * empty the request carries no form fields.
	 */
	String id = "";

	/**
	 * False for the load started in onStart and true for the save started by the save button. The
	 * reply callback reads it to choose between filling the form and closing the screen.
	 */
	boolean is_commit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_list_citem);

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
		tv_tab.setText(R.string.info_personal);

		tv_more = (TextView) findViewById(R.id.tv_more);
		tv_more.setText(R.string.button_save);
		tv_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs a connection; without one only a toast is shown and no request is
				// made.
				if (Utils.isConnected(ApplyInfoListCitemActivity.this)) {
					is_commit = true;
					getData();
				} else {
					Toast.makeText(ApplyInfoListCitemActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The arrays are loaded before initView because the spinner adapters are built from them.
		marriage_key = getResources().getStringArray(R.array.marriage_key);
		marriage_value = getResources().getStringArray(R.array.marriage_value);

		status_key = getResources().getStringArray(R.array.status_key);
		status_value = getResources().getStringArray(R.array.status_value);

		vision_left = getResources().getStringArray(R.array.vision_left);
		vision_right = getResources().getStringArray(R.array.vision_right);

		initView();

		// Registers this screen with the application object.
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {

		ev_apply_info_nation = (EditText) findViewById(R.id.ev_apply_info_nation);
		// Enter in these three fields hides the keyboard instead of reaching the field, as handled
		// in onKey.
		ev_apply_info_nation.setOnKeyListener(onKey);
		ev_apply_info_city = (EditText) findViewById(R.id.ev_apply_info_city);
		ev_apply_info_city.setOnKeyListener(onKey);
		ev_apply_info_work_place = (EditText) findViewById(R.id.ev_apply_info_work_place);
		ev_apply_info_work_place.setOnKeyListener(onKey);

		sp_apply_info_marriage = (Spinner) findViewById(R.id.sp_apply_info_marriage);
		MyArrayAdapter adapter_marriage = new MyArrayAdapter(this, marriage_value);
		adapter_marriage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_apply_info_marriage.setAdapter(adapter_marriage);
		sp_apply_info_marriage.setVisibility(View.VISIBLE);

		sp_apply_info_group = (Spinner) findViewById(R.id.sp_apply_info_group);
		MyArrayAdapter adapter_status = new MyArrayAdapter(this, status_value);
		adapter_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_apply_info_group.setAdapter(adapter_status);
		sp_apply_info_group.setVisibility(View.VISIBLE);

		ev_apply_info_time_arrive = (EditText) findViewById(R.id.ev_apply_info_time_arrive);
		iv_apply_info_time_arrive = (ImageView) findViewById(R.id.iv_apply_info_time_arrive);
		iv_apply_info_time_arrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNomalDialog.show();
				mNomalDialog.setMode(0);
				// A non-empty field is read as three '-'-separated integers, the shape the
				// listener below writes. Empty text passes -1 for year, month and day.
				if (!ev_apply_info_time_arrive.getText().toString().trim().equals("")) {
					mNomalDialog.setDate(Integer.parseInt(String.valueOf(ev_apply_info_time_arrive.getText()).split("-")[0]),
							Integer.parseInt(String.valueOf(ev_apply_info_time_arrive.getText()).split("-")[1]),
							Integer.parseInt(String.valueOf(ev_apply_info_time_arrive.getText()).split("-")[2]));
				} else {
					mNomalDialog.setDate(-1, -1, -1);
				}
				mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
					@Override
					public void onClick(String year, String month, String day) {
						// Pads single-digit parts so the field reads year-MM-dd; for example,
						// month 3 and day 7 become 03 and 07.
						if (month.length() < 2) {
							month = "0" + month;
						}
						if (day.length() < 2) {
							day = "0" + day;
						}

						ev_apply_info_time_arrive.setText(year+"-"+month+"-"+day);
					}
				});
			}
		});

		sp_apply_info_eyesight_left = (Spinner) findViewById(R.id.sp_apply_info_eyesight_left);
		MyArrayAdapter adapter_vision_left = new MyArrayAdapter(this, vision_left);
		adapter_vision_left.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_apply_info_eyesight_left.setAdapter(adapter_vision_left);
		sp_apply_info_eyesight_left.setVisibility(View.VISIBLE);

		sp_apply_info_eyesight_right = (Spinner) findViewById(R.id.sp_apply_info_eyesight_right);
		MyArrayAdapter adapter_vision_right = new MyArrayAdapter(this, vision_right);
		adapter_vision_right.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_apply_info_eyesight_right.setAdapter(adapter_vision_right);
		sp_apply_info_eyesight_right.setVisibility(View.VISIBLE);
	}

	public void getData() {

		// params is rebuilt on each call from the common request parameters plus recruitmentId
		// from default preferences, which is an empty string when absent.
		url = UrlServerConfig.SAVEREGISTER;
		params = Utils.postCommentParams(ApplyInfoListCitemActivity.this);

		params.put("recruitmentId", prefs.getString("recruitmentId", ""));

		if (!id.equals("")) {
			params.put("id", id);
		}

		// Form fields are added only when params holds an id, taken either from the stored id
		// above or from the common parameters. A first load without an id therefore sends only the
		// identifying values.
		if (params.get("id") != null) {
			params.put("nation", String.valueOf(ev_apply_info_nation.getText()));
			params.put("cityid", String.valueOf(ev_apply_info_city.getText()));
			params.put("workplace", String.valueOf(ev_apply_info_work_place.getText()));
			// Spinner positions index the key arrays, so each spinner's position picks the code at
			// the same index.
			params.put("ismary", marriage_key[sp_apply_info_marriage.getSelectedItemPosition()]);
			params.put("politics", status_key[sp_apply_info_group.getSelectedItemPosition()]);
			params.put("reportingDate", String.valueOf(ev_apply_info_time_arrive.getText()));
			params.put("visionleft", vision_left[sp_apply_info_eyesight_left.getSelectedItemPosition()]);
			params.put("visionright", vision_right[sp_apply_info_eyesight_right.getSelectedItemPosition()]);
		}

		// 提交请求
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}
			@Override
			public void onResponse(String response) {
				// An empty body is treated as the server being unreachable and only shows a toast.
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(ApplyInfoListCitemActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					Type registerJsonBeanType = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
					InfoJsonBean<EnrollWithBLOBs> registerJsonBean = gson.fromJson(response, registerJsonBeanType);
					// Result code 1000 counts as success, 3436 hands off to Utils.isCheckOut, and
					// any other code shows the server's viewMessage.
					if (registerJsonBean.getResult().getResultCode().equals("1000")) {

						// A successful save closes the screen with the same slide animation as the
						// return button.
						if (is_commit) {
							Toast.makeText(ApplyInfoListCitemActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							finish();
							overridePendingTransition(R.anim.left_out, R.anim.left_in);
						} else {

							// Keeps the server's record id so that the next save sends the form
							// fields.
							if (registerJsonBean.getData().getId() != null) {
								id = registerJsonBean.getData().getId();
							}

							params.put("nation", String.valueOf(ev_apply_info_nation.getText()));
							params.put("cityid", String.valueOf(ev_apply_info_city.getText()));
							params.put("workplace", String.valueOf(ev_apply_info_work_place.getText()));
							params.put("ismary", marriage_key[sp_apply_info_marriage.getSelectedItemPosition()]);
							params.put("politics", status_key[sp_apply_info_group.getSelectedItemPosition()]);
							params.put("reportingDate", String.valueOf(ev_apply_info_time_arrive.getText()));
							params.put("visionleft", vision_left[sp_apply_info_eyesight_left.getSelectedItemPosition()]);
							params.put("visionright", vision_right[sp_apply_info_eyesight_right.getSelectedItemPosition()]);

							// Each field is overwritten only when the server value is non-null, so
							// absent values leave the current text or spinner default in place.
							if (registerJsonBean.getData().getNation() != null) {
								ev_apply_info_nation.setText(registerJsonBean.getData().getNation());
							}
							if (registerJsonBean.getData().getCityid() != null) {
								ev_apply_info_city.setText(registerJsonBean.getData().getCityid());
							}
							if (registerJsonBean.getData().getWorkplace() != null) {
								ev_apply_info_work_place.setText(registerJsonBean.getData().getWorkplace());
							}
							if (registerJsonBean.getData().getIsmary() != null) {
								// Utils.key2value turns a stored key into the spinner position;
								// the true argument animates the selection change.
								sp_apply_info_marriage.setSelection(Utils.key2value(marriage_key, registerJsonBean.getData().getIsmary()), true);
							}
							if (registerJsonBean.getData().getPolitics() != null) {
								sp_apply_info_group.setSelection(Utils.key2value(status_key, registerJsonBean.getData().getPolitics()), true);
							}
							if (registerJsonBean.getData().getReportingDate() != null) {
								// Keeps the text before the first space, so a date followed by a
								// time part keeps only the date. This matches the dash-separated
								// form that the picker parses.
								ev_apply_info_time_arrive.setText(registerJsonBean.getData().getReportingDate().split(" ")[0]);
							}
							if (registerJsonBean.getData().getVisionleft() != null) {
								// The vision values go through String.valueOf before lookup
								// because they are matched against the text in the vision arrays.
								sp_apply_info_eyesight_left.setSelection(Utils.key2value(vision_left, String.valueOf(registerJsonBean.getData().getVisionleft())), true);
							}
							if (registerJsonBean.getData().getVisionright() != null) {
								sp_apply_info_eyesight_right.setSelection(Utils.key2value(vision_right, String.valueOf(registerJsonBean.getData().getVisionright())), true);
							}
						}
					} else if (registerJsonBean.getResult().getResultCode().equals("3436")) {
						Utils.isCheckOut(ApplyInfoListCitemActivity.this);
					} else {
						Toast.makeText(ApplyInfoListCitemActivity.this, registerJsonBean.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Every return to the screen reloads the record. Clearing is_commit makes that reply
		// refill the form rather than close it.
		is_commit = false;

		if (Utils.isConnected(this)) {
			getData();
		} else {
			Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
		}
	}

	View.OnKeyListener onKey = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returns true for Enter on both key down and key up, consuming it so the field never
			// receives it. Other keys return false and are handled normally.
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				// 隐藏软键盘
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
		// Back finishes with the slide animation. The method returns false for every key and does
		// not call super, so other keys get no activity-level handling here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}
		return false;
	}
}
