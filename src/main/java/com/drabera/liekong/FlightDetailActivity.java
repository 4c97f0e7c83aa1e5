/*
 * Shows the detail of one enrollment, identified by the "enrollId" intent extra. onCreate calls
 * initView, which reads that id, creates the Gson instance and binds the views. It then calls
 * initData, which posts the id with the common request parameters to the detail endpoint. On a
 * success reply the parsed record is kept in detailBean and copied into the text views by
 * updateUI. initView must run before initData, because the request and its callback rely on
 * flightId, gson and the bound views.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FlightDetailActivity extends Activity {

	private ImageView iv_cover_photo;
	private ImageView iv_left_arrow;
	private TextView tv_back;
	private TextView tv_serial_number;
	private TextView tv_ticket_number;
	private TextView tv_rank_number;
	private TextView tv_praised_number;
	private TextView tv_declaration;
	private TextView tv_nickname;
	private TextView tv_station;
	private TextView tv_nation;
	private TextView tv_hometown;
	private Button btn_share;
	private ImageView iv_first;
	private ImageView iv_second;
	private ImageView iv_third;
	private ImageView iv_fourth;

	/**
	 * Null or empty when the intent carries no "enrollId"; in that case initData sends nothing and
	 * the views keep their layout text.
	 */
	private String flightId;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_flight_detail);
			
			initView();
			initData();
			MyApplication.getInstance().addActivity(this);
		}

		private void initView() {	
			Intent intent = getIntent();
			flightId = intent.getStringExtra("enrollId");
			gson = new Gson();
			iv_cover_photo = (ImageView) this.findViewById(R.id.iv_cover_photo);
			iv_left_arrow = (ImageView) this.findViewById(R.id.iv_left_arrow);
			tv_back = (TextView) this.findViewById(R.id.tv_back);
			tv_serial_number = (TextView) this.findViewById(R.id.tv_serial_number);
			tv_ticket_number = (TextView) this.findViewById(R.id.tv_ticket_number);
			tv_rank_number = (TextView) this.findViewById(R.id.tv_rank_number);
			tv_praised_number = (TextView) this.findViewById(R.id.tv_praised_number);
			tv_declaration = (TextView) this.findViewById(R.id.tv_declaration);
			tv_nickname = (TextView) this.findViewById(R.id.tv_nickname);
			tv_station = (TextView) this.findViewById(R.id.tv_station);
			tv_nation = (TextView) this.findViewById(R.id.tv_nation);
			tv_hometown = (TextView) this.findViewById(R.id.tv_hometown);
			btn_share = (Button) this.findViewById(R.id.btn_share);
			iv_first = (ImageView) this.findViewById(R.id.iv_first);
			iv_second = (ImageView) this.findViewById(R.id.iv_second);
			iv_third = (ImageView) this.findViewById(R.id.iv_third);
			iv_fourth = (ImageView) this.findViewById(R.id.iv_fourth);
			// One listener serves both the back text and the left arrow, so either one closes the
			// screen.
			View.OnClickListener back = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			};
			tv_back.setOnClickListener(back);
			iv_left_arrow.setOnClickListener(back);
		}
		
		private void initData() {
			// Guards the request: an empty or missing id means no network call is made.
			if(!TextUtils.isEmpty(flightId)) {
				String url = UrlServerConfig.FLIGHTDETAIL;
				// The shared parameter map from Utils.postCommentParams is extended with the
				// enrollment id under the same "enrollId" key the intent used.
				HashMap<String, String> params = Utils.postCommentParams(this);
				params.put("enrollId", flightId);
				OkHttpClientManager.postAsyn(url,params, new OkHttpClientManager.ResultCallback<String>() {

					// A failed request is ignored: no message is shown and the views stay as laid
					// out.
					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						// The anonymous TypeToken subclass keeps the generic type, so Gson builds
						// an EnrollWithBLOBs inside the InfoJsonBean wrapper instead of a bare
						// map.
						Type type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>(){}.getType();
						InfoJsonBean<EnrollWithBLOBs> jb = gson.fromJson(response, type);
						// Only result code "1000" counts as success; any other code leaves the
						// screen unchanged without notice.
						if(jb.getResult().getResultCode().equals("1000")) {
						detailBean = jb.getData();
						
						// A success reply without a data object is skipped, so updateUI never
						// dereferences a null detailBean.
						if(detailBean != null) {
						updateUI();
						}
						}
					}
				});
			} 
		}
		
		/**
		 * Copies the record's fields into the bound text views; the station and hometown views
		 * both receive getOrigin().
		 */
		private void updateUI() {
			tv_serial_number.setText(detailBean.getVoteCode());
			tv_ticket_number.setText(detailBean.getTiketNum());
			tv_praised_number.setText(detailBean.getZanNum());
			tv_declaration.setText(detailBean.getIntroduce());
			tv_nickname.setText(detailBean.getNickname());
			tv_station.setText(detailBean.getOrigin());
			tv_hometown.setText(detailBean.getOrigin());
			tv_nation.setText(detailBean.getNation());
		}
		
		/**
		 * Holds the record from the latest successful reply; written in the response callback and
		 * read only by updateUI.
		 */
		private EnrollWithBLOBs detailBean;
		private Gson gson;
}
