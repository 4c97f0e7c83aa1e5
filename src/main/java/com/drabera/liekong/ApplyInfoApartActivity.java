/*
 * Shows and edits one application entry: five photo slots, a nickname, a horoscope picked from a
 * spinner, a home and a declaration. Each time the screen starts, getData posts to the server and
 * fills the form, the shared params map and the p_ids slot ids from the stored entry. Picking a
 * photo uploads it right away, through a crop step for the first slot and straight from the
 * gallery for the other four, and the id the server returns goes into p_ids. The commit button
 * checks the required fields and calls postData to send the text fields. getData has to run first,
 * because it creates params, which onActivityResult, the uploads and postData all depend on.
 */
package com.drabera.liekong;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.OkHttpClientManager.ResultCallback;
import com.drabera.liekong.tools.PictureUtil;
import com.drabera.liekong.tools.UriUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

/**
 *应聘信息(分版)
 */
public class ApplyInfoApartActivity extends AppCompatActivity {
	//密码摘要所用的盐
	private static final String PRIVATE_KYE = "PASSWORD_SALT_PLACEHOLDER";
	/**
	 * Round views show each slot's photo; the plain ImageView with the same letter sits over it
	 * and is hidden once that slot has a photo.
	 */
	RoundImageView riv_add_pic_a,riv_add_pic_c,riv_add_pic_d,riv_add_pic_e,riv_add_pic_f;
	ImageView iv_add_pic_a,iv_add_pic_c,iv_add_pic_d,iv_add_pic_e,iv_add_pic_f;
	EditText ev_apply_info_nickname,ev_apply_info_home,ev_apply_info_declaration;
	Spinner sp_apply_info_constellation;
	String[] horoscope_name;
	SharedPreferences prefs;
	//上传地址
	String post_url = UrlServerConfig.UPLOADAPP;
	/**
	 * Screen width in pixels, read once in onCreate. Thumbnail requests ask for width/3 square
	 * (1080 gives 360x360), and the crop aspect is width by (width/10)*6.
	 */
	int width;
	/**
	 * One dialog shared by all uploads: each upload path shows it if it is not already showing,
	 * and every upload callback dismisses it, whether the upload succeeded or failed.
	 */
	ProgressDialog pd;
	Button bn_commit;
	//图片id
	String[] p_ids={"","","","","",""};
	TextView tv_return,tv_tab;
    Gson gson;

