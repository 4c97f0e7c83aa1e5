/*
 * Lists partners with avatar, name and gender icon, post and base, a rank image and fan, browse
 * and gift counts. Rows are recycled through a ViewHolder; both click listeners are set again on
 * every bind and read the list at the captured position when clicked. The avatar opens
 * CenterAssistantActivity with "partnerId", and the message icon opens MessageToUserActivity with
 * "pid" and "pname".
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.CenterAssistantActivity;
import com.drabera.liekong.MessageToUserActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SquareAssistantAdapter extends BaseAdapter {

	private Context mContext;
	private List<FlighterBean> list = null;

	public SquareAssistantAdapter() {
		super();
	}

	public SquareAssistantAdapter(Context context, List<FlighterBean> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.square_assistant_item, null);

			viewHolder.iv_hot_item_personal = (RoundImageView) convertView.findViewById(R.id.iv_hot_item_personal);
			viewHolder.iv_assistant_order = (ImageView) convertView.findViewById(R.id.iv_assistant_order);

			viewHolder.iv_message = (ImageView) convertView.findViewById(R.id.iv_message);
			viewHolder.iv_hot_item_title = (TextView) convertView.findViewById(R.id.iv_hot_item_title);
			viewHolder.iv_hot_item_subtitle = (TextView) convertView.findViewById(R.id.iv_hot_item_subtitle);

			viewHolder.tv_fans_num = (TextView) convertView.findViewById(R.id.tv_fans_num);

			viewHolder.tv_read_num = (TextView) convertView.findViewById(R.id.tv_read_num);
			viewHolder.tv_gift_num = (TextView) convertView.findViewById(R.id.tv_gift_num);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The avatar is loaded only when both the head image and its path exist.
		if (null != list.get(position).getHeadImage() && null != list.get(position).getHeadImage().getPath()) {
			Picasso.with(mContext).load(list.get(position).getHeadImage().getPath())
					.into(viewHolder.iv_hot_item_personal);
		}
		// The bean is read when clicked, not when bound, so the click uses whatever item sits at
		// this index at that moment.
		viewHolder.iv_hot_item_personal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, CenterAssistantActivity.class);
				it.putExtra("partnerId", list.get(position).getPartnerId());
				mContext.startActivity(it);

			}
		});
		if (null != list.get(position).getUserName()) {
			viewHolder.iv_hot_item_title.setText(list.get(position).getUserName().toString());
			// Sex "2" gets the female icon and any other non-null value the male icon; a null name
			// or sex leaves the recycled row's title and icon.
			if (null != list.get(position).getSex()) {
				if (list.get(position).getSex().equals("2")) {
					Drawable drawable_famale = mContext.getResources().getDrawable(R.mipmap.img_famale);
					// 这一步必须要做,否则不会显示.
					drawable_famale.setBounds(0, 0, drawable_famale.getMinimumWidth(),
							drawable_famale.getMinimumHeight());
					viewHolder.iv_hot_item_title.setCompoundDrawables(null, null, drawable_famale, null);
				} else {
					Drawable drawable_male = mContext.getResources().getDrawable(R.mipmap.img_male);
					// 这一步必须要做,否则不会显示.
					drawable_male.setBounds(0, 0, drawable_male.getMinimumWidth(), drawable_male.getMinimumHeight());
					viewHolder.iv_hot_item_title.setCompoundDrawables(null, null, drawable_male, null);
				}

			}
		}
		// Always set; by string concatenation a null post or base prints as the text "null", e.g.
		// "null | X".
		viewHolder.iv_hot_item_subtitle
				.setText(list.get(position).getPost() + " | " + list.get(position).getAirportBase());
		// The rank must be non-null for the string switch; "1", "2" and "3" pick the three order
		// images.
		switch (list.get(position).getRank()) {
		case "1": {
			viewHolder.iv_assistant_order.setImageResource(R.mipmap.img_order_a);
		}
			break;
		case "2": {
			viewHolder.iv_assistant_order.setImageResource(R.mipmap.img_order_b);
		}
			break;
		case "3": {
			viewHolder.iv_assistant_order.setImageResource(R.mipmap.img_order_c);
		}
			break;
		default: {
			// Any other rank sets the transparent colour resource, clearing an earlier row's rank
			// image.
			viewHolder.iv_assistant_order.setImageResource(R.color.transparent);
		}
			break;
		}

		// Counts are written only when non-null and shown through String.valueOf; a null count
		// leaves the recycled value.
		if (null != list.get(position).getFanNum()) {
			viewHolder.tv_fans_num.setText(String.valueOf(list.get(position).getFanNum()));

		}
		if (null != list.get(position).getBrowNum()) {
			viewHolder.tv_read_num.setText(String.valueOf(list.get(position).getBrowNum()));

		}
		if (null != list.get(position).getVirtualGiftNum()) {
			viewHolder.tv_gift_num.setText(String.valueOf(list.get(position).getVirtualGiftNum()));

		}
		// Passes the partner id and name as "pid" and "pname"; both are read at click time.
		viewHolder.iv_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, MessageToUserActivity.class);
				it.putExtra("pid", list.get(position).getPartnerId());
				it.putExtra("pname", list.get(position).getUserName());
				mContext.startActivity(it);

			}
		});

		return convertView;
	}

	static final class ViewHolder {
		RoundImageView iv_hot_item_personal;
		ImageView iv_assistant_order;
		ImageView iv_message;
		TextView iv_hot_item_title;
		TextView iv_hot_item_subtitle;
		TextView tv_fans_num;
		TextView tv_read_num;
		TextView tv_gift_num;
	}

}
