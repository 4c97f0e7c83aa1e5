/*
 * Shows one applicant's enrollment profile, loaded from the server, with a tap-to-enlarge photo
 * pager and a share button for WeChat, WeChat Moments, QQ and QZone. onCreate reads the intent
 * extras "id", "partnerId", "type" and "isAc", wires the return, edit and share controls,
 * registers the share platforms, binds the views and then posts getData if the device is online.
 * The response callback fills the views, collects the life photos into pics for the pager dialog,
 * and stores the sign-check flags and share strings. It then calls setShareContent so the share
 * payloads carry the applicant's vote code and event name. initView must run before getData
 * because the callback writes into the views that initView looks up.
 */
package com.drabera.liekong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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

public class ApplySuccessInfoActivity extends AppCompatActivity{

	/**
	 * View references are assigned in initView and filled by the getData response callback.
	 */
	ImageView iv_apply_personal_cover;
	TextView tv_apply_personal;
	TextView tv_apply_no;
	TextView tv_apply_ticket;
	TextView tv_apply_order;
	TextView tv_apply_support;
	RoundImageView iv_apply_personal;
	RoundImageView iv_apply_personal_a,iv_apply_personal_b,iv_apply_personal_c;
	TextView tv_success_info;
	TextView tv_apply_info_constellation;
	TextView tv_apply_info_address;
	TextView tv_apply_info_declaration;
	Button bn_commit;
	
	TextView tv_more;

	String url_init;
	
	SharedPreferences prefs;
	/**
	 * Replaced in onCreate by the map from Utils.postCommentParams, so this empty map is
	 * discarded; getData then adds the enroll and partner ids to the replacement.
	 */
	HashMap<String,String> params = new HashMap<>();
	/**
	 * Screen size read once in onCreate; it sizes the cover image, the life-photo thumbnails and
	 * the full-screen picture dialog.
	 */
	int width,height;
	
	Gson gson;
	private ViewPager viewPager;
	private Dialog dialog;
	/**
	 * Remote paths of the life photos in thumbnail order; the pager adapter reads it and each
	 * thumbnail's click handler stores its index into it.
	 */
	private ArrayList<String> pics=new ArrayList<>();
	LayoutInflater inflater;
	private View view;
	
