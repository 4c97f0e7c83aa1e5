/*
 * Shows read-only details of one entry looked up by the enrollId extra in the launching Intent.
 * onCreate calls initView, which reads enrollId and creates the Gson used later, before initData
 * sends enrollId as voteCode together with a device id. When the reply has result code "1000" and
 * a non-empty list, the first element is kept in attendantInfoBean and copied into the text views
 * by updateUI. Clicking the back text or arrow finishes the activity.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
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
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

/**
 *观众 查看 主播信息
 */
public class AttendantDetailActivityB extends Activity implements View.OnClickListener {
	private TextView tv_back, tv_title_content,
	tv_apply_support,tv_apply_personal,tv_apply_order,
	tv_apply_no,tv_apply_ticket;
	private TextView tv_apply_info_declaration,tv_apply_info_nickname,
	tv_apply_info_position,tv_apply_info_hometown,tv_apply_info_constellation,
	tv_apply_info_nation,tv_apply_info_interest;
	private ImageView iv_title_right,iv_back_arrow;
	private EnrollWithBLOBs attendantInfoBean;
	private SharedPreferences prefs;
	private Gson gson;
	/**
	 * Read from the Intent in initView. initData sends it as the voteCode parameter.
	 */
	private String enrollId;
	private ImageView iv_apply_personal,iv_apply_personal_cover;
	private Button bn_info_share,bn_info_order;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendant_center);
		initView();
		initData();
		MyApplication.getInstance().addActivity(this);
	}
	

	/**
	 * 按报名编号从服务器加载主播信息
	 */
	private void initData() {
		String url = UrlServerConfig.FLIGHTLIST;
		HashMap<String, String> params = Utils.postCommentParams(AttendantDetailActivityB.this);
		params.put("voteCode", enrollId);
		// The constructor stores the context that the static getUniqueId on the next line reads.
		new SystemUtils(this);
		params.put("machineCode", SystemUtils.getUniqueId());
		OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(String s) {
				// An empty body shows a toast and returns before Gson tries to parse it.
				if (TextUtils.isEmpty(s)) {
					Toast.makeText(AttendantDetailActivityB.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
					return;
				}
				Type type = new TypeToken<InfoJsonBean<List<EnrollWithBLOBs>>>() {
				}.getType();
				InfoJsonBean<List<EnrollWithBLOBs>> info = gson.fromJson(s, type);
				if ("1000".equals(info.getResult().getResultCode())) {
					// Only the first element of the list is shown. An empty list, another result
					// code, or the empty onError leaves the views as the layout defines them.
					if(info.getData().size()!=0){
					attendantInfoBean = info.getData().get(0);
                	if (attendantInfoBean!=null) {
    					updateUI();
    				}
					}
				}
			}
		});
		
	}

	/**
	 * Each view takes one field of attendantInfoBean. The rank fills both tv_apply_order and
	 * tv_apply_info_position.
	 */
	private void updateUI() {
		tv_apply_info_declaration.setText(attendantInfoBean.getIntroduce());
		tv_apply_info_nickname.setText(attendantInfoBean.getNickname());
		tv_apply_info_hometown.setText(attendantInfoBean.getOrigin());
		tv_apply_info_constellation.setText(attendantInfoBean.getHoroscope());
		tv_apply_info_nation.setText(attendantInfoBean.getNation());
		tv_apply_order.setText(attendantInfoBean.getRank());
		tv_apply_ticket.setText(attendantInfoBean.getZanNum());
		tv_apply_info_position.setText(attendantInfoBean.getRank());
	}

	private void initView() {
		
		enrollId = getIntent().getStringExtra("enrollId");
		bn_info_order = (Button) findViewById(R.id.bn_info_order);
		bn_info_share = (Button) findViewById(R.id.bn_info_share);
		// Both buttons get labels and this listener, but onClick has no case for their ids, so a
		// tap reaches the default branch and does nothing.
		bn_info_order.setText(getResources().getString(R.string.send_message));
		bn_info_share.setText(getResources().getString(R.string.add_attention));
		bn_info_order.setOnClickListener(this);
		bn_info_share.setOnClickListener(this);
		tv_apply_no = (TextView) findViewById(R.id.tv_apply_no);
		tv_apply_ticket = (TextView) findViewById(R.id.tv_apply_ticket);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
		tv_apply_support = (TextView) findViewById(R.id.tv_apply_support);
		tv_apply_personal = (TextView) findViewById(R.id.tv_apply_personal);
		tv_apply_order = (TextView) findViewById(R.id.tv_apply_order);
		tv_apply_info_declaration = (TextView) findViewById(R.id.tv_apply_info_declaration);
		tv_apply_info_nickname = (TextView) findViewById(R.id.tv_apply_info_nickname);
		tv_apply_info_position = (TextView) findViewById(R.id.tv_apply_info_position);
		tv_apply_info_hometown = (TextView) findViewById(R.id.tv_apply_info_hometown);
		tv_apply_info_constellation = (TextView) findViewById(R.id.tv_apply_info_constellation);
		tv_apply_info_nation = (TextView) findViewById(R.id.tv_apply_info_nation);
		tv_apply_info_interest = (TextView) findViewById(R.id.tv_apply_info_interest);		
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
		tv_back.setOnClickListener(this);
		iv_back_arrow.setOnClickListener(this);
		// Hides the title bar's right icon on this screen.
		iv_title_right.setVisibility(View.GONE);
		prefs = PreferenceManager.getDefaultSharedPreferences(AttendantDetailActivityB.this);
		gson = new Gson();
	}

	/**
	 * Only the two back views finish the activity. Every other click falls through to default.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
		case R.id.iv_back_arrow:
			finish();
			break;
		default:
			break;
		}
	}

}
