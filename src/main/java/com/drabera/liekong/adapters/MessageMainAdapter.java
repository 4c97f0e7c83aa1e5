/*
 * Shows the fixed entries of the message centre from a list of maps keyed "icon", "name",
 * "message", "time_show" and "num". Rows use the same layout as the conversation list and are
 * recycled through a ViewHolder holding a badge created once per inflated row. Each bind sets the
 * icon, fills the texts whose keys are present, and shows or hides the badge.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.views.RoundImageView;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.List;

public class MessageMainAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Raw maps: keys and values are untyped and each value is read through toString.
	 */
	private List<HashMap> list = null;

	public MessageMainAdapter() {
		super();
	}

	public MessageMainAdapter(Context context, List list) {
		this.mContext = context;
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_message_item, null);

			viewHolder.iv_message_item_personal = (RoundImageView) convertView
					.findViewById(R.id.iv_message_item_personal);
			viewHolder.message_item_title = (TextView) convertView.findViewById(R.id.message_item_title);
			viewHolder.time_show = (TextView) convertView.findViewById(R.id.time_show);
			viewHolder.message_item_subtitle = (TextView) convertView.findViewById(R.id.message_item_subtitle);

			viewHolder.badge = new BadgeView(mContext, viewHolder.iv_message_item_personal);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// "icon" is required: its string form is parsed as a drawable resource id, so a missing
		// key or a non-numeric value throws.
		viewHolder.iv_message_item_personal
				.setImageResource(Integer.parseInt(list.get(position).get("icon").toString()));

		// Texts are set only for keys present, so a recycled row keeps an earlier text for a
		// missing key.
		if (null != list.get(position).get("name")) {
			viewHolder.message_item_title.setText(list.get(position).get("name").toString());

		}
		if (null != list.get(position).get("message")) {
			viewHolder.message_item_subtitle.setText(list.get(position).get("message").toString());

		}
		if (null != list.get(position).get("time_show")) {
			viewHolder.time_show.setText(list.get(position).get("time_show").toString());

		}
		// A missing "num" or the string "0" hides the badge; "5" shows "5" at the top right.
		if (null != list.get(position).get("num") && !list.get(position).get("num").toString().equals("0")) {
			viewHolder.badge.setText(list.get(position).get("num").toString());
			viewHolder.badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			viewHolder.badge.show();
		} else {
			viewHolder.badge.hide();
		}
		return convertView;
	}

	static final class ViewHolder {
		RoundImageView iv_message_item_personal;
		TextView message_item_title;
		TextView message_item_subtitle;
		TextView time_show;
		BadgeView badge;

	}

}
