/*
 * Each row is bound from the point of view of the stored user: when the user sent the letter, the
 * recipient's image and name are shown, otherwise the sender's. Rows are recycled through a
 * ViewHolder that also holds a badge created once per inflated row. On every bind the badge is
 * either shown with the unread count or hidden, so a recycled row never carries an earlier count.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.PLetterVo;
import com.drabera.liekong.views.RoundImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Conversation list of private letters. Each row shows the other party, last content, time and an
 * unread badge.
 */
public class MessageListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PLetterVo> list = null;
	/**
	 * Empty until the two-argument constructor reads it; with an empty id only letters with an
	 * empty sender id count as the user's own.
	 */
	String userId = "";

	public MessageListAdapter() {
		super();
	}

	public MessageListAdapter(Context context, List list) {
		this.mContext = context;
		this.list = list;
		// The row shows the other party of the conversation, so it needs the user's own id.
		userId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_id", "");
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

			// The badge is anchored to the avatar and kept with the holder, so it is created only
			// when a row is inflated.
			viewHolder.badge = new BadgeView(mContext, viewHolder.iv_message_item_personal);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// For example fromId "7" and stored id "7" show the recipient's head image and name;
		// fromId "9" shows the sender's. The sender id must be non-null.
		boolean mine = list.get(position).getFromId().equals(userId);
		String headImgPath = mine ? list.get(position).getToHeadImgPath() : list.get(position).getHeadImgPath();
		String userName = mine ? list.get(position).getToUserName() : list.get(position).getFromUserName();
		// Image, name, content and time are set only when non-null, so for a null value a recycled
		// row keeps the earlier text or image.
		if (null != headImgPath) {
			Picasso.with(mContext).load(headImgPath).into(viewHolder.iv_message_item_personal);

		}
		if (null != userName) {
			viewHolder.message_item_title.setText(userName);

		}
		if (null != list.get(position).getContent()) {
			viewHolder.message_item_subtitle.setText(list.get(position).getContent().toString());

		}
		if (null != list.get(position).getCreateTime()) {
			viewHolder.time_show.setText(list.get(position).getCreateTime());

		}
		// The count is compared by its string form: null or "0" hides the badge, while "3" shows
		// "3" at the top right.
		if (null != list.get(position).getUnReadCount() && !list.get(position).getUnReadCount().toString().equals("0")) {
			viewHolder.badge.setText(list.get(position).getUnReadCount().toString());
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
