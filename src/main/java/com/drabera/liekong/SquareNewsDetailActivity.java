/*
 * Shows one feed post, picked by the cardId intent extra, with its comments, and lets the user
 * comment, reply, like it, follow its author, view its photos full screen and share it. onCreate
 * reads the extras and endpoint URLs, then InitViews wires the widgets and posts the detail
 * request. That response fills the list header, seeds the comment list and only then builds the
 * share content. Later comment pages come through mHandler when the last row shows, counted by
 * curPage. Every request rebuilds the shared params map, parses the reply with Gson into
 * InfoJsonBean, and passes result code 3436 to Utils.isCheckOut.
 */
package com.drabera.liekong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.SquareNewsDetailAdapter;
import com.drabera.liekong.adapters.SquareNewsPhotoAdapter;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.CommentInfo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.MyGridView;
import com.drabera.liekong.views.PinchImageView;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareNewsDetailActivity extends AppCompatActivity{
	TextView tv_return;
	TextView tv_tab;
	PullToRefreshListView lv_list_news_detail_comments;
	MyGridView gv_photos;
	EditText et_content;
	TextView iv_send;
	/**
	 * Adapter over list_news_comments; every change to that list is followed by
	 * notifyDataSetChanged on it.
	 */
	SquareNewsDetailAdapter sa_comments;
	/**
	 * Comments in display order: page 1 from the detail response, later pages appended at the end,
	 * newly sent comments inserted at index 0.
	 */
	List<CommentInfo> list_news_comments;
	RoundImageView iv_news_item_personal;
	ImageView  iv_news_item_follow;
	TextView iv_news_item_title;
	TextView iv_news_item_subtitle;
	TextView iv_news_item_content;
	TextView time_show;
	TextView support_show;
	TextView comment_show;
	TextView read_show;
	TextView place_show;
	ImageView iv_swich;
	Drawable drawable_support;
	Drawable drawable_unsupport;
	String url;
	Gson gson;
	HashMap<String, String> params;
	/**
	 * Post id from the launching intent; sent as cardId, or as cardInfoId for the like request,
	 * and used in the share target URL.
	 */
	String cardId;
	/**
	 * Author id, set only from a detail response with a non-null flighter; the follow and unfollow
	 * requests send it.
	 */
	String flighterId;
	/**
	 * Author avatar path, set from the detail response and used as the share image in
	 * setShareContent.
	 */
	String share_pic;
	private static final int REFRESH_COMPLETE =0X110;
	private static final int LOAD_COMPLETE =0X111;
	String url_comment;
	String url_comment_send;
	TextView tv_more;
	/**
	 * Screen size read in onCreate; initPicView uses it to make the photo dialog fill the display.
	 */
	int width;
	int height;
	LayoutInflater inflater;
	/**
	 * Share controller; configPlatforms registers the platforms on it, setShareContent gives it
	 * content, and onActivityResult and onDestroy forward to its config.
	 */
	final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	   // 微信apikey和apisecret
		String appId = "YOUR_WECHAT_APP_ID"; 
		String appSecret = "YOUR_WECHAT_APP_SECRET";
		String qq_appId="YOUR_QQ_APP_ID";
		String qq_appSecret="YOUR_QQ_APP_SECRET";
		   
		/**
		 * Share text. If the author has a user name it is put in front; if the post has text, that
		 * text replaces the whole value.
		 */
		String title="的首航空空动态";
		private Dialog dialog;
		private View view;
		private ViewPager viewPager;
		String support_url=UrlServerConfig.ADDDYNAMICZAN;
		/**
		 * Comment page number. The detail response counts as page 1, so the first load-more
		 * request sends curPage=2.
		 */
		int curPage=1;
		 /**
		  * Photo paths shown by mPagerAdapter, filled from the detail response in the order of the
		  * product photo list.
		  */
		 private ArrayList<String> pics = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: fields and URLs are set before InitViews, which fires the detail
		// request using cardId and url.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_square_news_detail);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  // Pixel size of the default display, kept for sizing the full-screen photo dialog.
		  width = wm.getDefaultDisplay().getWidth();
		  height = wm.getDefaultDisplay().getHeight();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		gson=new Gson();
	 // May be null if the caller left out the extra; it is put into every request as is.
	 cardId=getIntent().getStringExtra("cardId");
	 list_news_comments=new ArrayList<CommentInfo>();
	
	
		url=UrlServerConfig.QUERYDYNAMICINFO;
		url_comment=UrlServerConfig.QUERYDYNAMICINFOCOMMENTLIST;
		url_comment_send=UrlServerConfig.SENDDYNAMICCOMMENT;
		InitViews();
		MyApplication.getInstance().addActivity(this);
	}
	/**
	 * Finds and wires every widget, sets up sharing, adds the header view to the comment list,
	 * and, when online, posts the detail request. sa_comments is set at the end, after that
	 * request has been posted.
	 */
	private void InitViews() {
		tv_return=(TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SquareNewsDetailActivity.this.finish();				
			}
		});
		tv_tab=(TextView) findViewById(R.id.tv_tab);	
		tv_tab.setText(R.string.main_square_title_news_detail);	
		tv_more=(TextView) findViewById(R.id.tv_more);
		tv_more.setText("分享");
		tv_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Restricts the share panel to the four platforms configured in configPlatforms
				// before opening it.
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
				mController.openShare(SquareNewsDetailActivity.this, false);
			}
		});
		// Registers the platform handlers once, at startup, so the first tap on the share button
		// already has them.
		configPlatforms();
		
		lv_list_news_detail_comments=(PullToRefreshListView) findViewById(R.id.lv_list_news_detail_comments);
		// Pull gestures are off; new pages load only through the last-item listener below.
		lv_list_news_detail_comments.setMode(PullToRefreshBase.Mode.DISABLED);
		lv_list_news_detail_comments
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
		
		  	@Override
		  	public void onLastItemVisible() {
		  		// The 1000 ms delay posts LOAD_COMPLETE to mHandler, which fetches the next page.
		  		mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
		  		
		  	}
          });
		lv_list_news_detail_comments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	//当点击评论时获取对应对象，将其名称并入editText中
            	if(position>1){
            		// The guard and the offset of 2 treat the first two list positions as rows
            		// that are not comments. Tapping position 2 fills in a reply to comment 0, and
            		// position 5 to comment 3.
            		et_content.setText("回复 "+list_news_comments.get(position-2).getCommenterName()+":");
                // The tag carries the reply target's id; the send handler posts it as atwho.
                et_content.setTag(list_news_comments.get(position-2).getCommenterId());
                et_content.setSelection(et_content.getText().length());  
            		}
            }
        });
		lv_list_news_detail_comments
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
		
		  	@Override
		  	public void onLastItemVisible() {
		  		mHandler.sendEmptyMessageDelayed(LOAD_COMPLETE, 1000);
		  		
		  	}
          });	
		// The post detail is a list header, so it scrolls with the comments and moves each
		// comment's list position up by one.
		View headerView = inflater.inflate(R.layout.square_news_detail_header, null, false);
		ListView mListView=lv_list_news_detail_comments.getRefreshableView();
		mListView.addHeaderView(headerView);
		gv_photos=(MyGridView) headerView.findViewById(R.id.list_img);
		gv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// A new pager dialog is built on each tap, opening at the tapped photo's index in
				// pics.
				initPicView(position);
				dialog.show();
			}
		});
		et_content=(EditText) findViewById(R.id.et_content);
		// An empty tag means the comment is not a reply; it is put back after each successful
		// send.
		et_content.setTag("");
		// A positive type extra opens the screen with the comment box focused.
		if(getIntent().getIntExtra("type",0)>0){
			et_content.setFocusable(true);
			et_content.setFocusableInTouchMode(true);
			et_content.requestFocus();
		}
		iv_send=(TextView) findViewById(R.id.iv_send);
		iv_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Nothing is sent while offline, and only when the box has text; otherwise the
				// request is skipped without a message.
				if(Utils.isConnected(SquareNewsDetailActivity.this)){
				if(String.valueOf(et_content.getText())!=null&&!String.valueOf(et_content.getText()).equals(""))
				{
					params=Utils.postCommentParams(SquareNewsDetailActivity.this);
					params.put("cardId", cardId);
					params.put("commentContent",String.valueOf(et_content.getText()));
					// Sends the reply target id stored in the tag, or the empty string for a plain
					// comment.
					params.put("atwho",String.valueOf(et_content.getTag()));
					OkHttpClientManager.postAsyn(url_comment_send, params, new OkHttpClientManager.ResultCallback<String>() {

				        @Override
				        public void onError(Request request, Exception e) {
				            e.printStackTrace();
				            }
				        @Override
				        public void onResponse(String result) {


				        	if(TextUtils.isEmpty(result)){
                                Toast.makeText(SquareNewsDetailActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
                            }else {
				        	Type p_type = new TypeToken<InfoJsonBean<CommentInfo>>() {
                            }.getType();
                            InfoJsonBean<CommentInfo> info = gson.fromJson(result, p_type);
                            // On code 1000 the new comment from the response is shown at the top
                            // and the box and reply target are cleared; on any other code except
                            // 3436 a generic error toast appears.
                            if (info.getResult().getResultCode().equals("1000")) {
                            	Toast.makeText(SquareNewsDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                            	list_news_comments.add(0, info.getData());
                            	sa_comments.notifyDataSetChanged();
                            	et_content.setText("");
                            	et_content.setTag("");
                           
                            }else if(info.getResult().getResultCode().equals("3436")){

                                Utils.isCheckOut(SquareNewsDetailActivity.this);

                            } else {
                                Toast.makeText(SquareNewsDetailActivity.this, "评论出错", Toast.LENGTH_SHORT).show();
                            }
                        }

				        }

				    });
				}}
				else{
          	      Toast.makeText(SquareNewsDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
      	        }
				
			}
		});
		
		iv_news_item_personal=(RoundImageView) headerView.findViewById(R.id.iv_news_item_personal);
		iv_news_item_title=(TextView) headerView.findViewById(R.id.iv_news_item_title);
		iv_news_item_subtitle=(TextView) headerView.findViewById(R.id.iv_news_item_subtitle);
		iv_news_item_content=(TextView) headerView.findViewById(R.id.iv_news_item_content);
		time_show=(TextView) headerView.findViewById(R.id.time_show);
		support_show=(TextView) headerView.findViewById(R.id.support_show);
		comment_show=(TextView) headerView.findViewById(R.id.comment_show);
		read_show=(TextView) headerView.findViewById(R.id.read_show);
		place_show=(TextView) headerView.findViewById(R.id.place_show);
		iv_news_item_follow=(ImageView) headerView.findViewById(R.id.iv_news_item_follow);
		iv_news_item_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The tag stays null until a detail response sets it, so taps before then do
				// nothing.
				if (iv_news_item_follow.getTag() == null) return;
				// Tag "1" shows the followed image and sends the unfollow request; tag "2" sends
				// the follow request.
				if ((iv_news_item_follow.getTag()).equals("1")) {
				String url = UrlServerConfig.CANCELFOLLOWFLIGHTER;
				params = Utils.postCommentParams(SquareNewsDetailActivity.this);
				params.put("flighterId", flighterId);
				OkHttpClientManager.postAsyn(url, params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
							}

							@Override
							public void onResponse(String result) {
								if (TextUtils.isEmpty(result)) {
									Toast.makeText(SquareNewsDetailActivity.this,
											"服务器失联，请稍候", Toast.LENGTH_SHORT)
											.show();
								} else {
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();
									InfoJsonBean<String> info = gson.fromJson(
											result, p_type);
									if (info.getResult().getResultCode()
											.equals("1000")) {
										if (info.getData().equals("true")) {
										}

										// After the unfollow request succeeds, the image and tag
										// switch to the not-followed state so the next tap follows
										// again.
										iv_news_item_follow.setTag("2");
										iv_news_item_follow.setImageResource(R.mipmap.img_follow);
									} else if (info.getResult().getResultCode()
											.equals("3436")) {
										Utils.isCheckOut(SquareNewsDetailActivity.this);
									} else {
										Toast.makeText(SquareNewsDetailActivity.this,
												info.getResult()
														.getViewMessage(),
												Toast.LENGTH_SHORT).show();
									}
								}

							}

						});
			}else{
				String url = UrlServerConfig.CAREFLIGHTER;
				params = Utils.postCommentParams(SquareNewsDetailActivity.this);
				params.put("flighterId", flighterId);
				OkHttpClientManager.postAsyn(url, params,
						new OkHttpClientManager.ResultCallback<String>() {
							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
							}

							@Override
							public void onResponse(String result) {
								if (TextUtils.isEmpty(result)) {
									Toast.makeText(SquareNewsDetailActivity.this,
											"服务器失联，请稍候", Toast.LENGTH_SHORT)
											.show();
								} else {
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();
									InfoJsonBean<String> info = gson.fromJson(
											result, p_type);
									if (info.getResult().getResultCode()
											.equals("1000")) {
										if (info.getData().equals("true")) {
										}
										// After the follow request succeeds, this mirrors the
										// unfollow branch: followed image with tag "1".
										iv_news_item_follow.setImageResource(R.mipmap.img_followed);
										iv_news_item_follow.setTag("1");
									} else if (info.getResult().getResultCode()
											.equals("3436")) {
										Utils.isCheckOut(SquareNewsDetailActivity.this);
									} else {
										Toast.makeText(SquareNewsDetailActivity.this,
												info.getResult()
														.getViewMessage(),
												Toast.LENGTH_SHORT).show();

									}
								}

							}

						});
			}
				
			}
		});
		// Like icons get their bounds once here, because setCompoundDrawables draws nothing for a
		// drawable without bounds.
		drawable_support= getResources().getDrawable(R.mipmap.img_support_on);
			drawable_support.setBounds(0, 0, drawable_support.getMinimumWidth(), drawable_support.getMinimumHeight());
		drawable_unsupport= getResources().getDrawable(R.mipmap.img_support_off);
			drawable_unsupport.setBounds(0, 0, drawable_unsupport.getMinimumWidth(), drawable_unsupport.getMinimumHeight());
		
	 
		iv_swich=(ImageView) headerView.findViewById(R.id.iv_swich);
		// Hidden on this screen; nothing later makes it visible.
		iv_swich.setVisibility(View.GONE);
		// The detail request is the only source of header content, follow state and the first page
		// of comments; when offline only a toast is shown.
		if(Utils.isConnected(SquareNewsDetailActivity.this)){
		params=Utils.postCommentParams(SquareNewsDetailActivity.this);
		params.put("cardId", cardId);
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

	        @Override
	        public void onError(Request request, Exception e) {
	            e.printStackTrace();
	            }
	        @Override
	        public void onResponse(String result) {


	        	if(TextUtils.isEmpty(result)){
                    Toast.makeText(SquareNewsDetailActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
                }else {
                Type p_type = new TypeToken<InfoJsonBean<CardInfo>>() {
                }.getType();
                InfoJsonBean<CardInfo> info = gson.fromJson(result, p_type);
                if (info.getResult().getResultCode().equals("1000")) {
                	// Author, photos, text and time are filled only when the response includes a
                	// flighter; counts, place and comments are handled after this block.
                	if(info.getData().getFlighter()!=null){
                    flighterId=info.getData().getFlighterId();
                	// The grid adapter gets the raw photo list, while pics gets only the paths for
                	// the full-screen pager.
                	SquareNewsPhotoAdapter sa_grid=new SquareNewsPhotoAdapter(SquareNewsDetailActivity.this,info.getData().getProductPhotoList());
                	gv_photos.setAdapter(sa_grid);
					if (info.getData().getProductPhotoList()!=null&&info.getData().getProductPhotoList().size()>0){
						int list_size=info.getData().getProductPhotoList().size();
						// Each photo path is appended in order, so grid position i opens pager
						// page i.
						for(int i=0;i<list_size;i++){
							pics.add(i,info.getData().getProductPhotoList().get(i).getPath());
						}
					}
					if(info.getData().getFlighter().getHeaderimagepath()!=null)
                	{Picasso.with(SquareNewsDetailActivity.this).
                	load(info.getData().getFlighter().getHeaderimagepath()+"?handletype=11&width="+iv_news_item_personal.getMeasuredWidth()+"&height="+iv_news_item_personal.getMeasuredHeight()).
                	into(iv_news_item_personal);
					share_pic=info.getData().getFlighter().getHeaderimagepath();
                	}
                	if(info.getData().getFlighter().getUserName()!=null)
                	{iv_news_item_title.setText(info.getData().getFlighter().getUserName().toString());
                	// Adds the user name in front of the default share text, for example "Alice" +
                	// title.
                	title=info.getData().getFlighter().getUserName().toString()+title;
                	
                	if(info.getData().getFlighter().getSex()!=null)
                	{if(info.getData().getFlighter().getSex().equals("2")){
                		Drawable drawable_famale= getResources().getDrawable(R.mipmap.img_famale);
        				drawable_famale.setBounds(0, 0, drawable_famale.getMinimumWidth(), drawable_famale.getMinimumHeight());
                		iv_news_item_title.setCompoundDrawables(null, null, drawable_famale, null);
                	}
                	else{
                		Drawable drawable_male= getResources().getDrawable(R.mipmap.img_male);
        				drawable_male.setBounds(0, 0, drawable_male.getMinimumWidth(), drawable_male.getMinimumHeight());
                		iv_news_item_title.setCompoundDrawables(null, null, drawable_male, null);
                	}
                	}
                	
                }
                	// Subtitle shows "post | base" when both are present, otherwise whichever one
                	// is non-empty; if both are empty it is left unchanged.
                	if(!TextUtils.isEmpty(info.getData().getFlighter().getPost())&&!TextUtils.isEmpty(info.getData().getFlighter().getAirportBase()))
                		{iv_news_item_subtitle.setText(info.getData().getFlighter().getPost()+" | "+info.getData().getFlighter().getAirportBase());
                	}
                	else if(!TextUtils.isEmpty(info.getData().getFlighter().getPost()))
                		{
                	iv_news_item_subtitle.setText(info.getData().getFlighter().getPost());
                		}else if(!TextUtils.isEmpty(info.getData().getFlighter().getAirportBase()))
                		{
                			iv_news_item_subtitle.setText(info.getData().getFlighter().getAirportBase());
                			}
                	if(!TextUtils.isEmpty(info.getData().getCardContent())){
                	iv_news_item_content.setVisibility(View.VISIBLE);
                	iv_news_item_content.setText(info.getData().getCardContent());
                	// Non-empty post text becomes the share text, replacing the name-based title
                	// built above.
                	title=info.getData().getCardContent();
                	}else{iv_news_item_content.setVisibility(View.GONE);iv_news_item_content.setText("");}
                	time_show.setText(info.getData().getCreateStr());
                	
                	}
                	// Counts are set only when non-null, so a missing count keeps the layout's
                	// default text.
                	if(info.getData()!=null)
                	{if(info.getData().getZanNum()!=null)
                		support_show.setText(info.getData().getZanNum().toString());
                	if(info.getData().getCommentNum()!=null)
                		comment_show.setText(info.getData().getCommentNum().toString());
                	if(info.getData().getReadNum()!=null)
                		read_show.setText("阅读 "+info.getData().getReadNum().toString());
                	// An iszan value of "1" shows the liked icon and disables clicks; any other
                	// value shows the unliked icon and attaches the like handler.
                	if(info.getData().getIszan()!=null&&info.getData().getIszan().equals("1")){
                		support_show.setCompoundDrawables(drawable_support, null, null, null);
                		support_show.setClickable(false);
                			}
                 else{
                	support_show.setCompoundDrawables(drawable_unsupport, null, null, null);
                	support_show.setClickable(true);
                 // The like handler posts cardInfoId to support_url and only changes the UI when
                 // the data returned is the string "true".
                 support_show.setOnClickListener(new View.OnClickListener() {
						       
						@Override
						public void onClick(View view) {
													
									params=Utils.postCommentParams(SquareNewsDetailActivity.this);
									params.put("cardInfoId", cardId);
									OkHttpClientManager.postAsyn(support_url, params, new OkHttpClientManager.ResultCallback<String>() {

								        @Override
								        public void onError(Request request, Exception e) {
								            e.printStackTrace();
								            }
								        @Override
								        public void onResponse(String result) {
								        	if(TextUtils.isEmpty(result)){
			                                    Toast.makeText(SquareNewsDetailActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
			                                    }else {
										        Type p_type = new TypeToken<InfoJsonBean<String>>() {
										        }.getType();
										        InfoJsonBean<String> info = gson.fromJson(result, p_type);
										        if (info.getResult().getResultCode().equals("1000")) {
										            if(info.getData().equals("true")){
										            support_show.setCompoundDrawables(drawable_support, null, null, null);
										            support_show.setClickable(false);
										            // Adds one to the shown count: "5" becomes "6". The
										            // count is parsed from the TextView's own text.
										            support_show.setText(""+(Integer.parseInt((support_show.getText().toString()))+1));
										            
										        }
										        }else if(info.getResult().getResultCode().equals("3436")){

										            Utils.isCheckOut(SquareNewsDetailActivity.this);

										        }else {
										            Toast.makeText(SquareNewsDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
										        }
								            }
								        }

								    });
					            
									
									}
								
										});
								}
                	
                	// A null or blank place name shows the fixed fallback text.
                	if(info.getData().getPlaceName()!=null&&!info.getData().getPlaceName().trim().equals(""))
                	{place_show.setText(info.getData().getPlaceName());}
                	else{
                	place_show.setText("未知");	
                	}
                	
                	// Sets the follow tag that the follow button's click handler depends on: "1"
                	// when isFanInfo is "1", otherwise "2".
                	if(info.getData().getFlighter()!=null)
                	{if(info.getData().getFlighter().getIsFanInfo()!=null&&
					info.getData().getFlighter().getIsFanInfo().equals("1")){
                		iv_news_item_follow.setImageResource(R.mipmap.img_followed);
    					iv_news_item_follow.setTag("1");
                	}
                else{
                	iv_news_item_follow.setImageResource(R.mipmap.img_follow);
					iv_news_item_follow.setTag("2");	
                }
                }
                }
                // Appends the first comment page, so sa_comments must be set by the time this
                // runs.
                list_news_comments.addAll(info.getData().getCommentInfoList());
                sa_comments.notifyDataSetChanged();
                // Share content is built only after share_pic and title have been set from the detail
                // response.
                setShareContent();
				}
                else if(info.getResult().getResultCode().equals("3436")){
   	        	       Utils.isCheckOut(SquareNewsDetailActivity.this);
   	        	       
   	        	      }
                }

	        }

	    });}else{
	      	      Toast.makeText(SquareNewsDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
	  	        }
		
		// Binds the adapter to the same list object that the callbacks add to, so
		// notifyDataSetChanged shows their changes.
		sa_comments=new SquareNewsDetailAdapter(this, list_news_comments);
		lv_list_news_detail_comments.setAdapter(sa_comments);
	}
	/**
	 * Builds a fresh dialog holding a ViewPager over pics, opened at index, and sizes its window
	 * to the screen size read in onCreate. Callers show it afterwards.
	 */
	public void initPicView(int index) {
		view = inflater.inflate(R.layout.dialog_pic_show, null, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		viewPager.setAdapter(mPagerAdapter);
		viewPager.setCurrentItem(index);
		// The new dialog replaces the field that the pager items dismiss on tap.
		dialog = new DialogVote(this, R.style.MyDialog, view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = height;
		lp.width=width;
		dialogWindow.setAttributes(lp);
	}
	/**
	 * Registers WeChat, WeChat Moments, QQ and QZone with the share SDK; the two WeChat handlers
	 * use the same id pair, and the Moments one is switched to circle mode.
	 */
	private void configPlatforms() {
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qq_appId, qq_appSecret);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qq_appId, qq_appSecret);
		qZoneSsoHandler.addToSocialSDK();		
		
		
	}
	/**
	 * Sets share text, image and target URL for each of the four platforms from title, share_pic
	 * and cardId, so it must run after the detail response has set them.
	 */
	private void setShareContent() {
		// A single image object built from share_pic is reused by all four platforms.
		UMImage urlImage = new UMImage(this,share_pic);
		WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(title);
        // Every platform links to the same page, the share URL with cardId as a query parameter.
        weixinContent.setTargetUrl(UrlServerConfig.SHAREDYNAMICINFO+"?cardId="+cardId);
        weixinContent.setShareMedia(urlImage);
        mController.setShareMedia(weixinContent);
 
        //设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(title);
        circleMedia.setShareContent(title);
        circleMedia.setShareMedia(urlImage);
        circleMedia.setTargetUrl(UrlServerConfig.SHAREDYNAMICINFO+"?cardId="+cardId);
        mController.setShareMedia(circleMedia);
        
      //QQ分享的内容
        QQShareContent qqMedia = new QQShareContent();
        qqMedia.setTitle(title);
        qqMedia.setShareContent(title);
        qqMedia.setShareMedia(urlImage);
        qqMedia.setTargetUrl(UrlServerConfig.SHAREDYNAMICINFO+"?cardId="+cardId);
            
        mController.setShareMedia(qqMedia);
        
        
      //分享到QZone
        QZoneShareContent qzoneMedia = new QZoneShareContent();
        qzoneMedia.setTitle(title);
        qzoneMedia.setShareContent(title);
        qzoneMedia.setShareMedia(urlImage);
        qzoneMedia.setTargetUrl(UrlServerConfig.SHAREDYNAMICINFO+"?cardId="+cardId);
        mController.setShareMedia(qzoneMedia);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns login results from the share platforms to the SDK handler registered for this
		// request code; other request codes get no handler and are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears listeners held by the share SDK config when the screen closes.
		mController.getConfig().cleanListeners();
	}
	/**
	 * Loads the next page of comments on LOAD_COMPLETE and appends it to the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// When offline, the pull-to-refresh state is reset so the list does not stay stuck
			// loading.
			if(Utils.isConnected(SquareNewsDetailActivity.this)){
				params = Utils.postCommentParams(SquareNewsDetailActivity.this);
				params.put("cardId", cardId);
				switch (msg.what) {
				case LOAD_COMPLETE: {
					// The page number goes up before the request, whatever the outcome, so a
					// failed page is not asked for again.
					curPage = curPage + 1;
					params.put("curPage", curPage + "");
					OkHttpClientManager.postAsyn(url_comment, params,
							new OkHttpClientManager.ResultCallback<String>() {

								@Override
								public void onError(Request request,
										Exception e) {
									e.printStackTrace();
								}

								@Override
								public void onResponse(String result) {
									if (TextUtils.isEmpty(result)) {
										Toast.makeText(SquareNewsDetailActivity.this,
												"服务器失联，请稍候", Toast.LENGTH_SHORT)
												.show();
									} else {
										Type p_type = new TypeToken<InfoJsonBean<PaginationSupport<CommentInfo>>>() {
										}.getType();
										InfoJsonBean<PaginationSupport<CommentInfo>> info = gson
												.fromJson(result, p_type);
										if (info.getResult().getResultCode()
												.equals("1000")) {
											list_news_comments.addAll(info
													.getData().getItems());
											sa_comments.notifyDataSetChanged();
										} else if (info.getResult()
												.getResultCode().equals("3436")) {

											Utils.isCheckOut(SquareNewsDetailActivity.this);
											// Code 3436 returns before onRefreshComplete; every
											// other code appends or shows a toast, then resets the
											// list.
											return;

										} else {

											Toast.makeText(SquareNewsDetailActivity.this,
													info.getResult()
															.getViewMessage(),
													Toast.LENGTH_SHORT).show();
										}
										lv_list_news_detail_comments.onRefreshComplete();
									}

								}
							});

					break;

				}
				default:
					break;
				}
			}else{
				      Toast.makeText(SquareNewsDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
					  lv_list_news_detail_comments.onRefreshComplete();
			}
		}
	};
	/**
	 * Pager over pics; each page is a zoomable image that closes the dialog when tapped.
	 */
	PagerAdapter mPagerAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			// The page count follows pics, so an empty photo list gives an empty pager.
			return pics.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Each page inflates a new item view and loads pics[position] into it with Picasso.
			View v = inflater.inflate(R.layout.dialog_pic_show_item, null, false);
			PinchImageView piv = (PinchImageView) v.findViewById(R.id.photo_item);
			Picasso.with(SquareNewsDetailActivity.this).load(pics.get(position)).into(piv);
			((ViewPager) container).addView(v);
			piv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			return v;
		}

		// Removes the page view that instantiateItem returned, since that view is the key object.
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as its key.
			return view == object;
		}
	};
}
