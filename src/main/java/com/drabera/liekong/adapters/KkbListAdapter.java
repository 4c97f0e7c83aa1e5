/*
 * Binds a list of PartnerAccount records to center_record_item rows for the 空币 history, showing
 * the reason, the creation time and a signed amount. Rows reuse recycled views through a
 * ViewHolder kept as the view's tag. The list is held by reference, so changes to it show once the
 * adapter is notified.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.PartnerAccount;

import java.util.List;

/**
 * 我的空币：每行一条空币变动，来源、时间和数额（收入带“+”）。
 */
public class KkbListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PartnerAccount> list = null;

	public KkbListAdapter(Context context, List<PartnerAccount> list) {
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.center_record_item, null);
			viewHolder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
			viewHolder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
			viewHolder.tv_record_state = (TextView) convertView.findViewById(R.id.tv_record_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PartnerAccount record = list.get(position);
		String amount = record.getAmount();
		viewHolder.tv_record_name.setText(record.getReason());
		viewHolder.tv_record_time.setText(record.getCreateTime());
		// Only a leading "-" marks spending; anything else, zero included, gets "+": "20" shows
		// "+20", "0" shows "+0", and "-5" stays "-5".
		viewHolder.tv_record_state.setText(amount.startsWith("-") ? amount : "+" + amount);
		return convertView;
	}

	static final class ViewHolder {
		TextView tv_record_name;
		TextView tv_record_time;
		TextView tv_record_state;
	}

}
