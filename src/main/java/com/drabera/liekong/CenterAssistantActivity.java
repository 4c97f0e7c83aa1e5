/*
 * Shows another user's profile, identified by the "partnerId" intent extra, and lets the viewer
 * follow, unfollow or message that user. onCreate builds one params map from
 * Utils.postCommentParams plus the partner id and wires the buttons. Then initView binds the
 * widgets and initData posts the map to the profile endpoint, filling the views from the JSON
 * reply. The follow button's tag is first set from that reply and decides which endpoint a click
 * posts to; each success flips the label and tag. Screen width is read first because both the
 * layout and the image requests are sized from it.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.OkHttpClientManager.ResultCallback;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterAssistantActivity extends Activity {

	TextView tv_return;
	Button bn_followed;
	
	ImageView iv_setting;
	ImageView iv_cover;
	RoundImageView iv_personal;
	TextView tv_personal;
	TextView tv_info_nickname;
	TextView tv_info_birthday;
	TextView tv_info_gender;
	TextView tv_info_constellation;
	TextView tv_info_hometown;

	TextView tv_info_a, tv_info_b, tv_info_c, tv_info_d, tv_info_signature;
	RoundImageView iv_news_a, iv_news_b, iv_news_c, iv_news_d;
	/**
	 * Display width in pixels, read once in onCreate; it sizes the cover view and is sent as the
	 * width and height query values for every image request.
	 */
	int width;
	/**
	 * Sent as both "partnerId" and "flighterId", and passed on to the message and news screens.
	 */
	String partnerId;
	TableRow tr_news;
	String url = UrlServerConfig.FLIGHTERCENTER;
	String url_followed = UrlServerConfig.CAREFLIGHTER;
	String url_unfollow = UrlServerConfig.CANCELFOLLOWFLIGHTER;
	/**
	 * One mutable map shared by the profile, follow and unfollow posts, so any key added to it
	 * stays for later requests.
	 */
	HashMap<String, String> params;
	Gson gson;
	/**
	 * Stays null until the profile response arrives, so a message click before then passes a null
	 * name.
	 */
	String p_name;
	Button bn_message;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_center_assistant);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// getWidth is deprecated, which is why onCreate suppresses deprecation warnings.
		width = wm.getDefaultDisplay().getWidth();
		gson = new Gson();
		partnerId = getIntent().getStringExtra("partnerId");
		
		// The map must hold partnerId before initData runs, because initData posts this same map.
		params = Utils.postCommentParams(CenterAssistantActivity.this);
		params.put("partnerId", partnerId);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so the closing screen uses the left-slide animation.
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});

		bn_followed = (Button) findViewById(R.id.bn_followed);
		bn_followed.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Put on every click; since the map is shared, this key also rides along on any
				// later post.
				params.put("flighterId", partnerId);
				// tag "1" means the user is already followed
				if("1".equals(bn_followed.getTag())){
					// The reply arrives asynchronously. An empty reply shows a toast, a result
					// code other than "1000" shows the server's viewMessage, and only "1000"
					// changes the button.
					OkHttpClientManager.postAsyn(url_unfollow, params, new ResultCallback<String>() {
						
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
						}
						
						@Override
						public void onResponse(String response) {
							if (TextUtils.isEmpty(response)) {
								Toast.makeText(CenterAssistantActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
							} else {
								Type p_type = new TypeToken<InfoJsonBean<String>>() {
								}.getType();
								final InfoJsonBean<String> info = gson.fromJson(response,
										p_type);
								if (info.getResult().getResultCode().equals("1000")) {
									if(info.getData().equals("true")){
									}
									// Setting the tag to "0" sends the next click to the follow
									// branch.
									bn_followed.setText("加关注");
									bn_followed.setTag("0");
								} else {
									Toast.makeText(CenterAssistantActivity.this, info.getResult().getViewMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
							
						}
					});
					
				}else{
					OkHttpClientManager.postAsyn(url_followed, params, new ResultCallback<String>() {
						
						@Override
						public void onError(Request request, Exception e) {
							e.printStackTrace();
						}
						
						@Override
						public void onResponse(String response) {
							if (TextUtils.isEmpty(response)) {
								Toast.makeText(CenterAssistantActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
							} else {
								Type p_type = new TypeToken<InfoJsonBean<String>>() {
								}.getType();
								final InfoJsonBean<String> info = gson.fromJson(response,
										p_type);
								if (info.getResult().getResultCode().equals("1000")) {
									if(info.getData().equals("true")){
										
									}
									// Setting the tag to "1" sends the next click to the unfollow
									// branch.
									bn_followed.setText("已关注");
									bn_followed.setTag("1");
								} else {
									Toast.makeText(CenterAssistantActivity.this, info.getResult().getViewMessage(),
											Toast.LENGTH_SHORT).show();
								}
							}
							
						}
					});
				}
			}
		});
		bn_message = (Button) findViewById(R.id.bn_message);
		bn_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// p_name is only filled by initData's callback, so the name reaches the message
				// screen only once the profile has loaded.
				Intent it = new Intent(CenterAssistantActivity.this, MessageToUserActivity.class);
				it.putExtra("pid", partnerId);
				it.putExtra("pname", p_name);
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		// initView must run first: the callback started by initData writes into the views that
		// initView looks up.
		initView();
		initData();
		MyApplication.getInstance().addActivity(this);
	}

	private void initView() {
		iv_setting = (ImageView) findViewById(R.id.iv_setting);
		iv_setting.setVisibility(View.GONE);
		iv_cover = (ImageView) findViewById(R.id.iv_cover);
		ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
		layoutParams.width = width;
		// The cover keeps a 5:3 shape; for example, a width of 1080 gives a height of 648, the
		// same values initData asks for in the cover URL.
		layoutParams.height = (int) (width * 0.6);
		iv_cover.setLayoutParams(layoutParams);
		iv_cover.setFocusable(true);
		iv_cover.requestFocus();
		iv_cover.setFocusableInTouchMode(true);

		iv_personal = (RoundImageView) findViewById(R.id.iv_personal);
		tv_personal = (TextView) findViewById(R.id.tv_personal);
		tv_info_a = (TextView) findViewById(R.id.tv_info_a);
		tv_info_b = (TextView) findViewById(R.id.tv_info_b);
		tv_info_c = (TextView) findViewById(R.id.tv_info_c);
		tv_info_d = (TextView) findViewById(R.id.tv_info_d);

		tr_news = (TableRow) findViewById(R.id.tr_news);
		// Tapping the news row opens the personal news screen for the same partnerId.
		tr_news.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(CenterAssistantActivity.this, SquareNewsPersonalActivity.class);
				it.putExtra("partnerId", partnerId);
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		iv_news_a = (RoundImageView) findViewById(R.id.iv_news_a);
		iv_news_b = (RoundImageView) findViewById(R.id.iv_news_b);
		iv_news_c = (RoundImageView) findViewById(R.id.iv_news_c);
		iv_news_d = (RoundImageView) findViewById(R.id.iv_news_d);

		tv_info_signature = (TextView) findViewById(R.id.tv_info_signature);
		tv_info_nickname = (TextView) findViewById(R.id.tv_info_nickname);
		tv_info_birthday = (TextView) findViewById(R.id.tv_info_birthday);
		tv_info_gender = (TextView) findViewById(R.id.tv_info_gender);
		tv_info_constellation = (TextView) findViewById(R.id.tv_info_constellation);
		tv_info_hometown = (TextView) findViewById(R.id.tv_info_hometown);
	}

	private void initData() {
		// onError is empty, so a failed request leaves the layout's default contents in place.
		OkHttpClientManager.postAsyn(url, params,
				new ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Toast.makeText(CenterAssistantActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
						} else {
							Type p_type = new TypeToken<InfoJsonBean<FlighterBean>>() {
							}.getType();
							final InfoJsonBean<FlighterBean> info = gson.fromJson(response, p_type);
							// Views are filled only when the code is "1000" and data is present.
							// Code "3436" is handled below, and every other code is ignored.
							if(info.getResult().getResultCode().equals("1000") && info.getData() != null){
								if(info.getData().getIsFanInfo().equals("1")){
									bn_followed.setText("已关注");
								}else{
									bn_followed.setText("加关注");
								}
								// The tag is copied straight from isFanInfo. Any value other than
								// "1" shows the follow label and makes the next click post to the
								// follow endpoint.
								bn_followed.setTag(info.getData().getIsFanInfo());
								if(info.getData().getProductPhotoList()!=null&&info.getData().getProductPhotoList().size()>0){
									// Only the first product photo is used. With width 1080 the
									// URL ends in width=1080&height=648.
									Picasso.with(CenterAssistantActivity.this).load(info.getData().getProductPhotoList().get(0).getPath()+"?handletype=12&width="+width+"&height="+(int)(width*0.6)).into(iv_cover);
								}
								if (info.getData().getHeadImage() != null) {
									// The size comes from iv_personal's measured dimensions at the
									// moment the response is handled.
									Picasso.with(CenterAssistantActivity.this)
											.load(info.getData()
													.getHeadImage()
													.getPath() + "?handletype=11&width=" + iv_personal.getMeasuredWidth() + "&height="
													+ iv_personal.getMeasuredHeight())
											.into(iv_personal);
								}
								// Each counter is set only when its value is non-null; otherwise
								// the layout's text stays.
								if(info.getData().getFanNum()!=null){
									tv_info_a.setText(String.valueOf(info.getData()
												.getFanNum()));
								}
								if(info.getData().getZanNum()!=null){
									tv_info_b.setText(String.valueOf(info.getData().getZanNum()));
								}
								if(info.getData().getRank()!=null){
									tv_info_c.setText(String.valueOf(info.getData().getRank()));
								}
								if(info.getData().getBrowNum()!=null){
									tv_info_d.setText(String.valueOf(info.getData().getBrowNum()));
								}

								if (info.getData() != null) {
									tv_personal.setText(info.getData().getUserName());
									// Kept for the message button, which forwards it as "pname".
									p_name = info.getData().getUserName();
									if (info.getData().getSex() != null) {
										// "2" selects the female icon and label, any other
										// non-null value the male ones, and a null sex leaves both
										// untouched.
										if (info.getData().getSex().equals("2")) {
											Drawable drawable_famale = CenterAssistantActivity.this
													.getResources()
													.getDrawable(R.mipmap.img_famale);
											// setCompoundDrawables draws using the drawable's
											// existing bounds, so bounds must be set from its
											// minimum size or the icon will not appear.
											drawable_famale.setBounds(0, 0,
													drawable_famale
															.getMinimumWidth(),
													drawable_famale
															.getMinimumHeight());
											tv_personal.setCompoundDrawables(
													null, null, drawable_famale, null);
											tv_info_gender.setText("女");
										} else {
											Drawable drawable_male = CenterAssistantActivity.this
													.getResources().getDrawable(
															R.mipmap.img_male);
											drawable_male.setBounds(0, 0,
													drawable_male
															.getMinimumWidth(),
													drawable_male
															.getMinimumHeight());
											tv_personal.setCompoundDrawables(
													null, null, drawable_male, null);
											tv_info_gender.setText("男");
										}
									}

									if (info.getData().getSignature() != null) {
										tv_info_signature.setText(info.getData().getSignature().toString());
									}
									if (info.getData().getUserName() != null) {
										tv_info_nickname.setText(info.getData().getUserName());
									}
									if (info.getData().getBirthday() != null) {
										// Only the text before the first space is shown; for
										// example, "1990-01-01 00:00:00" becomes "1990-01-01".
										tv_info_birthday.setText(info.getData()
												.getBirthday().split(" ")[0]);
									}
									// Unlike the fields above, horoscope and hometown are set
									// without a null check.
									tv_info_constellation.setText(info.getData().getHoroscope());
									tv_info_hometown.setText(info.getData().getHometown());
									if(info.getData().getCardProductPhoto()!=null){
										// The nested checks fill the thumbnails in order, up to
										// four, and ignore any further photos. With a size of 2,
										// only a and b load; with width 1080 each is requested at
										// 216 by 216.
										int size = info.getData().getCardProductPhoto().size();
										if(size>0){
											Picasso.with(CenterAssistantActivity.this).load(info.getData().getCardProductPhoto().get(0).getPath()+"?handletype=11&width="+width/5+"&height="+width/5).into(iv_news_a);
											if(size>1){
												Picasso.with(CenterAssistantActivity.this).load(info.getData().getCardProductPhoto().get(1).getPath()+"?handletype=11&width="+width/5+"&height="+width/5).into(iv_news_b);
												if(size>2){
													Picasso.with(CenterAssistantActivity.this).load(info.getData().getCardProductPhoto().get(2).getPath()+"?handletype=11&width="+width/5+"&height="+width/5).into(iv_news_c);
													if(size>3){
														Picasso.with(CenterAssistantActivity.this).load(info.getData().getCardProductPhoto().get(3).getPath()+"?handletype=11&width="+width/5+"&height="+width/5).into(iv_news_d);
													}
												}
											}
										}
									}
								}
							}else if(info.getResult().getResultCode().equals("3436")){
								// On this code the screen calls Utils.isCheckOut and then closes
								// itself.
								Utils.isCheckOut(CenterAssistantActivity.this);
								finish();
							}
						}
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as the return button. The method returns
		// false for every key, including back.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}
		return false;
	}
}