    /**
     * Stays null until getData builds it from Utils.postCommentParams plus the entry keys; uploads
     * read its "id" as productPhoto.costomId and postData adds the text fields to it.
     */
    HashMap<String, String> params;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_apart);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
	
		// Created once here and reused by every upload in this activity.
		pd = new ProgressDialog(this);
		pd.setTitle("提示");
		pd.setMessage("图片上传中,请稍候");
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		gson = new Gson();
		
		tv_return = (TextView)findViewById(R.id.tv_return);
		// Finish always runs; ApplyStationsActivity is started first only when the "type" extra is
		// non-empty and equals "now". The unbraced outer if governs only the inner if.
		tv_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(getIntent().getStringExtra("type")))
					//来源为now时先回到应聘页面
					if(getIntent().getStringExtra("type").equals("now")){
				Intent it = new Intent(ApplyInfoApartActivity.this,ApplyStationsActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);}
				finish();
				overridePendingTransition(R.anim.left_out,R.anim.left_in);
			}
		});
		tv_tab = (TextView)findViewById(R.id.tv_tab);
		// The title text comes from a string resource and replaces whatever the layout sets.
		tv_tab.setText(R.string.info_mody_pager);
		bn_commit = (Button)findViewById(R.id.bn_commit);
		bn_commit.setText(R.string.button_commit);
		// Submission needs a network connection, ids in slots 0 and 2, and a nickname and
		// declaration that are not blank after trim; home, horoscope and the other photo slots are
		// not checked.
		bn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断网络状态
				if(Utils.isConnected(ApplyInfoApartActivity.this)){
				// A missing photo and a missing text field show the same apply_info_tip toast.
				if(p_ids[0]!=""&&p_ids[2]!=""){
					if(!String.valueOf((ev_apply_info_nickname.getText())).trim().equals("")&&!String.valueOf((ev_apply_info_declaration.getText())).trim().equals(""))
						postData();
					else
						Toast.makeText(ApplyInfoApartActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(ApplyInfoApartActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
				}} else {
                    Toast.makeText(ApplyInfoApartActivity.this,R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
			}
			});
		// Loaded before initView, because the spinner adapter and later postData and getData index
		// into this array.
		horoscope_name = getResources().getStringArray(R.array.horoscope_name);
	
		// Views are bound after the listeners above are set, and that order is fine because those
		// listeners only read the view fields when they are clicked.
		initView();
        // Registers this activity with the application object.
        MyApplication.getInstance().addActivity(this);
	}
	
	//实例化界面
	public void initView(){
		riv_add_pic_a = (RoundImageView)findViewById(R.id.riv_add_pic_a);
		iv_add_pic_a = (ImageView)findViewById(R.id.iv_add_pic_a);
		// Slot a is the only one that goes through cropping: Crop.pickImage returns with
		// Crop.REQUEST_PICK to onActivityResult, which then runs beginCrop and handleCrop.
		riv_add_pic_a.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//选取图片裁剪
				Crop.pickImage(ApplyInfoApartActivity.this);
			}
		});
        // Giving the first image view focus, also in touch mode, keeps the initial focus off the
        // text fields below.
        riv_add_pic_a.setFocusable(true);
        riv_add_pic_a.requestFocus();
        riv_add_pic_a.setFocusableInTouchMode(true);
		
		riv_add_pic_c = (RoundImageView)findViewById(R.id.riv_add_pic_c);
		iv_add_pic_c = (ImageView)findViewById(R.id.iv_add_pic_c);
		riv_add_pic_c.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 3 ties this gallery pick to slot c, p_ids[2] and type head_image3
				// in onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK,Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 3);
			}
		});
		riv_add_pic_d = (RoundImageView)findViewById(R.id.riv_add_pic_d);
		iv_add_pic_d = (ImageView)findViewById(R.id.iv_add_pic_d);
		riv_add_pic_d.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 4 maps to slot d, p_ids[3], life_image4.
				Intent intent = new Intent(Intent.ACTION_PICK,Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 4);		
			}
		});
		riv_add_pic_e = (RoundImageView)findViewById(R.id.riv_add_pic_e);
		iv_add_pic_e = (ImageView)findViewById(R.id.iv_add_pic_e);
		riv_add_pic_e.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Request code 5 maps to slot e, p_ids[4], life_image5.
				Intent intent = new Intent(Intent.ACTION_PICK,Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 5);
				
			}
		});
		riv_add_pic_f = (RoundImageView)findViewById(R.id.riv_add_pic_f);
		iv_add_pic_f = (ImageView)findViewById(R.id.iv_add_pic_f);
		riv_add_pic_f.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK,Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 6 maps to slot f, p_ids[5], life_image6.
				startActivityForResult(intent, 6);
				
			}
		});
		
		ev_apply_info_nickname = (EditText)findViewById(R.id.ev_apply_info_nickname);
		// The three text fields share one key listener, so Enter hides the keyboard in each of
		// them.
		ev_apply_info_nickname.setOnKeyListener(onKey);
		sp_apply_info_constellation = (Spinner)findViewById(R.id.sp_apply_info_constellation);
		// The spinner's items are the horoscope_name array, so a selected position indexes
		// straight back into it.
		MyArrayAdapter adapter_constellation = new MyArrayAdapter(this,horoscope_name);
		adapter_constellation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_apply_info_constellation.setAdapter(adapter_constellation);
		sp_apply_info_constellation.setVisibility(View.VISIBLE);
		ev_apply_info_home = (EditText)findViewById(R.id.ev_apply_info_home);
		ev_apply_info_home.setOnKeyListener(onKey);
		ev_apply_info_declaration = (EditText)findViewById(R.id.ev_apply_info_declaration);
		ev_apply_info_declaration.setOnKeyListener(onKey);
	}
    //提交应聘信息
    public void postData(){
        // Adds to the map that getData built, so the recruitmentId, enrollId, id and partnerId
        // from the last load go out with the text. Photo ids are not part of this post; photos
        // were already saved by their own uploads.
        params.putAll(Utils.postCommentParams(this));
        params.put("userName",String.valueOf(ev_apply_info_nickname.getText()));
        // The name is looked up by the selected position: position 2 sends horoscope_name[2].
        params.put("horoscope", horoscope_name[sp_apply_info_constellation.getSelectedItemPosition()]);
        params.put("home", String.valueOf(
                ev_apply_info_home.getText()));
        params.put("introduction",String.valueOf(ev_apply_info_declaration
                .getText()));
            // The reply is parsed as InfoJsonBean<Integer>. Code "1000" with data above 0 shows a
            // toast and opens the success screen; "1000" with data of 0 or less does nothing.
            OkHttpClientManager.postAsyn(UrlServerConfig.TOEDITSHARE, params,
                    new ResultCallback<String>() {

                        @Override
                        public void onError(Request request, Exception e) {

                            // A failed request is only printed; the user gets no toast.
                            e.printStackTrace();
                        }

                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
                                // An empty body gets its own toast and is not parsed.
                                Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Type p_type = new TypeToken<InfoJsonBean<Integer>>() {
                                }.getType();
                                InfoJsonBean<Integer> info = gson.fromJson(response, p_type);

                                // Besides "1000", code "3436" goes to Utils.isCheckOut, and any
                                // other code shows the server's viewMessage.
                                if (info.getResult().getResultCode().equals("1000")) {

                                    if ((info.getData()) > 0) {
                                        Toast.makeText(ApplyInfoApartActivity.this, "保存成功",
                                                Toast.LENGTH_SHORT).show();
                                        // The success screen gets the same id and partnerId extras
                                        // this screen got, plus type "now".
                                        Intent it = new Intent(ApplyInfoApartActivity.this, ApplySuccessInfoActivity.class);
                                        it.putExtra("id", getIntent().getStringExtra("id"));
                                        it.putExtra("partnerId", getIntent().getStringExtra("partnerId"));
                                        it.putExtra("type", "now");
                                        startActivity(it);
                                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                                    }
                                } else if (info.getResult().getResultCode().equals("3436")) {
                                    Utils.isCheckOut(ApplyInfoApartActivity.this);
                                } else {
                                    Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
	}
	
	
	//设置回车键为收起键盘
	View.OnKeyListener onKey = new View.OnKeyListener() {
		  // Every Enter event is consumed (down and up alike), so Enter never reaches the field
		  // itself; other keys return false and are handled as usual.
		  public boolean onKey(View v, int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_ENTER) {//如果是回车键
		      InputMethodManager imm = (InputMethodManager) v.getContext()
		          .getSystemService(INPUT_METHOD_SERVICE);
		      // The keyboard is hidden only while the input method reports it is active.
		      if (imm.isActive()) {// 如果开启
		        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
		            0); // 关闭软键盘
		      }
		      return true;
		    }
		    return false;
		  }
		};
		//获取已填写的应聘信息
	public void getData(){
        // A fresh map on every load, so values put by an earlier postData do not carry into this
        // one.
        params = Utils.postCommentParams(this);
        // recruitmentId comes from default shared preferences and falls back to "" if it was never
        // stored.
        params.put("recruitmentId",prefs.getString("recruitmentId", ""));
        params.put("enrollId",getIntent().getStringExtra("id"));
        // A photo picked while this reload is on its way still goes to this enrollment.
        params.put("id",getIntent().getStringExtra("id"));
        params.put("partnerId",getIntent().getStringExtra("partnerId"));
        // The reply is parsed as InfoJsonBean<EnrollWithBLOBs>. Each non-null field fills its
        // view, and fields the server leaves null keep what the views already show.
        OkHttpClientManager.postAsyn(UrlServerConfig.QUERYVOTERSINFOONLY, params,
    				new ResultCallback<String>() {
    					@Override
    					public void onError(Request request, Exception e) {
    						e.printStackTrace();
    						
    					}
    					@Override
    					public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)) {
            					Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
            				} else {
                            Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>(){}.getType();
                            InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
        					if (info.getResult().getResultCode().equals("1000"))  {
        						// A non-null server id replaces the intent's id in params, so the
        						// uploads and the next postData use the stored entry's id.
        						if(info.getData().getId()!=null)
        							params.put("id",info.getData().getId());
        						if(info.getData().getNickname()!=null)
        							ev_apply_info_nickname.setText(info.getData().getNickname());
        						if(info.getData().getHoroscope()!=null)
        							sp_apply_info_constellation.setSelection(Utils.key2value(horoscope_name, info.getData().getHoroscope()),true);
        						if(info.getData().getCityid()!=null)
        							ev_apply_info_home.setText(info.getData().getCityid());
        						if(info.getData().getIntroduce()!=null)
        							ev_apply_info_declaration.setText(info.getData().getIntroduce());

        						if(info.getData().getImage()!=null){
        							
        							// A slot is filled from the server only while its p_ids entry
        							// is still empty, so a photo already placed in this session is
        							// kept when onStart reloads.
        							if(p_ids[0].equals("")&&info.getData().getImage().getProductSHOW_IMAGE1()!=null){
        								p_ids[0] = info.getData().getImage().getProductSHOW_IMAGE1().getId();
        								iv_add_pic_a.setVisibility(View.GONE);
        								// Thumbnail URL is the stored path plus a query with both
        								// sides at width/3; for width 1080 this asks for
        								// width=360&height=360.
        								Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getImage().getProductSHOW_IMAGE1().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_a );
            							}
        							if(p_ids[2].equals("")&&info.getData().getImage().getProductHEAD_IMAGE3()!=null){
        								p_ids[2] = info.getData().getImage().getProductHEAD_IMAGE3().getId();
        								iv_add_pic_c.setVisibility(View.GONE);
        								Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getImage().getProductHEAD_IMAGE3().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_c);
            							}
        							if(p_ids[3].equals("")&&info.getData().getImage().getProductLIFE_IMAGE4()!=null){
        								p_ids[3] = info.getData().getImage().getProductLIFE_IMAGE4().getId();
        								iv_add_pic_d.setVisibility(View.GONE);
        								Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getImage().getProductLIFE_IMAGE4().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_d);
            							}
        							if(p_ids[4].equals("")&&info.getData().getImage().getProductLIFE_IMAGE5()!=null){
        								p_ids[4] = info.getData().getImage().getProductLIFE_IMAGE5().getId();
        								iv_add_pic_e.setVisibility(View.GONE);
        								Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getImage().getProductLIFE_IMAGE5().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_e);
            							}
        							if(p_ids[5].equals("")&&info.getData().getImage().getProductLIFE_IMAGE6()!=null){
        								p_ids[5] = info.getData().getImage().getProductLIFE_IMAGE6().getId();
        								iv_add_pic_f.setVisibility(View.GONE);
        								Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getImage().getProductLIFE_IMAGE6().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_f);
            							}
            							}
        						
            				}else if(info.getResult().getResultCode().equals("3436"))
            					Utils.isCheckOut(ApplyInfoApartActivity.this);
            				else {
								Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
							}
            		}
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without params (getData not yet run, for example because onStart found no network), any
		// picked or cropped image is ignored.
		if (params == null) return;
		//判断传回的数据是否为空
		if(requestCode==Crop.REQUEST_PICK&&resultCode==RESULT_OK){
			beginCrop(data.getData());
			// 裁剪图片
		}else if (requestCode == Crop.REQUEST_CROP) {
			handleCrop(resultCode, data);
		}else
		if(data!=null){
			Uri photoUri = data.getData();
			if(photoUri!=null){
				// The dialog is shown before the result code is checked.
				if (!pd.isShowing()) 
					pd.show();
				String path="";
	    	   try {
	    	    // Resolves the content Uri to a file path and passes it through
	    	    // PictureUtil.bitmapToPath; if that throws, path stays empty.
	    	    path = PictureUtil.bitmapToPath(UriUtils.getImageAbsolutePath(this, photoUri));
	    	   } catch (Exception e) {
	    	       System.out.print(e.toString());
	    	   }
				
				File file =new File(path);
				// The upload runs only for RESULT_OK; the switch picks the slot from the request
				// code.
				if (resultCode == RESULT_OK) {
					switch(requestCode){
					case 3:
						// Multipart upload under field "file" with the login fields: bi.password
						// is the MD5 hex of the stored password plus PRIVATE_KYE. The slot's
						// current id, the entry id from params and the photo type go with it.
						OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file", file,
								new OkHttpClientManager.Param[]{
										new OkHttpClientManager.Param("bi.mi", prefs.getString("user_id", "")),
										new OkHttpClientManager.Param("bi.loginName", prefs.getString("user_name", "")),
										new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PRIVATE_KYE)),
										new OkHttpClientManager.Param("bi.loginType", "2"),
										new OkHttpClientManager.Param("productPhoto.id",p_ids[2]),
										new OkHttpClientManager.Param("productPhoto.costomId",params.get("id")),
										new OkHttpClientManager.Param("productPhoto.type", "head_image3")
										}, new ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										if (pd.isShowing())pd.dismiss();
										e.printStackTrace();
									}

									@Override
									public void onResponse(String response) {
										if (pd.isShowing())pd.dismiss();
										if (TextUtils.isEmpty(response)){
											Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										}else{
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										// Code "1000" hides the overlay, loads the server copy
										// into the slot and stores its id; "3436" goes to
										// Utils.isCheckOut, and any other code shows viewMessage.
										if (info.getResult().getResultCode().equals("1000")){	
											iv_add_pic_c.setVisibility(View.GONE);
											// This slot asks for handletype=11, unlike the 13 used
											// elsewhere in this file.
											Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getPath()+"?handletype=11&width="+width/3+"&height="+width/3).into(riv_add_pic_c);
											// The stored id is sent with the next upload for this
											// slot and makes p_ids[2] non-empty for the commit
											// check.
											p_ids[2]= info.getData().getId();
										}else if(info.getResult().getResultCode().equals("3436"))
					            					Utils.isCheckOut(ApplyInfoApartActivity.this);
					            				else {
													Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
												}}}
								}, "head_image3");
						break;
					case 4:
						// Same flow as case 3, for slot d and p_ids[3].
						OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file", file,
								new OkHttpClientManager.Param[]{
										new OkHttpClientManager.Param("bi.mi", prefs.getString("user_id", "")),
										new OkHttpClientManager.Param("bi.loginName", prefs.getString("user_name", "")),
										new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PRIVATE_KYE)),
										new OkHttpClientManager.Param("bi.loginType", "2"),
										new OkHttpClientManager.Param("productPhoto.id",p_ids[3]),
										new OkHttpClientManager.Param("productPhoto.costomId",params.get("id")),
										new OkHttpClientManager.Param("productPhoto.type", "life_image4")
										 }, new ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										if (pd.isShowing())pd.dismiss();
										e.printStackTrace();
									}

									@Override
									public void onResponse(String response) {
										if (pd.isShowing())pd.dismiss();
										if (TextUtils.isEmpty(response)){
											Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										}else{
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										if (info.getResult().getResultCode().equals("1000")){	
											iv_add_pic_d.setVisibility(View.GONE);
											Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_d);
											// Replaces slot d's id with the one the server
											// returned.
											p_ids[3]= info.getData().getId();
										}else if(info.getResult().getResultCode().equals("3436"))
					            					Utils.isCheckOut(ApplyInfoApartActivity.this);
					            				else {
													Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
												}}
								}}, "life_image4");
						break;
					case 5:
						// Same flow as case 3, for slot e and p_ids[4].
						OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file", file,
								new OkHttpClientManager.Param[]{
										new OkHttpClientManager.Param("bi.mi", prefs.getString("user_id", "")),
										new OkHttpClientManager.Param("bi.loginName", prefs.getString("user_name", "")),
										new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PRIVATE_KYE)),
										new OkHttpClientManager.Param("bi.loginType", "2"),
										new OkHttpClientManager.Param("productPhoto.id",p_ids[4]),
										new OkHttpClientManager.Param("productPhoto.costomId",params.get("id")),
										new OkHttpClientManager.Param("productPhoto.type", "life_image5")
										 }, new ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										if (pd.isShowing())pd.dismiss();
										e.printStackTrace();
									}

									@Override
									public void onResponse(String response) {
										if (pd.isShowing())pd.dismiss();
										if (TextUtils.isEmpty(response)){
											Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										}else{
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										if (info.getResult().getResultCode().equals("1000")){	
											iv_add_pic_e.setVisibility(View.GONE);
											Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_e);
											// Replaces slot e's id with the one the server
											// returned.
											p_ids[4]= info.getData().getId();
										}else if(info.getResult().getResultCode().equals("3436"))
					            					Utils.isCheckOut(ApplyInfoApartActivity.this);
					            				else {
													Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
												}}
								}}, "life_image5");
						break;
					case 6:
						// Same flow as case 3, for slot f and p_ids[5].
						OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file", file,
								new OkHttpClientManager.Param[]{
										new OkHttpClientManager.Param("bi.mi", prefs.getString("user_id", "")),
										new OkHttpClientManager.Param("bi.loginName", prefs.getString("user_name", "")),
										new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PRIVATE_KYE)),
										new OkHttpClientManager.Param("bi.loginType", "2"),
										new OkHttpClientManager.Param("productPhoto.id",p_ids[5]),
										new OkHttpClientManager.Param("productPhoto.costomId",params.get("id")),
										new OkHttpClientManager.Param("productPhoto.type", "life_image6")
										 }, new ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										if (pd.isShowing())pd.dismiss();
										e.printStackTrace();
									}

									@Override
									public void onResponse(String response) {
										if (pd.isShowing())pd.dismiss();
										if (TextUtils.isEmpty(response)){
											Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										}else{
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										if (info.getResult().getResultCode().equals("1000")){	
											iv_add_pic_f.setVisibility(View.GONE);
											Picasso.with(ApplyInfoApartActivity.this).load(info.getData().getPath()+"?handletype=13&width="+width/3+"&height="+width/3).into(riv_add_pic_f);
											// Replaces slot f's id with the one the server
											// returned.
											p_ids[5]= info.getData().getId();
										}else if(info.getResult().getResultCode().equals("3436"))
					            					Utils.isCheckOut(ApplyInfoApartActivity.this);
					            				else {
													Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
												}}
								}}, "life_image6");
						break;
					}
				}}
		}}
		//加载界面时获取
		@Override
		protected void onStart() {
			// Runs on every start, including each return from the gallery or the cropper, so the
			// form is reloaded from the server each time.
			super.onStart();
		    //判断网络状态
			if(Utils.isConnected(this)){
            // getData is the only place params is created, so with no network here, later picks
            // are ignored and submit does not send.
            getData();}
            else {
                Toast.makeText(this,R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
		}
	//截取图片
		 private void beginCrop(Uri source) {
			 // A millisecond timestamp in the file name gives each crop its own temp file under
			 // Utils.getTempPath.
			 long timeStamp = System.currentTimeMillis();
			    Uri destination = Uri.fromFile(new File(Utils.getTempPath(), timeStamp+"hna_temp.jpg"));
			    // Aspect is width by (width/10)*6 with integer division: 1080 gives 1080:648, that
			    // is 5:3; 1079 gives 1079:642.
			    Crop.of(source, destination).withAspect(width,(width/10)*6).start(this);
			}
		//处理裁剪结果并上传
			private void handleCrop(int resultCode, final Intent result) {
				   // On RESULT_OK the cropped file is uploaded as slot 0 (show_image1);
				   // Crop.RESULT_ERROR shows the crop error, and any other code, such as a cancel,
				   // does nothing.
				   if (resultCode == RESULT_OK) {
					   if (!pd.isShowing()) 
							pd.show();
					   // The cropped file is uploaded as it is, without the PictureUtil step the
					   // gallery slots use.
					   File file = new File(Crop.getOutput(result).getPath());
					   OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file", file,
								new OkHttpClientManager.Param[]{
										new OkHttpClientManager.Param("bi.mi", prefs.getString("user_id", "")),
										new OkHttpClientManager.Param("bi.loginName", prefs.getString("user_name", "")),
										new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + PRIVATE_KYE)),
										new OkHttpClientManager.Param("bi.loginType", "2"),
										new OkHttpClientManager.Param("productPhoto.id",p_ids[0]),
										new OkHttpClientManager.Param("productPhoto.costomId",params.get("id")),
										new OkHttpClientManager.Param("productPhoto.type", "show_image1")
										 }, new ResultCallback<String>() {

									@Override
									public void onError(Request request, Exception e) {
										if (pd.isShowing())pd.dismiss();
										e.printStackTrace();
									}

									@Override
									public void onResponse(String response) {
										if (pd.isShowing())pd.dismiss();
										if (TextUtils.isEmpty(response)){
											Toast.makeText(ApplyInfoApartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
										}else{
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										if (info.getResult().getResultCode().equals("1000")){	
										Toast.makeText(ApplyInfoApartActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
										iv_add_pic_a.setVisibility(View.GONE);
										// Shows the local cropped image, not the server copy, and
										// only on code "1000".
										Picasso.with(ApplyInfoApartActivity.this).load(Crop.getOutput(result)).into(riv_add_pic_a);
										// Storing the id fills p_ids[0], which the commit check
										// requires.
										p_ids[0]= info.getData().getId();
										}else if(info.getResult().getResultCode().equals("3436"))
					            					Utils.isCheckOut(ApplyInfoApartActivity.this);
					            				else {
													Toast.makeText(ApplyInfoApartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
												}}
								}}, "show_image1");
				   } else if (resultCode == Crop.RESULT_ERROR) {
				       // Crop.getError takes the error the cropper put into the result intent.
				       Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
				   }
				}
			//返回健点击
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back does the same as the return button: it starts ApplyStationsActivity only
				// for type "now", then finishes, but without the right_in/right_out animation.
				if(keyCode==KeyEvent.KEYCODE_BACK){
					if(!TextUtils.isEmpty(getIntent().getStringExtra("type")))
						//来源为now时先回到应聘页面
						if(getIntent().getStringExtra("type").equals("now")){
					Intent it = new Intent(ApplyInfoApartActivity.this,ApplyStationsActivity.class);
					startActivity(it);}
					finish();
					overridePendingTransition(R.anim.left_out,R.anim.left_in);
				}
				// Returns false for every key and never calls super.onKeyDown.
				return false;
			}
}
