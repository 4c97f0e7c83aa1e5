/*
 * Binds a list of EnrollWithBLOBs entries to rows of the vote_list_item layout. The constructor
 * reads the screen width once, builds a request parameter map and prepares two bounded support
 * icons. getView then reuses rows through a ViewHolder kept in the row tag. From the entry at each
 * position it fills the photo, rank badge, vote count, code, nickname and like state. The type
 * given to the constructor decides whether the vote count appears.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabera.liekong.R;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.tools.SystemUtils;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class VotePassedListAdapter extends BaseAdapter {
	//投票单个列表
	private List<EnrollWithBLOBs> list = null;	 
	private Context mContext;
	/**
	 * Only 0 shows the vote count; any other value hides tv_vote_count on every row.
	 */
	private int type;//为0时显示票数
	/**
	 * Screen width in pixels, read once in the constructor; photos are requested as a width/2
	 * square, e.g. 1080 gives 540x540.
	 */
	int width;
	//JSON转换类
	Gson gson;
	//key-value
	HashMap<String, String> params;
	Drawable drawable_on;
	Drawable drawable_off;
	/**
	 * Leaves every field unset; only the three-argument constructor prepares the list, width and
	 * icons that getView relies on.
	 */
	public VotePassedListAdapter(){}
	public VotePassedListAdapter(Context mContext, List<EnrollWithBLOBs> list, int type) {
		this.mContext = mContext;
		this.list = list;	
		this.type = type;	
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		gson=new Gson();
		//自定义工具类
		params =  Utils.postCommentParams(mContext);	
		// Copies the value stored under "bi.mi" into "fromparterId"; if "bi.mi" is absent the new
		// entry is null.
		params.put("fromparterId", params.get("bi.mi"));
		//设备唯一标识符
		new SystemUtils(mContext);
		params.put("machineCode", SystemUtils.getUniqueId());
		drawable_on= mContext.getResources().getDrawable(R.mipmap.img_support_on);
		// setCompoundDrawables draws a drawable only within its bounds, so each icon is bounded to
		// its own minimum size here, once, for reuse by every row.
		drawable_on.setBounds(0, 0, drawable_on.getMinimumWidth(), drawable_on.getMinimumHeight());
		drawable_off= mContext.getResources().getDrawable(R.mipmap.img_support_off);
		drawable_off.setBounds(0, 0, drawable_off.getMinimumWidth(), drawable_off.getMinimumHeight());
		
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
		
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when there is no recycled view; recycled rows bring their
		// ViewHolder back through the tag, which avoids repeated findViewById calls.
		if (convertView == null) {			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.vote_list_item, null);	

			viewHolder.riv_pic_show = (RoundImageView) convertView
					.findViewById(R.id.riv_pic_show);
			viewHolder.iv_pic_order = (ImageView) convertView
					.findViewById(R.id.iv_pic_order);
			viewHolder.tv_vote_count = (TextView) convertView
					.findViewById(R.id.tv_vote_count);
			viewHolder.tv_vote_code = (TextView) convertView
					.findViewById(R.id.tv_vote_code);
			viewHolder.tv_nickname = (TextView) convertView
					.findViewById(R.id.tv_nickname);
			viewHolder.tv_support = (TextView) convertView
					.findViewById(R.id.tv_support);
			viewHolder.tv_submit = (TextView) convertView
					.findViewById(R.id.tv_submit);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}				
		// The query asks the server for a square thumbnail half the screen wide; with a null path
		// the recycled row keeps its previous image.
		if (list.get(position).getVoteImagePath() != null) {
			Picasso.with(mContext)
					.load(list.get(position).getVoteImagePath()
							+ "?handletype=11&width="+width/2+"&height="+width/2)
					.into(viewHolder.riv_pic_show);

		}

		// Ranks "1", "2" and "3" get badges and any other value gets a transparent image; a null
		// rank leaves whatever badge the recycled row had.
		if (list.get(position).getRank()!= null) {
			switch (list.get(position).getRank()) {
			case "1":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_order_a);
				break;
			case "2":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_order_b);
				break;
			case "3":
				viewHolder.iv_pic_order.setImageResource(R.mipmap.img_order_c);
				break;
			default:
				viewHolder.iv_pic_order.setImageResource(R.color.transparent);
				break;
			}
		}
		// For example, type 0 with a ticket number of 12 shows "12票"; a null number hides the
		// count even when type is 0.
		if (type==0&&list.get(position).getTiketNum()!=null) {
			viewHolder.tv_vote_count.setVisibility(View.VISIBLE);
			viewHolder.tv_vote_count.setText(list.get(position).getTiketNum()+"票");
		}else {
			viewHolder.tv_vote_count.setVisibility(View.GONE);
		}
		if (list.get(position).getVoteCode()!=null) {
			viewHolder.tv_vote_code.setText("No."+list.get(position).getVoteCode());
		}else{
			viewHolder.tv_vote_code.setText("No.--");
		}
		if (list.get(position).getNickname()!= null) {
			viewHolder.tv_nickname.setText(list.get(position).getNickname());
		}
		// A null like count leaves the recycled row's previous text in place.
		if (list.get(position).getZanNum() != null) {
			viewHolder.tv_support.setText(list.get(position).getZanNum());
		}
		viewHolder.tv_submit.setVisibility(View.GONE);
		//是否点赞
		if ("1".equals(list.get(position).getIsZan())) {
			viewHolder.tv_support.setTag("1");
		}else {
			viewHolder.tv_support.setTag("0");
		}	
		// A liked row shows the on icon and stops taking clicks, while an unliked row shows the
		// off icon and stays clickable.
		if (viewHolder.tv_support.getTag().equals("1")) {
			viewHolder.tv_support.setCompoundDrawables(drawable_on, null, null, null);
			viewHolder.tv_support.setClickable(false);
		}else{
			viewHolder.tv_support.setCompoundDrawables(drawable_off, null, null, null);
			viewHolder.tv_support.setClickable(true);
		}	
		return convertView;
	}

	/**
	 * Holds one row's child views and is stored in the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static final class ViewHolder {
		RoundImageView riv_pic_show;//图片
		ImageView iv_pic_order;//排序排名
		TextView tv_vote_count;//获得票数
		TextView tv_vote_code;//投票编号
		TextView tv_nickname;//昵称	
		TextView tv_support;//点赞数
		TextView tv_submit;//投票按钮（不显示）
	}	

}
