/*
 * Binds a list of CommentInfo entries into rows of the comm_comment_content layout, showing the
 * commenter's avatar, name, comment text and time.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.CommentInfo;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SquareNewsDetailAdapter extends BaseAdapter{
	private Context mContext = null;
	private List<CommentInfo> comment_list = null;
	
	public SquareNewsDetailAdapter(){
		super();
	}
	
	/**
	 * Takes a raw List, which is stored as a List<CommentInfo>; items of another type fail only
	 * when getView reads them.
	 */
	public SquareNewsDetailAdapter(Context context,List list){
		this.mContext = context;
		this.comment_list =list;
	}
	
	@Override
	public int getCount() {
		return comment_list.size();
	}

	@Override
	public Object getItem(int position) {
		return comment_list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the id.
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Inflates a fresh row on every call and ignores convertView, so no text from a previous
		// comment carries over; a null field leaves the layout's default text.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.comm_comment_content, null);
		
		Picasso.with(mContext).load(comment_list.get(position).getCommenterHeadPic()).into((ImageView) convertView.findViewById(R.id.iv_comment_item_personal));
		
		if (comment_list.get(position).getCommenterName() != null) {
			((TextView) convertView.findViewById(R.id.iv_hot_detail_item_title)).setText(comment_list.get(position).getCommenterName().toString());
			
		}
		
		if(comment_list.get(position).getCommentContent() != null){
			((TextView) convertView.findViewById(R.id.iv_hot_detail_item_subtitle)).setText(comment_list.get(position).getCommentContent());
		}
		
		if(comment_list.get(position).getCreateTimestr() != null){
			((TextView) convertView.findViewById(R.id.time_show)).setText(comment_list.get(position).getCreateTimestr());
		}
		
		return convertView;
	}
}
