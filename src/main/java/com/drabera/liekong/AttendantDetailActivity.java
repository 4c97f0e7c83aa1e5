/*
 * Loads one profile from the server using the id in the launching Intent, shows it in editable
 * fields, and posts the edited values back. onCreate runs initView before initData, because
 * initView reads the id and creates the Gson and preferences that initData and its callback use. A
 * reply whose result code is "1000" fills infoBean and then the fields through updateUI. Birthday,
 * gender and horoscope are chosen in dialogs that write into their text views. The title-bar save
 * action picks one of two save requests from the stored user_wide preference.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 主播信息修改
 */
public class AttendantDetailActivity extends Activity implements View.OnClickListener {
	private static final int REQUESTINFO = 1000;
	public static final int  REQUESTNICKNAME = 10;
	public static final int REQUESTFAVOUR = 20;
	public static final int  REQUESTSIGN = 30;
	
	private TextView tv_back, tv_title_content,tv_title_right_content;
	private ImageView iv_back_arrow;
	/**
	 * Set only by a successful load. updateUI reads every value it shows from here.
	 */
	private FlighterBean infoBean;
	private SharedPreferences prefs;
	private Gson gson;
	private String id;
	private LinearLayout rl_nickname,rl_hometown,rl_favorite,rl_signature;
	private RelativeLayout  rl_birthday,rl_xingzuo,rl_gender;
	private TextView tv_user_birthday,
			tv_user_gender,tv_user_xingzuo;
	private EditText tv_user_nickname,tv_user_hometown,tv_user_favorite,tv_user_signature;
	/**
	 * initView has to run first: initData reads id, and its callback uses gson, and initView
	 * assigns both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		initView();
		initData();
		MyApplication.getInstance().addActivity(this);
	}


	/**
	 * 按 id 从服务器加载个人信息
	 */
	private void initData() {
		// Without an id no request is sent, so the fields stay as the layout defines them.
		if(TextUtils.isEmpty(id)){
        	
        }else{
        	String url = UrlServerConfig.GETINFORMATION;
    		HashMap<String, String> params = Utils.postCommentParams(AttendantDetailActivity.this);
    		params.put("flighterId", id);
    		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

    			@Override
    			public void onError(Request request, Exception e) {

    			}

    			@Override
    			public void onResponse(String s) {
    				Log.e("AttendantDetailActivity", s);
    				Type type = new TypeToken<InfoJsonBean<FlighterBean>>() {
    				}.getType();
    				InfoJsonBean<FlighterBean> info = gson.fromJson(s, type);
    				// Only result code "1000" counts as success. Any other code, or a call to the
    				// empty onError, leaves the screen unchanged.
    				if ("1000".equals(info.getResult().getResultCode())) {
    					infoBean = info.getData();
                    	// Guards against a success reply with no data, which would otherwise fail
                    	// inside updateUI.
                    	if (infoBean!=null) {
    						updateUI();
    					}
    				}
    			}
    		});
        }
		
	}

	private String[] genders;
	private String[] horoscopes;
	private NomalDialog birth_dialog;
	/**
	 * Copies the loaded profile into the views. Sex "2" shows 女 and any other non-empty value
	 * shows 男. An empty sex or birthday leaves that view's text as it was.
	 */
	private void updateUI() {
		tv_user_nickname.setText(infoBean.getUserName());
		if(!TextUtils.isEmpty(infoBean.getBirthday())){
			// Keeps only the text before the first space, so "1990-05-01 12:00:00" is shown as
			// "1990-05-01".
			tv_user_birthday.setText(infoBean.getBirthday().split(" ")[0]);
		}
		if(!TextUtils.isEmpty(infoBean.getSex())){
			tv_user_gender.setText(infoBean.getSex().equals("2")? "女":"男");
		}
		tv_user_xingzuo.setText(infoBean.getHoroscope());
		tv_user_hometown.setText(infoBean.getHometown());
		tv_user_favorite.setText(infoBean.getHobbies());
		tv_user_signature.setText(infoBean.getSignature());
	}

	/**
	 * Reads the id here so that initData, which runs afterwards, can use it.
	 */
	private void initView() {
		id = getIntent().getStringExtra("id");
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_title_content.setText(getResources().getString(R.string.my_information));
		tv_title_right_content = (TextView) findViewById(R.id.tv_title_right_content);
		tv_title_right_content.setText(getResources().getString(R.string.save));
		tv_title_right_content.setVisibility(View.VISIBLE);
		iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
		rl_nickname = (LinearLayout) findViewById(R.id.rl_nickname);
		rl_birthday = (RelativeLayout) findViewById(R.id.rl_birthday);
		rl_xingzuo = (RelativeLayout) findViewById(R.id.rl_xingzuo);
		rl_hometown = (LinearLayout) findViewById(R.id.rl_hometown);
		rl_favorite = (LinearLayout) findViewById(R.id.rl_favorite);
		rl_signature = (LinearLayout) findViewById(R.id.rl_signature);
		rl_gender = (RelativeLayout) findViewById(R.id.rl_gender);
		rl_birthday.setOnClickListener(this);
		rl_xingzuo.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		iv_back_arrow.setOnClickListener(this);
		tv_title_right_content.setOnClickListener(this);
		tv_user_nickname = (EditText) findViewById(R.id.tv_user_nickname);
		tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
		tv_user_gender =  (TextView) findViewById(R.id.tv_user_gender);
		tv_user_xingzuo =  (TextView) findViewById(R.id.tv_user_xingzuo);
		tv_user_hometown = (EditText) findViewById(R.id.tv_user_hometown);
		tv_user_favorite = (EditText) findViewById(R.id.tv_user_favorite);
		tv_user_signature = (EditText) findViewById(R.id.tv_user_signature);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(AttendantDetailActivity.this);
		gson = new Gson();
		genders = getResources().getStringArray(R.array.sex_value);
		horoscopes = getResources().getStringArray(R.array.horoscope_name);
		// Created once and reused by every birthday click.
		birth_dialog = new NomalDialog(this);
	}

	/*
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.iv_back_arrow:
			finish();
			break;
		case R.id.rl_birthday://生日
			birth_dialog.show();
			// The listener is attached again on each click and replaces the previous one.
			birth_dialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
				
				@Override
				public void onClick(String year, String month, String day) {
					// The stored birthday keeps month and day unpadded, while the view pads them.
					// For year "1990", month "3", day "7", birthday becomes "1990-3-7" and the
					// view shows "1990-03-07".
					birthday =  year + "-" + month + "-" + day;
					month = month.length()<2? "0"+month:month;
					day = day.length()<2? "0"+day:day;
					tv_user_birthday.setText(year + "-" + month + "-" + day);				
				}
			});
			break;
		case R.id.rl_gender://性别
			AlertDialog.Builder gender_builder = new AlertDialog.Builder(this);
			ArrayAdapter gender_adapter = new ArrayAdapter<String>(
					AttendantDetailActivity.this, android.R.layout.simple_list_item_1,
					genders);
			gender_builder.setAdapter(gender_adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The label is chosen by list position, not by the text in genders.
							// Index 1 gives 男 and every other index gives 女.
							tv_user_gender.setText(which ==1? "男":"女");
						}
					});
			gender_builder.show();
			break;
		case R.id.rl_xingzuo://星座
			AlertDialog.Builder horoscope_builder = new AlertDialog.Builder(this);
			ArrayAdapter horoscope_adapter = new ArrayAdapter<String>(
					AttendantDetailActivity.this, android.R.layout.simple_list_item_1,
					horoscopes);
			horoscope_builder.setAdapter(horoscope_adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Indexes the same horoscopes array the adapter shows, so the position
							// maps straight to the tapped name.
							tv_user_xingzuo.setText(horoscopes[which]);
						}
					});
			horoscope_builder.show();
			break;
		case R.id.tv_title_right_content:
			// A user_wide of "1" saves through the fan endpoint and "3" through the attendant
			// endpoint. Any other value, including the "" default, sends nothing.
			if("1".equals(prefs.getString("user_wide", ""))){
				saveFansInfo();
			}else if("3".equals(prefs.getString("user_wide", ""))){
				saveAttendantInfo();
			}
			break;
		default:
			break;
		}
	}

	
	/**
	 * Builds the request from the current text of each field. Both id and partnerId come from the
	 * stored user_id.
	 */
	private void saveFansInfo() {
		String url = UrlServerConfig.SAVEFANSINFO;
		HashMap<String, String> params = Utils.postCommentParams(AttendantDetailActivity.this);
		params.put("id", prefs.getString("user_id", ""));
		params.put("userName", tv_user_nickname.getText().toString());
		params.put("introduction", tv_user_signature.getText().toString());
		params.put("horoscope", tv_user_xingzuo.getText().toString());
		// An empty gender is sent as empty. Otherwise 男 is sent as "1" and any other text as "2".
		if(TextUtils.isEmpty(tv_user_gender.getText().toString())){
			params.put("sex", tv_user_gender.getText().toString());
		}else{
			params.put("sex", "男".equals(tv_user_gender.getText().toString())? "1":"2");
		}
		params.put("interest", tv_user_favorite.getText().toString());
		// A date picked in this session is sent in its unpadded form. Without one, the displayed
		// text is sent, which is the value loaded from the server or left from the layout.
		if (TextUtils.isEmpty(birthday)) {
			params.put("birthday", tv_user_birthday.getText().toString());
		} else {
			params.put("birthday", birthday);
		}
		params.put("home", tv_user_hometown.getText().toString());
		params.put("partnerId", prefs.getString("user_id", ""));
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String s) {
				Log.e("AttendantDetailActivity", s);
				// Parsed without a type argument, because only the result code is read from the
				// reply.
				Type type = new TypeToken<InfoJsonBean>() {
				}.getType();
				InfoJsonBean info = gson.fromJson(s, type);
				if ("1000".equals(info.getResult().getResultCode())) {
					Toast.makeText(AttendantDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	/**
	 * Stays null until a date is picked in the birthday dialog. After that, both save methods send
	 * it instead of the displayed text.
	 */
	private String  birthday;
	/**
	 * Sends the same values as saveFansInfo, but the id comes from the Intent, and the keys
	 * signature, hobbies and hometown replace introduction, interest and home.
	 */
	private void saveAttendantInfo() {
		String url = UrlServerConfig.SAVEATTENDANTINFO;
		HashMap<String, String> params = Utils.postCommentParams(AttendantDetailActivity.this);
		params.put("id", id);
		params.put("userName", tv_user_nickname.getText().toString());
		params.put("signature", tv_user_signature.getText().toString());
		params.put("horoscope", tv_user_xingzuo.getText().toString());
		if(TextUtils.isEmpty(tv_user_gender.getText().toString())){
			params.put("sex", tv_user_gender.getText().toString());
		}else{
			params.put("sex", "男".equals(tv_user_gender.getText().toString())? "1":"2");
		}
		params.put("hobbies", tv_user_favorite.getText().toString());
		if (TextUtils.isEmpty(birthday)) {
			params.put("birthday", tv_user_birthday.getText().toString());
		} else {
			params.put("birthday", birthday);
		}
		params.put("hometown", tv_user_hometown.getText().toString());
		params.put("partnerId", prefs.getString("user_id", ""));
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String s) {
				Log.e("AttendantDetailActivity", s);
				Type type = new TypeToken<InfoJsonBean>() {
				}.getType();
				InfoJsonBean info = gson.fromJson(s, type);
				// Shows a toast only on result code "1000". Other codes and errors give no
				// feedback.
				if ("1000".equals(info.getResult().getResultCode())) {
					Toast.makeText(AttendantDetailActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
