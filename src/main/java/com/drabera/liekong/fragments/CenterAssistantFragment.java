/*
 * Shows the current user's profile: cover image, avatar, four counters, up to four post thumbnails
 * and personal details. onCreateView inflates the layout; onActivityCreated reads the screen
 * width, wires views and clicks in initView, then posts a request in initData whose callback fills
 * them. The fragment casts its host to MainActivity. onAttach gives that activity a Handler that
 * swaps in a new cover when sent a message with what 0. img_id and img_url come from the response
 * and are handed to the settings screen.
 */
package com.drabera.liekong.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.CenterSettingActivity;
import com.drabera.liekong.MainActivity;
import com.drabera.liekong.MyCenterActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.SquareNewsPersonalActivity;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterAssistantFragment extends Fragment {
	/**
	 * Root layout from onCreateView; initView looks up every child view through it.
	 */
	View view;
	//视图
	ImageView iv_setting;//设置
	ImageView iv_cover;//封面
	RoundImageView iv_personal;//个人图
	TextView tv_personal;//个人名称
	
	TextView tv_info_a;//粉丝
	TextView tv_info_b;//点赞数
	TextView tv_info_c;//排名
	TextView tv_info_d;//人气
	
	TableRow tr_news;//投稿行
	RoundImageView iv_news_a;//投稿1
	RoundImageView iv_news_b;//投稿2
	RoundImageView iv_news_c;//投稿3
	RoundImageView iv_news_d;//投稿4
	
	TextView tv_info_signature;//签名
	TextView tv_info_nickname;//昵称
	TextView tv_info_birthday;//生日
	TextView tv_info_gender; //性别
	TextView tv_info_constellation;//星座
	TextView tv_info_hometown;//家乡
	
	
	

	
	
	Context mContext;
	//公共部分
	String url=UrlServerConfig.FLIGHTERCENTER;
	
	/**
	 * Both stay empty until a successful response has a head image; the settings button passes
	 * whatever they hold at click time.
	 */
	String img_url="";
	String img_id="";

	/**
	 * Screen width in pixels, used for the cover size and every image size requested.
	 */
	int width;
	Gson gson;
	/**
	 * Built in initData and read again when the post row is clicked, for its "bi.mi" value.
	 */
	HashMap<String, String> params;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view= inflater.inflate(R.layout.fragment_center_assistant, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getActivity is available here, so all setup that needs a context waits until this point.
		mContext=getActivity();
		gson=new Gson();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		// initView must run first so the views exist and the cover is sized before the initData
		// callback fills them.
		initView();
		initData();
		
	}
	private void initView() {
		//设置按钮
		iv_setting=(ImageView) view.findViewById(R.id.iv_setting);
		iv_setting.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, CenterSettingActivity.class);
				it.putExtra("p_id", img_id);
				it.putExtra("p_url", img_url);
				startActivity(it);
				// The slide transition has to follow startActivity so that it applies to the new
				// screen.
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		iv_cover=(ImageView) view.findViewById(R.id.iv_cover);		
		ViewGroup.LayoutParams layoutParams=iv_cover.getLayoutParams();
		layoutParams.width=width;
		// The cover is 0.6 of the screen width tall, e.g. 1080 gives 648, which matches the size
		// requested from the server for the cover image.
		layoutParams.height=(int)(width*0.6);
		iv_cover.setLayoutParams(layoutParams);
		iv_cover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Launches Crop's image picker with the host activity, so the result comes back to
				// MainActivity rather than to this fragment.
				Crop.pickImage((MainActivity)mContext);
				
			}
		});
		iv_cover.setFocusable(true);
		iv_cover.requestFocus();
		iv_cover.setFocusableInTouchMode(true);
		

		iv_personal=(RoundImageView) view.findViewById(R.id.iv_personal);
		//本人主页
		iv_personal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MyCenterActivity.class));
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		tv_personal=(TextView) view.findViewById(R.id.tv_personal);
		
		
		tv_info_a=(TextView) view.findViewById(R.id.tv_info_a);
		tv_info_b=(TextView) view.findViewById(R.id.tv_info_b);
		tv_info_c=(TextView) view.findViewById(R.id.tv_info_c);
		tv_info_d=(TextView) view.findViewById(R.id.tv_info_d);
		
		tr_news=(TableRow) view.findViewById(R.id.tr_news);
		//投稿详情
		tr_news.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it=new Intent(mContext, SquareNewsPersonalActivity.class);
				// Sends the "bi.mi" value from params as partnerId, so this works only after
				// initData has built params.
				it.putExtra("partnerId", params.get("bi.mi"));
				startActivity(it);
				getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
				
			}
		});
		
				
		iv_news_a=(RoundImageView) view.findViewById(R.id.iv_news_a);
		iv_news_b=(RoundImageView) view.findViewById(R.id.iv_news_b);
		iv_news_c=(RoundImageView) view.findViewById(R.id.iv_news_c);
		iv_news_d=(RoundImageView) view.findViewById(R.id.iv_news_d);
		
		
		
		tv_info_signature=(TextView) view.findViewById(R.id.tv_info_signature);//签名
		tv_info_nickname=(TextView) view.findViewById(R.id.tv_info_nickname);//昵称
		tv_info_birthday=(TextView) view.findViewById(R.id.tv_info_birthday);//生日
		tv_info_gender=(TextView) view.findViewById(R.id.tv_info_gender); //性别
		tv_info_constellation=(TextView) view.findViewById(R.id.tv_info_constellation);//星座
		tv_info_hometown=(TextView) view.findViewById(R.id.tv_info_hometown);//家乡

		
	}

	private void initData() {
		params =  Utils.postCommentParams(mContext);			
		// Copies the value stored under "bi.mi" into "partnerId" before the request is posted.
		params.put("partnerId", params.get("bi.mi"));
		//响应数据			
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {//服务器返回数据response
			
			@Override
			public void onError(Request request, Exception e) {
			}
			@Override
			public void onResponse(String response) {		
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
				}else {
					// The anonymous TypeToken subclass captures the full generic type, so Gson
					// builds an InfoJsonBean holding a FlighterBean.
					Type p_type = new TypeToken<InfoJsonBean<FlighterBean>>(){}.getType();
					InfoJsonBean<FlighterBean> info= gson.fromJson(response, p_type);		
					// "1000" fills the views, "3436" calls Utils.isCheckOut, and any other code
					// toasts the server's viewMessage.
					if (info.getResult().getResultCode().equals("1000")) {// 判断发送是否成功
						iv_setting.setVisibility(View.VISIBLE);
						
						// Only the first photo is used: its id, or "" when null, goes to
						// MainActivity.setPid, and its path loads the cover at full width by 0.6
						// width.
						if (info.getData().getProductPhotoList() != null && info.getData().getProductPhotoList().size() > 0) {
							((MainActivity)mContext).setPid(info.getData().getProductPhotoList()
									.get(0).getId()==null?"":info.getData().getProductPhotoList().get(0).getId());
							Picasso.with(mContext)
							.load(info.getData().getProductPhotoList()
									.get(0).getPath()+"?handletype=12&width="+width+"&height="+(int)(width*0.6)).into(iv_cover);
						}
						if (info.getData().getHeadImage() != null ) {
							img_id=info.getData().getHeadImage().getId()==null?"":info.getData().getHeadImage().getId();
							// Uses the avatar view's measured size, which is 0 if the view has not
							// been laid out yet when the response arrives.
							img_url=info.getData().getHeadImage().getPath()+"?handletype=11&width="+iv_personal.getMeasuredWidth()+"&height="+iv_personal.getMeasuredHeight();
							Picasso.with(mContext)
								.load(img_url)
								.into(iv_personal);
						}

						// Each counter is set only when its value is non-null; otherwise the
						// layout's own text stays.
						if (info.getData().getFanNum()!=null) {
							tv_info_a.setText(info.getData().getFanNum().toString());	
						}
						if (info.getData().getZanNum()!=null) {
							tv_info_b.setText(info.getData().getZanNum().toString());	
						}
						if (info.getData().getRank() != null) {
							tv_info_c.setText(info.getData().getRank().toString());	
						}
						if (info.getData().getBrowNum() != null) {
							tv_info_d.setText(info.getData().getBrowNum().toString());	
						}
						
						if (info.getData() != null) {
							//基本信息
							if (info.getData().getUserName() != null) {
								tv_personal.setText(info.getData().getUserName().toString());
							}
							if (info.getData().getSex() != null) {
								// "2" gets the female icon and 女; any other non-null value gets
								// the male icon and 男. The icon is bounded and drawn to the right
								// of the name.
								if (info.getData().getSex().toString().equals("2")) {//女
									Drawable drawable_famale= mContext.getResources().getDrawable(R.mipmap.img_famale);
									drawable_famale.setBounds(0, 0, drawable_famale.getMinimumWidth(), drawable_famale.getMinimumHeight());
									tv_personal.setCompoundDrawables(null, null, drawable_famale, null);	
									tv_info_gender.setText("女");
								}else {
									Drawable drawable_male= mContext.getResources().getDrawable(R.mipmap.img_male);
									drawable_male.setBounds(0, 0, drawable_male.getMinimumWidth(), drawable_male.getMinimumHeight());
									tv_personal.setCompoundDrawables(null, null, drawable_male, null);	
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
								// Keeps only the text before the first space.
								tv_info_birthday.setText(info.getData().getBirthday().split(" ")[0]);
							}
						
							if (info.getData().getHoroscope() != null) {
								tv_info_constellation.setText(info.getData().getHoroscope().toString());
							}
													
	
							if (info.getData().getHometown() != null) {
								tv_info_hometown.setText(info.getData().getHometown().toString());
							}
							

							if (info.getData().getCardProductPhoto() != null) {
								// The nested checks fill iv_news_a through iv_news_d in order,
								// e.g. a size of 2 fills a and b only. Items past the fourth are
								// ignored, and each is requested as a width/5 square, 216 px on a
								// 1080 screen.
								int size=info.getData().getCardProductPhoto().size();
								if (size>0) {
									Picasso.with(mContext)
									.load(info.getData().getCardProductPhoto().get(0).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
									.into(iv_news_a);
									if (size>1) {
										Picasso.with(mContext)
										.load(info.getData().getCardProductPhoto().get(1).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
										.into(iv_news_b);
										if (size>2) {
											Picasso.with(mContext)
											.load(info.getData().getCardProductPhoto().get(2).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
											.into(iv_news_c);
											if (size>3) {
												Picasso.with(mContext)
												.load(info.getData().getCardProductPhoto().get(3).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
												.into(iv_news_d);
												
											}
										}
										
									}
									
									
								}
							}
				
						
					}
						
					}else if (info.getResult().getResultCode().equals("3436")) {
						Utils.isCheckOut(mContext);
					}else {
						Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			});
		
	}
	
	/**
	 * Created on the thread that builds the fragment; what 0 carries a "pic" string that is parsed
	 * as a URI and shown as the cover, and other values are ignored.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_cover.setImageURI(Uri.parse(msg.getData().getString("pic")));
				break;
			}
		}		
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity)activity).setHandler(handler);
	}
	
}
