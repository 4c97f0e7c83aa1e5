/*
 * Shows the list of application-form sections, reports which ones are already filled in, and
 * manages one uploaded card photo before the user can move to the next step. On start it posts to
 * the server once, if the device is online, to load the saved enrollment record. From that record
 * it fills params (including the record id), partnerId, isAgree and p_id, and marks sections A and
 * B complete. Picking a gallery image uploads it under that record id and replaces p_id. The photo
 * pick is ignored unless that load has run. The commit button forwards id, partnerId and isAgree
 * only once p_id is set and both sections carry the tag "1".
 */
package com.drabera.liekong;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.OkHttpClientManager.Param;
import com.drabera.liekong.tools.PictureUtil;
import com.drabera.liekong.tools.UriUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoListActivity extends AppCompatActivity {
	Button bn_commit;
	TextView tv_tab,
			tv_complete_a,
			tv_complete_b,
			tv_return;
	RoundImageView riv_add_pic;
	TableRow info_b,
			info_c,
			info_d,
			info_e;
	/**
	 * Built by getData from Utils.postCommentParams plus recruitmentId. It gains "id" once the
	 * server returns a record id, and that id is later sent to the next step and as
	 * productPhoto.costomId. It stays null if getData never ran.
	 */
	HashMap<String, String> params;
	/**
	 * p_id holds the id of the stored card_image2 photo and stays empty until the load or an
	 * upload supplies one; while it is empty the commit button is blocked. isAgree stays "0"
	 * unless the server returns a value.
	 */
	String url = "",
			partnerId = "",
			p_id = "",
			isAgree = "0";
	Gson gson;
	SharedPreferences prefs;
	/**
	 * Shown only while a photo upload is in flight, and dismissed by either upload callback.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_info_list);
		gson = new Gson();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		pd = new ProgressDialog(this);
		pd.setTitle("提示");
		pd.setMessage("图片上传中,请稍候");
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.left_out, R.anim.left_in);
			}
		});
		tv_tab = (TextView) findViewById(R.id.tv_tab);
		tv_tab.setText(R.string.info_apply);
		bn_commit = (Button) findViewById(R.id.bn_commit);
		bn_commit.setText(R.string.main_apply_next_step);
		bn_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// p_id is checked first, so the tag comparisons run only after a photo exists. For
				// example, with a photo uploaded but section B's tag not "1", the user gets the
				// apply_info_tip toast and stays here.
				if (!"".equals(p_id) && tv_complete_a.getTag().equals("1") && tv_complete_b.getTag().equals("1")) {
					Intent it = new Intent(ApplyInfoListActivity.this, ApplyInfoFpartActivity.class);
					it.putExtra("id", params.get("id"));
					it.putExtra("partnerId", partnerId);
					it.putExtra("isAgree", isAgree);
					startActivity(it);
					overridePendingTransition(R.anim.right_in, R.anim.right_out);
				} else {
					Toast.makeText(ApplyInfoListActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});
		initView();
		// When offline no request is made, so params remains null and later photo picks do
		// nothing.
		if (Utils.isConnected(this)) {
			getData();
		} else {
			Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
		}
		MyApplication.getInstance().addActivity(this);
	}

	public void initView() {
		TextView tv_title_a = (TextView) findViewById(R.id.tv_title_a);
		tv_title_a.getPaint().setFakeBoldText(true);
		TextView tv_title_b = (TextView) findViewById(R.id.tv_title_b);
		tv_title_b.getPaint().setFakeBoldText(true);
		tv_complete_a = (TextView) findViewById(R.id.tv_complete_a);
		tv_complete_b = (TextView) findViewById(R.id.tv_complete_b);
		riv_add_pic = (RoundImageView) findViewById(R.id.riv_add_pic);
		riv_add_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				// Request code 2 is handled by onActivityResult as the card photo pick.
				startActivityForResult(intent, 2);
			}
		});
		info_b = (TableRow) findViewById(R.id.info_b);
		info_b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is disabled before launching so a quick second tap cannot start another
				// copy. onStart re-enables it when this screen is visible again.
				info_b.setClickable(false);
				Intent it = new Intent(ApplyInfoListActivity.this, ApplyInfoListAitemActivity.class);
				startActivityForResult(it, 11001);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		info_c = (TableRow) findViewById(R.id.info_c);
		info_c.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				info_c.setClickable(false);
				Intent it = new Intent(ApplyInfoListActivity.this, ApplyInfoListBitemActivity.class);
				startActivityForResult(it, 11002);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		info_d = (TableRow) findViewById(R.id.info_d);
		info_d.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows d and e are started without a result, so returning from them never changes
				// the completion markers.
				Intent it = new Intent(ApplyInfoListActivity.this, ApplyInfoListCitemActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
		info_e = (TableRow) findViewById(R.id.info_e);
		info_e.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ApplyInfoListActivity.this, ApplyInfoListDitemActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}
		});
	}

	public void getData() {
		url = UrlServerConfig.SAVEREGISTER;
		params = Utils.postCommentParams(this);
		// If no recruitmentId is stored, an empty string is sent.
		params.put("recruitmentId", prefs.getString("recruitmentId", ""));
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				if (TextUtils.isEmpty(response)) {
					Toast.makeText(ApplyInfoListActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
				} else {
					Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
					}.getType();
					InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
					// Record fields are read only when the result code equals "1000". A "3436"
					// code goes to Utils.isCheckOut, and any other code shows the server's
					// viewMessage.
					if (info.getResult().getResultCode().equals("1000")) {
						// id and partnerId are copied only when the record has an id, so partnerId
						// otherwise stays an empty string.
						if (info.getData().getId() != null) {
							params.put("id", info.getData().getId());
							partnerId = info.getData().getParterId();
						}
						if (info.getData().getIsagreeStatement() != null) {
							isAgree = info.getData().getIsagreeStatement();
						}
						// Section A counts as done when a name is present. Section B counts as
						// done when an education entry has a school name. The tag "1" set here is
						// what the commit button checks.
						if (!TextUtils.isEmpty(info.getData().getName())) {
							tv_complete_a.setText(R.string.info_complete);
							tv_complete_a.setTextColor(getResources().getColor(R.color.complete_blue));
							tv_complete_a.setTag("1");
						}
						if (info.getData().getEeducation() != null && !TextUtils.isEmpty(info.getData().getEeducation().getSchoolName())) {
							tv_complete_b.setText(R.string.info_complete);
							tv_complete_b.setTextColor(getResources().getColor(R.color.complete_blue));
							tv_complete_b.setTag("1");
						}
						// An existing photo sets p_id and loads a thumbnail, with size query
						// parameters appended to the stored path.
						if (info.getData().getImage() != null
								&& info.getData().getImage().getProductCARD_IMAGE2() != null) {
							p_id = info.getData().getImage().getProductCARD_IMAGE2().getId();
							Picasso.with(ApplyInfoListActivity.this)
									.load(info.getData().getImage().getProductCARD_IMAGE2().getPath() + "?handletype=13&width=100&height=100")
									.into(riv_add_pic);
						}
					} else if (info.getResult().getResultCode().equals("3436")) {
						Utils.isCheckOut(ApplyInfoListActivity.this);
					} else {
						Toast.makeText(ApplyInfoListActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user backing out, leaves all state
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 2:
					// Picks are ignored until getData has created params, since the upload needs
					// its "id".
					if (data != null && params != null) {
						Uri photoUri = data.getData();
						if (photoUri != null) {
							// The check keeps the dialog from being shown twice when a pick
							// arrives during an earlier upload.
							if (!pd.isShowing()) {
								pd.show();
							}
							String path = "";
							// The URI is resolved to an absolute file path and then passed through
							// PictureUtil.bitmapToPath. If either step throws, the error is only
							// printed and path stays an empty string.
							try {
								path = PictureUtil.bitmapToPath(UriUtils.getImageAbsolutePath(this, photoUri));
							} catch (Exception e) {
								System.out.print(e.toString());
							}
							File file = new File(path);
							// The multipart upload sends the file under the form field "file",
							// along with login fields read from prefs. The password is appended
							// with a fixed suffix and MD5-hashed, and the request also carries
							// loginType "2", the current p_id, the record id and the type
							// card_image2.
							OkHttpClientManager.getUploadDelegate().postAsyn(UrlServerConfig.UPLOADAPP, "file", file
							, new Param[] {new Param("bi.mi", prefs.getString("user_id", ""))
											, new Param("bi.loginName", prefs.getString("user_name", ""))
											, new Param("bi.password", MD5Util.md5Hex(prefs.getString("user_pw", "") + "PASSWORD_SALT_PLACEHOLDER"))
											, new Param("bi.loginType", "2")
											, new Param("productPhoto.id", p_id)
											, new Param("productPhoto.costomId", params.get("id"))
											, new Param("productPhoto.type", "card_image2")
							}, new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e) {
									// The dialog is dismissed on failure as well, so it never
									// stays on screen after the request ends.
									if (pd.isShowing()) {
										pd.dismiss();
									}
									e.printStackTrace();
								}

								@Override
								public void onResponse(String response) {
									if (pd.isShowing()) {
										pd.dismiss();
									}
									if (TextUtils.isEmpty(response)) {
										Toast.makeText(ApplyInfoListActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
									} else {
										Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>() {
										}.getType();
										InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
										// On "1000", the thumbnail is refreshed and p_id takes the
										// returned id, which is what unblocks the commit button's
										// photo check.
										if (info.getResult().getResultCode().equals("1000")) {
											Picasso.with(ApplyInfoListActivity.this)
													.load(info.getData().getPath() + "?handletype=11&width=100&height=100")
													.into(riv_add_pic);
											p_id = info.getData().getId();
										} else if (info.getResult().getResultCode().equals("3436")) {
											Utils.isCheckOut(ApplyInfoListActivity.this);
										} else {
											Toast.makeText(ApplyInfoListActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
										}
									}
								}
							}, "card_image2");
						}
					}
					break;
				// Returning RESULT_OK from the A or B item screens marks that section complete
				// locally, without reloading from the server.
				case 11001:
					tv_complete_a.setText(R.string.info_complete);
					tv_complete_a.setTextColor(getResources().getColor(R.color.complete_blue));
					tv_complete_a.setTag("1");
					break;
				case 11002:
					tv_complete_b.setText(R.string.info_complete);
					tv_complete_b.setTextColor(getResources().getColor(R.color.complete_blue));
					tv_complete_b.setTag("1");
					break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// These rows were disabled on click, and this re-enables them after the launched item
		// screen closes.
		info_b.setClickable(true);
		info_c.setClickable(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果KEYCODE_BACK（返回键）被按下
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key closes the screen with the same reverse slide animation as tv_return.
			finish();
			overridePendingTransition(R.anim.left_out, R.anim.left_in);
		}
		return false;
	}
}
