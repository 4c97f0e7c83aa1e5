/*
 * Shows one private-letter conversation as chat bubbles, choosing the layout per message by
 * comparing its sender id with the user id stored in preferences. Because the layout depends on
 * the sender, getView inflates a new row on every call and does not reuse convertView.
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
import com.squareup.picasso.Picasso;

import java.util.List;

public class MessageAmongAdapter extends BaseAdapter {

	private Context mContext;
	private List<PLetterVo> message_list = null;
	String userId = "";

	public MessageAmongAdapter() {
		super();
	}

	public MessageAmongAdapter(Context context, List list) {
		this.mContext = context;
		this.message_list = list;
		// Read once at construction; if no id is stored it is empty, so only messages whose sender
		// id is empty take the "mine" layout.
		userId = PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_id", "");
	}

	@Override
	public int getCount() {
		return message_list.size();
	}

	@Override
	public Object getItem(int position) {
		return message_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// The sender id must be non-null, since equals is called on it.
		if (message_list.get(position).getFromId().equals(userId)) {
			view = LayoutInflater.from(mContext).inflate(R.layout.message_item_mine, null);
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.message_item_other, null);
		}
		// Text and head image are set only when present; the freshly inflated row otherwise keeps
		// its layout defaults.
		if (null != message_list.get(position).getContent()) {
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
			tv_message.setText(message_list.get(position).getContent().toString());
		}
		if (null != message_list.get(position).getHeadImgPath()) {
			RoundImageView iv_personal = (RoundImageView) view.findViewById(R.id.iv_personal);
			Picasso.with(mContext).load(message_list.get(position).getHeadImgPath()).into(iv_personal);
		}
		return view;
	}

}
