/*
 * Shows a list of vote activities loaded from the server, and lets the user open one of them or
 * search by a typed number. onCreate binds the views and creates the shared list and Gson in
 * initView before initData posts the request, because the response handler uses both. When the
 * reply's result code is "1000", the parsed items replace the list field and an inner adapter is
 * attached. The adapter, the row click listener and each row view all read that same list field.
 * The screen width read in onCreate sets the size of each row's photo.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.VoteCityBean;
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

public class VoteCityListActivity extends Activity implements View.OnClickListener {

	private ListView lv_vote_city;
	private ImageView iv_back_arrow;
	private TextView tv_back;
	private TextView tv_title_content;
	private TextView tv_search_cancel;
	private EditText et_search_content;
	private Gson gson;
	private List<VoteCityBean> list;
	/**
	 * Screen width in pixels from the default display; getView makes each row photo this wide.
	 */
	int width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote_city_list);
		initView();
		initData();
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		MyApplication.getInstance().addActivity(this);
	}

	private void initData() {

		// Posts the shared parameters built by Utils to the list address; nothing on screen
		// changes until onResponse runs.
		String url = UrlServerConfig.VOTECITYLIST;
		HashMap<String, String> params = Utils.postCommentParams(this);
		OkHttpClientManager.postAsyn(url, params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {

					}

					@Override
					public void onResponse(String response) {
						// The anonymous TypeToken subclass keeps the nested generic type
						// InfoJsonBean<List<VoteCityBean>>, so Gson builds the items as
						// VoteCityBean objects rather than plain maps.
						Type type = new TypeToken<InfoJsonBean<List<VoteCityBean>>>() {
						}.getType();
						InfoJsonBean<List<VoteCityBean>> info = gson.fromJson(
								response, type);
						// Only result code "1000" shows data; any other code leaves the empty list
						// from initView in place and the ListView without an adapter.
						if (info.getResult().getResultCode().equals("1000")) {
							list = info.getData();
							VoteCityAdapter cityAdapter = new VoteCityAdapter();
							lv_vote_city.setAdapter(cityAdapter);
							lv_vote_city
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {
										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// Opens the applicant list for the tapped row, passing
											// that item's id as "activityId"; position indexes the
											// same list the adapter shows.
											Intent intent = new Intent(
													VoteCityListActivity.this,
													ApplicantListActivity.class);
											intent.putExtra(
													"activityId",
													list.get(position).getId());
											startActivity(intent);
										}
									});
						}
					}

				});
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		lv_vote_city = (ListView) findViewById(R.id.lv_vote_city);
		iv_back_arrow = (ImageView) findViewById(R.id.iv_back_arrow);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
		et_search_content = (EditText) findViewById(R.id.et_search_content);

		tv_title_content.setText(this.getResources().getString(R.string.vote));
		tv_search_cancel.setText(this.getResources().getString(
				R.string.vote_search));
		et_search_content.setHint(this.getResources().getString(
				R.string.enter_NO));

		tv_search_cancel.setOnClickListener(this);
		list = new ArrayList<VoteCityBean>();
		gson = new Gson();

		tv_search_cancel.setOnClickListener(this);
		iv_back_arrow.setOnClickListener(this);
		tv_back.setOnClickListener(this);

	}

	/**
	 * tv_back and iv_back_arrow both close the screen, while tv_search_cancel opens the detail
	 * screen for the typed text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_search_cancel:
			// Empty input starts nothing; otherwise the raw text, untrimmed, is sent as
			// "enrollId".
			if (!TextUtils.isEmpty(et_search_content.getText().toString())) {
				Intent intent = new Intent(VoteCityListActivity.this,
						AttendantDetailActivityB.class);
				intent.putExtra("enrollId", et_search_content.getText()
						.toString());
				startActivity(intent);
			}
			break;
		case R.id.iv_back_arrow:
			finish();
			break;
		default:
			break;
		}
	}

	
	//主栋车站列表适配器
	public class VoteCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count follows the list field, so replacing that list in onResponse changes
			// what this adapter reports.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is given; recycled rows are refilled by
			// the code below.
			if (convertView == null) {
				convertView = View.inflate(VoteCityListActivity.this,
						R.layout.activity_apply_stations_item, null);
			}
			ImageView iv_apply_station = (ImageView) convertView
					.findViewById(R.id.iv_apply_station);
			TextView tv_apply_station_time = (TextView) convertView
					.findViewById(R.id.tv_apply_station_time);
			TextView tv_apply_station_end = (TextView) convertView
					.findViewById(R.id.tv_apply_station_end);
			TextView tv_activity_name = (TextView) convertView
					.findViewById(R.id.tv_activity_name);
			ImageView iv_apply_state = (ImageView) convertView
					.findViewById(R.id.iv_apply_state);
			VoteCityBean cityBean = list.get(position);
			// Resizing happens only when the photo width is not null, and the height keeps the
			// photo's aspect ratio at full screen width. For a 1080-pixel screen and an 800 by 600
			// photo, height = 1080 * 600 / 800 = 810; multiplying before dividing keeps the
			// integer result exact here.
			if (cityBean.getProductPhoto().getWidth() != null) {
				ViewGroup.LayoutParams layoutParams = iv_apply_station
						.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = width
						* Integer.parseInt(cityBean.getProductPhoto()
								.getHeight())
						/ Integer.parseInt(cityBean.getProductPhoto()
								.getWidth());
				iv_apply_station.setLayoutParams(layoutParams);
			}
			Picasso.with(VoteCityListActivity.this)
					.load(cityBean.getProductPhoto().getPath())
					.into(iv_apply_station);
			// split(" ")[0] keeps the text before the first space, so a value "A B" shows as "A".
			tv_apply_station_time.setText("活动时间："
					+ cityBean.getEffectiveDate().split(" ")[0] + "至"
					+ cityBean.getExpiryDate().split(" ")[0]);
			tv_apply_station_end.setText("报名截止时间："
					+ cityBean.getFirstauditEndTime().split(" ")[0]);
			tv_activity_name.setText(cityBean.getName());

			// Flags "0", "1" and "2" pick the coming, during and end images; any other value
			// leaves the background as it was.
			switch (cityBean.getFlag()) {// 0 Coming soon During End
			case "0":
				iv_apply_state
						.setBackgroundResource(R.mipmap.img_apply_coming);
				break;
			case "1":
				iv_apply_state
						.setBackgroundResource(R.mipmap.img_apply_during);
				break;
			case "2":
				iv_apply_state.setBackgroundResource(R.mipmap.img_apply_end);
				break;

			default:
				break;
			}
			return convertView;
		}
	}
}
