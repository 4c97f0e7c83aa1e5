/*
 * Lists followed partners with head image, name and signature, and lets the user unfollow any row.
 * getView recycles rows through a ViewHolder kept in the view tag and rebinds the unfollow button
 * on each call. A click posts the partner id with the parameter map built in the constructor. When
 * the server answers with code "1000" and data "true", the bean is removed from the list the
 * caller passed in and the view is refreshed. Only the two-argument constructor sets the list, map
 * and Gson that the other methods use.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.R;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class FollowedListAdapter extends BaseAdapter {

	private Context mContext;
	private List<FlighterBean> list = null;
	String url_unfollow = UrlServerConfig.CANCELFOLLOWFLIGHTER;
	/**
	 * Base post fields from Utils.postCommentParams, built once per adapter; every unfollow
	 * request sends this same map.
	 */
	HashMap<String, String> params;
	private Gson gson;

	public FollowedListAdapter() {
		super();
	}

	public FollowedListAdapter(Context context, List<FlighterBean> list) {
		this.mContext = context;
		this.list = list;
		this.params = Utils.postCommentParams(context);
		gson = new Gson();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after a removal the ids of all later rows drop by one.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated and its views cached in a ViewHolder on the tag; a recycled row
		// reuses them.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.follow_item, null);

			viewHolder.iv_personal = (RoundImageView) convertView.findViewById(R.id.iv_personal);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_info = (TextView) convertView.findViewById(R.id.tv_info);
			viewHolder.iv_unfollow = (ImageView) convertView.findViewById(R.id.iv_unfollow);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each field is written only when non-null, so for a null value a recycled row keeps the
		// previous row's image or text.
		if (null != list.get(position).getImagefirstpath()) {
			Picasso.with(mContext).load(list.get(position).getImagefirstpath()).into(viewHolder.iv_personal);
		}
		if (null != list.get(position).getUserName()) {
			viewHolder.tv_name.setText(list.get(position).getUserName().toString());
		}
		if (null != list.get(position).getSignature()) {
			viewHolder.tv_info.setText(list.get(position).getSignature().toString());
		}

		viewHolder.iv_unfollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the single flighterId key in the shared map, so a request carries only
				// the partner clicked last. The row is kept, not its position, which an earlier
				// removal may shift before this reply arrives.
				final FlighterBean flighter = list.get(position);
				params.put("flighterId", flighter.getPartnerId());
				OkHttpClientManager.postAsyn(url_unfollow, params,
						new OkHttpClientManager.ResultCallback<String>() {

							@Override
							public void onError(Request request, Exception e) {
								e.printStackTrace();
							}

							@Override
							public void onResponse(String response) {
								// A null or empty reply shows a short server-unreachable toast and
								// leaves the list unchanged.
								if (TextUtils.isEmpty(response)) {
									Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
								} else {
									// The TypeToken keeps the generic argument, so Gson parses the
									// data field as a String.
									Type p_type = new TypeToken<InfoJsonBean<String>>() {
									}.getType();
									InfoJsonBean<String> info = gson.fromJson(response, p_type);
									// Code "1000" with data "true" is the only case that removes
									// the row; any other code shows the server's view message.
									if (info.getResult().getResultCode().equals("1000")) {
										if (info.getData().equals("true")) {
											// Removes by object rather than index;
											// notifyDataSetChanged then makes the list view bind
											// the remaining rows again at their new positions.
											list.remove(flighter);
											notifyDataSetChanged();
										}
									} else {
										Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT)
												.show();
									}
								}
							}
						});

			}
		});

		return convertView;
	}

	static final class ViewHolder {
		RoundImageView iv_personal;
		TextView tv_name;
		TextView tv_info;
		ImageView iv_unfollow;
	}

}
