/*
 * Shows recharge orders in center_record_item rows, the same row layout the 空币 list uses. Each row
 * has a text built from the amount and order id, the creation time, and a paid or unpaid state.
 * Rows are recycled through a tag-held ViewHolder.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.PartnerAccountCharge;

import java.util.List;

/**
 * 我的订单：每行一张充值订单，金额、下单时间和支付状态。
 */
public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<PartnerAccountCharge> list = null;

	public OrderListAdapter(Context context, List<PartnerAccountCharge> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.center_record_item, null);
			viewHolder.tv_record_name = (TextView) convertView.findViewById(R.id.tv_record_name);
			viewHolder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
			viewHolder.tv_record_state = (TextView) convertView.findViewById(R.id.tv_record_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		PartnerAccountCharge charge = list.get(position);
		// With chargeAmount 50 and id 123 the text reads 充值50元（订单号123）; the values are
		// concatenated as their getters return them.
		viewHolder.tv_record_name.setText("充值" + charge.getChargeAmount() + "元（订单号" + charge.getId() + "）");
		viewHolder.tv_record_time.setText(charge.getCreateTime());
		// Only status "1" counts as paid; "0", any other value or null shows 未支付, since "1".equals
		// accepts null.
		viewHolder.tv_record_state.setText("1".equals(charge.getStatus()) ? "已支付" : "未支付");
		return convertView;
	}

	static final class ViewHolder {
		TextView tv_record_name;
		TextView tv_record_time;
		TextView tv_record_state;
	}

}
