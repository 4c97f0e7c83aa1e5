/*
 * Displays one attendant's profile. onCreate binds the views in initView, then initData posts the
 * partner id to the ATTENDANT endpoint. On success, updateUI fills the text fields, cover, avatar
 * and up to four thumbnails from the returned FlighterBean. initView must run first because it
 * reads flighterId from the intent and creates gson and the lists that the response callback and
 * updateUI use. When the id matches the stored user_id, the title-bar icon and the ll_self area
 * are shown and the ll_bns button row is hidden. Thumbnail, title icon, self area and back clicks
 * all go through onClick.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendantCenterActivity extends Activity implements View.OnClickListener {

	private TextView tv_apply_info_constellation, tv_apply_info_hometown,tv_apply_support, tv_apply_order, tv_apply_personal,
			tv_apply_ticket, tv_back, tv_title_content;

	private Gson gson;

	/**
	 * The four thumbnail views in fixed order a to d; updateUI fills them by index from photoList.
	 */
	private List<ImageView> thumbnails;

	private SharedPreferences prefs;

	private TextView tv_apply_info_nation, tv_apply_info_interest,
			tv_apply_info_declaration, tv_apply_info_nickname,
			tv_attendant_nickname, tv_apply_info_position;

	private ImageView  iv_title_right, iv_gender, iv_apply_personal_cover, iv_apply_personal,  iv_back_arrow,
			iv_apply_personal_a, iv_apply_personal_b, iv_apply_personal_c,
			iv_apply_personal_d;

	private TextView tv_apply_no;

	private Button bn_info_order, bn_info_share;

	/**
	 * Profile owner id taken from the launching intent's flighterId extra; may be null.
	 */
	private String flighterId;

	/**
	 * Payload of the last successful response; stays null until the request succeeds, which
	 * onClick checks before reading its id.
	 */
	private FlighterBean infoBean;

	/**
	 * Holds one photo per card, namely the first photo of each card that has any, appended in
	 * updateUI.
	 */
	private List<ProductPhoto> photoList;

	/**
	 * Starts empty in initView and is replaced by the response's card list in updateUI.
	 */
	private List<CardInfo> cardList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendant_center);
		initView();
		initData();
		MyApplication.getInstance().addActivity(this);
	}

	private void initData() {
		String url = UrlServerConfig.ATTENDANT;
		HashMap<String, String> params = Utils.postCommentParams(this);

		// partnerId is sent only when an id was passed in; without it the request carries only the
		// common parameters.
		if(!TextUtils.isEmpty(flighterId)){
			params.put("partnerId", flighterId);
		}

		OkHttpClientManager.postAsyn(url, params,
				new OkHttpClientManager.ResultCallback<String>() {

					// Network errors are ignored, so the views keep their layout defaults.
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						Log.e("AttendantCenterActivity",response);
						Type p_type = new TypeToken<InfoJsonBean<FlighterBean>>() {
						}.getType();
						InfoJsonBean<FlighterBean> info = gson.fromJson(
								response, p_type);
						// The screen is updated only for result code 1000 with non-null data; any
						// other code is dropped without a message.
						if ("1000".equals(info.getResult().getResultCode())) {
							infoBean =  info.getData();
							if(infoBean != null){
								updateUI();
							}
						}
					}
				});
	}

	private void updateUI() {
		cardList= infoBean.getCardInfoList();
		tv_apply_info_declaration.setText(infoBean.getSignature());
		tv_apply_info_nickname.setText(infoBean.getUserName());
		tv_apply_info_position.setText(infoBean.getPost());
		tv_apply_info_hometown.setText(infoBean.getHometown());
		tv_apply_info_constellation.setText(infoBean.getHoroscope());
		tv_apply_info_nation.setText(infoBean.getNation());
		tv_apply_info_interest.setText(infoBean.getHobbies());
		tv_apply_no.setText(infoBean.getFanNum());
		tv_apply_ticket.setText(infoBean.getZanNum());
		tv_apply_order.setText(infoBean.getRank());
		tv_apply_support.setText(infoBean.getBrowNum());
		tv_attendant_nickname.setText(infoBean.getUserName());
		//封面
		if(infoBean.getProductPhotoList().size() > 0 &&infoBean.getProductPhotoList().get(0).getPath() != null){
			Picasso.with(this).load(infoBean.getProductPhotoList().get(0).getPath()).into(iv_apply_personal_cover);
		}
		if(cardList.size()>0){
			// Example: cards with 2, 0 and 3 photos give photoList the first photo of the first
			// and third cards, two entries in all.
			for (int i = 0;i<cardList.size();i++){
				if(cardList.get(i).getProductPhotoList().size() != 0){
					photoList.add(cardList.get(i).getProductPhotoList().get(0));
				}
			}
		}
		//动态
		if(photoList.size()>0){
			// Bounded by both lists: with two photos only thumbnails a and b are loaded, and with
			// six photos only the first four are shown.
			for (int i = 0;i<thumbnails.size() && i<photoList.size();i++){
				Picasso.with(AttendantCenterActivity.this).load(photoList.get(i).getPath()).into(thumbnails.get(i));
			}
		}
		// The avatar is loaded only when a header image path is given.
		if(infoBean.getHeaderimagepath()!=null){
			Picasso.with(this).load(infoBean.getHeaderimagepath()).into(iv_apply_personal);
		}


	}

	// 初始化界面
	private void initView() {
		// Read before the rest of setup because initData and the self check below depend on it.
		flighterId = getIntent().getStringExtra("flighterId");
		bn_info_order = (Button) findViewById(R.id.bn_info_order);
		bn_info_share = (Button) findViewById(R.id.bn_info_share);
		iv_apply_personal_cover = (ImageView)findViewById(R.id.iv_apply_personal_cover);
		iv_apply_personal = (ImageView) findViewById(R.id.iv_apply_personal);
		tv_apply_no = (TextView) findViewById(R.id.tv_apply_no);
		tv_apply_ticket = (TextView) findViewById(R.id.tv_apply_ticket);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
		tv_apply_support = (TextView) findViewById(R.id.tv_apply_support);
		tv_apply_personal = (TextView) findViewById(R.id.tv_apply_personal);
		tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
		iv_apply_personal_a = (ImageView) findViewById(R.id.iv_apply_personal_a);
		iv_apply_personal_b = (ImageView) findViewById(R.id.iv_apply_personal_b);
		iv_apply_personal_c = (ImageView) findViewById(R.id.iv_apply_personal_c);
		iv_apply_personal_d = (ImageView) findViewById(R.id.iv_apply_personal_d);
		tv_attendant_nickname = (TextView) findViewById(R.id.tv_attendant_nickname);
		iv_gender = (ImageView) findViewById(R.id.iv_gender);
		tv_apply_info_declaration = (TextView) findViewById(R.id.tv_apply_info_declaration);
		tv_apply_info_nickname = (TextView) findViewById(R.id.tv_apply_info_nickname);
		tv_apply_info_position = (TextView) findViewById(R.id.tv_apply_info_position);
		tv_apply_info_hometown = (TextView) findViewById(R.id.tv_apply_info_hometown);
		tv_apply_info_constellation = (TextView) findViewById(R.id.tv_apply_info_constellation);
		tv_apply_info_nation = (TextView) findViewById(R.id.tv_apply_info_nation);
		tv_apply_info_interest = (TextView) findViewById(R.id.tv_apply_info_interest);
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
		LinearLayout ll_bns = (LinearLayout) findViewById(R.id.ll_bns);
		LinearLayout ll_self = (LinearLayout)findViewById(R.id.ll_self);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		thumbnails = new ArrayList<ImageView>();
		photoList = new ArrayList<ProductPhoto>();
		cardList = new ArrayList<CardInfo>();

		// The order here decides which photo each view shows in updateUI.
		thumbnails.add(iv_apply_personal_a);
		thumbnails.add(iv_apply_personal_b);
		thumbnails.add(iv_apply_personal_c);
		thumbnails.add(iv_apply_personal_d);

		iv_title_right.setOnClickListener(this);
		iv_apply_personal_cover.setOnClickListener(this);
		iv_apply_personal_a.setOnClickListener(this);
		iv_apply_personal_b.setOnClickListener(this);
		iv_apply_personal_c.setOnClickListener(this);
		iv_apply_personal_d.setOnClickListener(this);
		ll_self.setOnClickListener(this);
		iv_back_arrow.setOnClickListener(this);
		tv_back.setOnClickListener(this);

		// Compared with the user_id preference; an empty or missing flighterId never enters self
		// mode.
		if(!TextUtils.isEmpty(flighterId) && flighterId.equals(prefs.getString("user_id",""))){
			iv_title_right.setVisibility(View.VISIBLE);
			ll_bns.setVisibility(View.GONE);
			ll_self.setVisibility(View.VISIBLE);
		}

		tv_title_content.setText(getResources().getString(R.string.my_center));

		// Created here, before initData starts the request whose callback parses with it.
		gson = new Gson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_apply_personal_a:
		case R.id.iv_apply_personal_b:
		case R.id.iv_apply_personal_c:
		case R.id.iv_apply_personal_d:
			if(thumbnails.size()>0){
				Intent intent = new Intent(this,AttendantDynamicActivity.class);
				// The dynamic screen gets the same flighterId this profile was opened with.
				intent.putExtra("flighterId",flighterId);
				startActivity(intent);
			}
			break;
		case R.id.iv_title_right:
			Intent intent = new Intent(this,AttendantDetailActivity.class);
			// If the profile has not loaded yet, the detail screen still opens, but without the id
			// extra.
			if(infoBean!=null){
				intent.putExtra("id", infoBean.getId());
			}
			startActivity(intent);
			break;

		case R.id.tv_back:
		// Both back controls just finish with the default transition.
		case R.id.iv_back_arrow:
			finish();
			break;
		case R.id.ll_self:
			Intent i = new Intent(this, SquareNewsPubActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}

	}
}