	TextView tv_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_success_info);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// These Display getters return pixel dimensions. For example, a width of 1080 gives a
		// 648-pixel-tall cover and 360-pixel thumbnails.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		prefs = PreferenceManager.getDefaultSharedPreferences(ApplySuccessInfoActivity.this);
		gson = new  Gson();
		// The returned map holds the "bi.mi" entry that the partnerId extra is compared against
		// below to decide whether the edit link shows.
		params = Utils.postCommentParams(this);
		url_init = UrlServerConfig.QUERYVOTERSINFOONLY;
		inflater = getLayoutInflater();
		
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With type "now", going back also starts ApplyStationsActivity before this screen
				// finishes. A null or empty type just finishes. The back key in onKeyDown repeats
				// this logic.
				if(!TextUtils.isEmpty(getIntent().getStringExtra("type"))&&getIntent().getStringExtra("type").equals("now")){
					Intent it = new Intent(ApplySuccessInfoActivity.this,ApplyStationsActivity.class);
					startActivity(it);
				}
				
				finish();
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
		
		tv_more = (TextView) findViewById(R.id.tv_more);
		if(getIntent().getStringExtra("partnerId").equals(params.get("bi.mi"))){
			if((getIntent().getStringExtra("type")==null) || (getIntent().getStringExtra("type").equals("now"))){
				tv_more.setVisibility(View.VISIBLE);
				tv_more.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(ApplySuccessInfoActivity.this,ApplyInfoModyActivity.class);
						it.putExtra("id", getIntent().getStringExtra("id"));
						it.putExtra("partnerId", getIntent().getStringExtra("partnerId"));
						// These send the current sign-check flags, which stay "2" until a response
						// sets them. A tap before the data arrives therefore passes the defaults.
						it.putExtra("isFirst", firstSignCheck);
						it.putExtra("isSecond", secondSignCheck);
						startActivity(it);

						overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				});
			}else{
				tv_more.setVisibility(View.GONE);
			}
		}else{
			tv_more.setVisibility(View.GONE);
		}
		
		bn_commit = (Button) findViewById(R.id.bn_commit);
		bn_commit.setText(R.string.apply_share);
			// An "isAc" extra of "4" turns the share button into an unclickable grey button with
			// no listener. Any other value, or no value, enables sharing.
			if(!TextUtils.isEmpty(getIntent().getStringExtra("isAc"))&&getIntent().getStringExtra("isAc").equals("4")){
				bn_commit.setClickable(false);
				bn_commit.setBackgroundColor(Color.GRAY);
			}else{
				bn_commit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Limits the share panel to the four platforms registered in
						// configPlatforms. The content comes from setShareContent, which runs only
						// after a successful response.
						mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE);
						mController.openShare(ApplySuccessInfoActivity.this, false);
					}
				});
			}
			
		
		// Platforms are registered before the data request so the share handlers exist whenever
		// the button is pressed.
		configPlatforms();
		initView();
		if (Utils.isConnected(ApplySuccessInfoActivity.this)) {
			getData(url_init);
		} else {
			Toast.makeText(ApplySuccessInfoActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
		}
		
		MyApplication.getInstance().addActivity(ApplySuccessInfoActivity.this);
	}


	public void initView() {
		iv_apply_personal_cover = (ImageView) findViewById(R.id.iv_apply_personal_cover);
		ViewGroup.LayoutParams layoutParams = iv_apply_personal_cover.getLayoutParams();
		layoutParams.width = width;
		// The cover keeps a 5:3 landscape shape at full screen width. The getData callback
		// requests the cover image from the server at this same width and height.
		layoutParams.height = (int)(width*0.6);
		iv_apply_personal_cover.setLayoutParams(layoutParams);
		iv_apply_personal_cover.setFocusable(true);
		iv_apply_personal_cover.requestFocus();
		iv_apply_personal_cover.setFocusableInTouchMode(true);
		
		tv_apply_personal = (TextView) findViewById(R.id.tv_apply_personal);
		tv_apply_no = (TextView) findViewById(R.id.tv_apply_no);
		tv_apply_ticket = (TextView) findViewById(R.id.tv_apply_ticket);
		tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
		tv_apply_support = (TextView) findViewById(R.id.tv_apply_support);
		
		iv_apply_personal = (RoundImageView) findViewById(R.id.iv_apply_personal);
		iv_apply_personal_a = (RoundImageView) findViewById(R.id.iv_apply_personal_a);
		iv_apply_personal_b = (RoundImageView) findViewById(R.id.iv_apply_personal_b);
		iv_apply_personal_c = (RoundImageView) findViewById(R.id.iv_apply_personal_c);
		
		tv_success_info = (TextView) findViewById(R.id.tv_success_info);
		tv_apply_info_constellation = (TextView) findViewById(R.id.tv_apply_info_constellation);
		tv_apply_info_address = (TextView) findViewById(R.id.tv_apply_info_address);
		tv_apply_info_declaration = (TextView) findViewById(R.id.tv_apply_info_declaration);
		
	}

	
		/**
		 * Builds a fresh pager dialog on every thumbnail tap, opened at the tapped photo's index
		 * in pics. The dialog's window is stretched to the screen size captured in onCreate, and
		 * the caller shows it.
		 */
		public void initPicView(int index) {
			view=inflater.inflate(R.layout.dialog_pic_show, null, false);
			viewPager= (ViewPager) view.findViewById(R.id.viewPager);
			viewPager.setAdapter(mPagerAdapter);
			viewPager.setCurrentItem(index);
			
			dialog = new DialogVote(this, R.style.MyDialog,view);
			Window dialogWindow = dialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.height=height;
			lp.width=width;
			dialogWindow.setAttributes(lp); 
						
		}

		/**
		 * Pages are inflated on demand with one Picasso load per path in pics. Each page view
		 * doubles as its own key object, which is why isViewFromObject compares identity. Tapping
		 * any page dismisses the current dialog.
		 */
		PagerAdapter mPagerAdapter=new PagerAdapter() {
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				
				return pics.size();
			}
			
			@Override
			public void destroyItem(View viewGroup, int position, Object obj) {
				((ViewPager) viewGroup).removeView((View) obj);
			}

			@Override
			public Object instantiateItem(View viewGroup, int position) {
				View v=inflater.inflate(R.layout.dialog_pic_show_item, null,false);
				Picasso.with(ApplySuccessInfoActivity.this).load(pics.get(position)).into((ImageView) v.findViewById(R.id.photo_item));
				((ViewPager) viewGroup).addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				return v;
			}
		};

	/**
	 * Posts the shared params plus this screen's enroll and partner ids, and handles three
	 * outcomes. An empty body shows a "server unreachable" toast. Result code "1000" fills the
	 * screen and builds the share content. Code "3436" goes to Utils.isCheckOut, and any other
	 * code shows the server's viewMessage. Errors are only printed.
	 */
	public void getData(final String url) {
		params.put("enrollId", getIntent().getStringExtra("id"));
		params.put("partnerId", getIntent().getStringExtra("partnerId"));
		OkHttpClientManager.postAsyn(
				url,
				params,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
					}

					@Override
					public void onResponse(String response) {
						if (TextUtils.isEmpty(response)) {
							Toast.makeText(ApplySuccessInfoActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
						} else {
							Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
							InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
							// The share content is set for every "1000" result, even when data is
							// null. In that case shareCode and shareName are still empty, and the
							// shared text reads "NO.|" followed by the fixed phrase.
							if(info.getResult().getResultCode().equals("1000")){
								if(info.getData()!=null){
									
									// Only non-null flags overwrite the "2" defaults that the edit
									// link passes on.
									if (info.getData().getFirstSignCheck()!=null){
										firstSignCheck=info.getData().getFirstSignCheck();
									}
									if (info.getData().getSecondSignCheck()!=null){
										secondSignCheck=info.getData().getSecondSignCheck();
									}
									
									if(info.getData().getImage()!=null){
									if(info.getData().getImage().getProductSHOW_IMAGE1()!=null){
										Picasso.with(ApplySuccessInfoActivity.this)
										.load(info.getData().getImage().getProductSHOW_IMAGE1().getPath()
												+"?handletype=12&width="+width+"&height="+(int)(width*0.6))
										.into(iv_apply_personal_cover);
									}
									
									if(info.getData().getImage().getProductHEAD_IMAGE3()!=null){
										Utils.readPicDegree(info.getData().getImage().getProductHEAD_IMAGE3().getPath());
										Picasso.with(ApplySuccessInfoActivity.this)
										.load(info.getData().getImage().getProductHEAD_IMAGE3().getPath()
												+"?handletype=11"+"&width="+iv_apply_personal.getMeasuredWidth()+"&height="+iv_apply_personal.getMeasuredHeight())
										.into(iv_apply_personal);
									}
	
									
									if(info.getData().getImage().getProductLIFE_IMAGE4()!=null){
										Picasso.with(ApplySuccessInfoActivity.this)
										.load(info.getData().getImage().getProductLIFE_IMAGE4().getPath()
												+"?handletype=11"+"&width="+width/3+"&height="+width/3)
										.into(iv_apply_personal_a);
										
										// Each thumbnail's pager index is the size of pics before
										// its path is appended, so indexes follow the photos that
										// are present. For example, if image 4 is missing, image 5
										// gets index 0 and image 6 gets index 1. Thumbnails
										// without an image get no click handler.
										final int pic_index_a=pics.size();
										iv_apply_personal_a.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												initPicView(pic_index_a);
												dialog.show();
											}
										});
										pics.add(pic_index_a, info.getData().getImage().getProductLIFE_IMAGE4().getPath());
										
									}
									
									if(info.getData().getImage().getProductLIFE_IMAGE5()!=null){
										Picasso.with(ApplySuccessInfoActivity.this)
										.load(info.getData().getImage().getProductLIFE_IMAGE5().getPath()
												+"?handletype=11"+"&width="+width/3+"&height="+width/3)
										.into(iv_apply_personal_b);
										
										final int pic_index_b=pics.size();
										iv_apply_personal_b.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												initPicView(pic_index_b);
												dialog.show();
											}
										});
										pics.add(pic_index_b, info.getData().getImage().getProductLIFE_IMAGE5().getPath());
									}
									
									if(info.getData().getImage().getProductLIFE_IMAGE6()!=null){
										Picasso.with(ApplySuccessInfoActivity.this)
										.load(info.getData().getImage().getProductLIFE_IMAGE6().getPath()
												+"?handletype=11"+"&width="+width/3+"&height="+width/3)
										.into(iv_apply_personal_c);
										
										final int pic_index_c=pics.size();
										iv_apply_personal_c.setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												initPicView(pic_index_c);
												dialog.show();
											}
										});
										pics.add(pic_index_c, info.getData().getImage().getProductLIFE_IMAGE6().getPath());
										
									}
									}
									
									if(info.getData().getNickname()!=null){
										tv_apply_personal.setText(String.valueOf(info.getData().getNickname()));
									}
									
									if(info.getData().getSex()!=null){
										// Only "woman" selects the female icon; any other non-null
										// value gets the male icon.
										if(info.getData().getSex().equals("woman")){
											Drawable drawable_famale= getResources().getDrawable(R.mipmap.img_famale);
											// setCompoundDrawables uses the drawable's own bounds,
											// so the bounds are set to the intrinsic minimum size
											// first; without bounds the icon would not be drawn.
											drawable_famale.setBounds( 0, 0, drawable_famale.getMinimumWidth(), drawable_famale.getMinimumHeight());
											tv_apply_personal.setCompoundDrawables(null, null, drawable_famale, null);
										}else{
											Drawable drawable_male = getResources().getDrawable(R.mipmap.img_male);       
											drawable_male.setBounds( 0, 0, drawable_male.getMinimumWidth(), drawable_male.getMinimumHeight());
											tv_apply_personal.setCompoundDrawables(null, null, drawable_male, null);
										}
									}
								
									
									if(info.getData().getVoteCode()!=null){
										tv_apply_no.setText("No."+info.getData().getVoteCode());
									}
									if(info.getData().getTiketNum()!=null){
										tv_apply_ticket.setText(String.valueOf(info.getData().getTiketNum()));
									}
									if(info.getData().getRank()!=null){
										tv_apply_order.setText(String.valueOf(info.getData().getRank()));
									}
									if(info.getData().getZanNum()!=null){
										tv_apply_support.setText(String.valueOf(info.getData().getZanNum()));
									}
									if(info.getData().getRecruitment()!=null){
										// The HTML colours the event name and vote code red. The
										// same two values are saved for the share text, so shares
										// keep empty strings when recruitment is null.
										tv_success_info.setText(Html.fromHtml("我正在参加  <font color='red'>"+info.getData().getRecruitment().getName()+"</font>  ,我是 <font color='red'>"+info.getData().getVoteCode()+"</font> 号报名者，请大家多多支持我，为我点赞，为我投票！"));
										shareCode=String.valueOf(info.getData().getVoteCode());
										shareName=String.valueOf(info.getData().getRecruitment().getName());
									}
									if(info.getData().getHoroscope()!=null){
										tv_apply_info_constellation.setText(String.valueOf(info.getData().getHoroscope()));
									}
									if(info.getData().getCityid()!=null){
										tv_apply_info_address.setText(String.valueOf(info.getData().getCityid()));
									}
									if(info.getData().getIntroduce()!=null){
										tv_apply_info_declaration.setText(String.valueOf(info.getData().getIntroduce()));
									}
								
									
								}
								setShareContent();
							}else if(info.getResult().getResultCode().equals("3436")){
								Utils.isCheckOut(ApplySuccessInfoActivity.this);
							}else{
								Toast.makeText(ApplySuccessInfoActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}
	
	String appId="YOUR_WECHAT_APP_ID";
	String appSecret="YOUR_WECHAT_APP_SECRET";
	  String qq_appId="YOUR_QQ_APP_ID";
	    String qq_appSecret="YOUR_QQ_APP_KEY";
	
	/**
	 * Vote code and event name embedded in every share text; they are filled only by a successful
	 * response that includes recruitment.
	 */
	String shareCode="",shareName="";
	/**
	 * Registers two WeChat handlers, one flagged for Moments through setToCircle, plus QQ and
	 * QZone handlers. These are the four platforms that the share button later offers.
	 */
	private void configPlatforms() {
		
	    UMWXHandler wxHandler = new UMWXHandler(this,appId,appSecret);
	    wxHandler.addToSocialSDK();
	    
	    UMWXHandler wxCircleHandler = new UMWXHandler(this,appId,appSecret);
	    wxCircleHandler.setToCircle(true);
	    wxCircleHandler.addToSocialSDK();  
	    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, qq_appId, qq_appSecret);    
	    qqSsoHandler.addToSocialSDK();    
	      
	    QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, qq_appId, qq_appSecret);    
	    qZoneSsoHandler.addToSocialSDK();
	    
	}
	
	/**
	 * Gives all four platforms the same "NO.<code>|…<name>" text, the launcher icon and a target
	 * URL whose state parameter is the enroll id from the intent. QQ and QZone get a fixed title
	 * instead of the text. Each content object is registered separately on mController for its
	 * platform.
	 */
	private void setShareContent() {
		
	    UMImage urlImage = new UMImage(this, R.mipmap.ic_launcher);
	    
		
	    WeiXinShareContent weixinContent = new WeiXinShareContent();
	    weixinContent.setShareContent("NO."+shareCode+"|我正在参加"+shareName);
	    weixinContent.setTargetUrl(UrlServerConfig.BaseUrl+"manage/voteshare/wechatOauth.htm?state="+getIntent().getStringExtra("id"));
	    weixinContent.setShareMedia(urlImage);
	    mController.setShareMedia(weixinContent);    

	    CircleShareContent circleMedia = new CircleShareContent();
	    circleMedia.setTitle("NO."+shareCode+"|我正在参加"+shareName);
	    circleMedia.setShareContent("NO."+shareCode+"|我正在参加"+shareName);
	    circleMedia.setShareMedia(urlImage);
	    circleMedia.setTargetUrl(UrlServerConfig.BaseUrl+"manage/voteshare/wechatOauth.htm?state="+getIntent().getStringExtra("id"));
	    mController.setShareMedia(circleMedia);

	    QQShareContent qqMedia = new QQShareContent();
	    qqMedia.setTitle("空空");
	    qqMedia.setShareContent("NO."+shareCode+"|我正在参加"+shareName);
	    qqMedia.setShareMedia(urlImage);
	    qqMedia.setTargetUrl(UrlServerConfig.BaseUrl+"manage/voteshare/wechatOauth.htm?state="+getIntent().getStringExtra("id"));
	    mController.setShareMedia(qqMedia);
	    

	    QZoneShareContent qzoneMedia = new QZoneShareContent();
	    qzoneMedia.setTitle("空空");
	    qzoneMedia.setShareContent("NO."+shareCode+"|我正在参加"+shareName);
	    qzoneMedia.setShareMedia(urlImage);
	    qzoneMedia.setTargetUrl(UrlServerConfig.BaseUrl+"manage/voteshare/wechatOauth.htm?state="+getIntent().getStringExtra("id"));
	    mController.setShareMedia(qzoneMedia);
	    
	}
	
	/**
	 * Created as an instance field, so it exists before onCreate runs configPlatforms. The click
	 * handler, setShareContent, onActivityResult and onDestroy all use this one service.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	    // Results from QQ or QZone authorization return here; the handler registered for that
	    // request code completes the flow. Request codes with no handler are ignored.
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clears the listeners registered with the share service when this screen is destroyed.
	    mController.getConfig().cleanListeners();
	}
	
	/**
	 * Sign-check flags default to "2" and are forwarded to the edit screen; only non-null values
	 * from the response replace them.
	 */
	String firstSignCheck="2";
	String secondSignCheck="2";

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled, mirroring the return button's "now" logic. Every key, back
		// included, ends with false, and the superclass handler is never called.
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	if(!TextUtils.isEmpty(getIntent().getStringExtra("type"))&&getIntent().getStringExtra("type").equals("now")){
				Intent it = new Intent(ApplySuccessInfoActivity.this,ApplyStationsActivity.class);
				startActivity(it);
			}
			
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
            break;
		}
	return false;
	}
}
