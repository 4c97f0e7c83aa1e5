/*
 * Adapts a list of SysMessage objects to comm_message_item rows, filling in title, content and
 * creation time next to the fixed system-message icon in the round image. Recycled rows are found
 * again through the ViewHolder stored as their tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.SysMessage;
import com.drabera.liekong.views.RoundImageView;

import java.util.List;

/**
 * System messages: the system icon, title, content and time in the comm_message_item row.
 */
public class MessageSysListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SysMessage> list = null;

	public MessageSysListAdapter(Context context, List<SysMessage> list) {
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
			// Set only when a row is inflated: every row shows the same icon, so a recycled row
			// already has it, and binding below only updates the three texts.
			viewHolder.iv_message_item_personal.setImageResource(R.drawable.ic_message_sys);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The getters' values go straight to setText, so the time shows exactly as the model holds
		// it.
		SysMessage message = list.get(position);
		viewHolder.message_item_title.setText(message.getTitle());
		viewHolder.message_item_subtitle.setText(message.getContent());
		viewHolder.time_show.setText(message.getCreateTime());
		return convertView;
	}

	static final class ViewHolder {
		RoundImageView iv_message_item_personal;
		TextView message_item_title;
		TextView message_item_subtitle;
		TextView time_show;
	}

}
