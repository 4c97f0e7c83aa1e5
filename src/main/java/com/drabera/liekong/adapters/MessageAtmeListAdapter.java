/*
 * Lists notices in which a partner mentioned the user, showing that partner's head image and name,
 * the creation time, a type label, a cover photo and one text line. getView recycles rows through
 * a ViewHolder on the view tag and rebinds every field from the SysCardNotice at that position.
 * Fields with null values are skipped, so the text views keep what a recycled row last showed,
 * except the shared content line and the cover, which are reset on every bind.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.SysCardNotice;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAtmeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SysCardNotice> list = null;

	public MessageAtmeListAdapter() {
		super();
	}

	/**
	 * The raw list is accepted unchecked; its elements must be SysCardNotice for getView to read
	 * them.
	 */
	public MessageAtmeListAdapter(Context context, List list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.message_atme_item, null);

			viewHolder.iv_message_item_personal = (RoundImageView) convertView
					.findViewById(R.id.iv_message_item_personal);
			viewHolder.iv_message_cover = (RoundImageView) convertView.findViewById(R.id.iv_message_cover);
			viewHolder.message_item_title = (TextView) convertView.findViewById(R.id.message_item_title);
			viewHolder.time_show = (TextView) convertView.findViewById(R.id.time_show);
			viewHolder.message_item_subtitle = (TextView) convertView.findViewById(R.id.message_item_subtitle);

			viewHolder.tv_at_message_content = (TextView) convertView.findViewById(R.id.tv_at_message_content);
			viewHolder.tv_message_from = (TextView) convertView.findViewById(R.id.tv_message_from);

			viewHolder.tv_message_content = (TextView) convertView.findViewById(R.id.tv_message_content);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Head image, title and subtitle are written only when the mentioning partner is present;
		// the creation time goes into the subtitle view.
		if (null != list.get(position).getWhoatpartner()) {
			Picasso.with(mContext).load(list.get(position).getWhoatpartner().getHeaderimagepath())
					.into(viewHolder.iv_message_item_personal);

			if (null != list.get(position).getWhoatpartner().getUserName()) {
				viewHolder.message_item_title.setText(list.get(position).getWhoatpartner().getUserName().toString());
			}
			if (null != list.get(position).getCreateTime()) {
				viewHolder.message_item_subtitle.setText(list.get(position).getCreateTime().toString());
			}
			
		}
		// Card content and notice content share one text view: cleared for a recycled row, then
		// the card content is written first.
		viewHolder.tv_at_message_content.setText("");
		if (null != list.get(position).getCardInfo()) {
			if (null != list.get(position).getCardInfo().getCardContent()) {
				viewHolder.tv_at_message_content.setText(list.get(position).getCardInfo().getCardContent().toString());
			}
		}
		// Without a product photo, the pending Picasso load for this view is cancelled and the
		// image cleared, so a recycled row neither keeps nor later receives an earlier row's
		// cover.
		if (null != list.get(position).getProductphoto()) {

			Picasso.with(mContext).load(list.get(position).getProductphoto().getPath())
					.into(viewHolder.iv_message_cover);
		} else {
			Picasso.with(mContext).cancelRequest(viewHolder.iv_message_cover);
			viewHolder.iv_message_cover.setImageDrawable(null);
		}

		// The type label is written only when non-null, otherwise the recycled row's label stays.
		if (null != list.get(position).getTypeStr()) {
			viewHolder.tv_message_from.setText(list.get(position).getTypeStr().toString());
		}
		// Written after the card content, so the notice content wins when both exist: card "A"
		// with notice "B" shows "B".
		if (null != list.get(position).getNoticeContent()) {
			viewHolder.tv_at_message_content.setText(list.get(position).getNoticeContent().toString());

		}
		return convertView;
	}

	/**
	 * Caches the row's views; time_show and tv_message_content are looked up here along with the
	 * rest.
	 */
	static final class ViewHolder {
		RoundImageView iv_message_item_personal;
		RoundImageView iv_message_cover;
		TextView message_item_title;
		TextView message_item_subtitle;
		TextView time_show;
		TextView tv_at_message_content;
		TextView tv_message_from;
		TextView tv_message_content;
	}

}
