/*
 * Drives the picture grid on the publish-a-post screen: each map in the list is one cell, read
 * only through its "photoUri" entry. A normal entry is shown as a 200 by 200 center-cropped
 * thumbnail. The marker entry "button" instead shows the add control. Tapping that control
 * launches the system image picker, so adding the picked image to the list happens in the hosting
 * Activity.
 */
package com.drabera.liekong.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabera.liekong.R;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

/**
 * 发动态的图片格子：每项的 "photoUri" 是选中图片的 content:// 地址，
 * 或 "button"（最后一格的添加按钮，点击打开相册，结果回到所在 Activity 的 onActivityResult）
 */
public class SquareNewsPhotoPubAdapter extends BaseAdapter {
	/** 选图的请求码；SquareNewsPubActivity 不区分请求码 */
	public static final int PICK_PHOTO = 1;
	private Context mContext;
	/**
	 * Untyped maps, one per cell; the hosting screen owns the list and its order.
	 */
	private List<HashMap> list;

	public SquareNewsPhotoPubAdapter(Context context, List<HashMap> list) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.square_news_photo_pub_item, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_photo);
		View add = convertView.findViewById(R.id.tv_add);
		// String.valueOf turns whatever object the map holds into text, both for the marker
		// comparison and for Uri.parse.
		String uri = String.valueOf(list.get(position).get("photoUri"));
		if ("button".equals(uri)) {
			// Both branches set this visibility because a recycled cell may have shown the other
			// kind of item last time.
			add.setVisibility(View.VISIBLE);
			// mContext must be an Activity, because the cast here fails for any other Context.
			add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) mContext).startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
				}
			});
		} else {
			add.setVisibility(View.GONE);
			// The fixed resize keeps the decoded bitmap small whatever the source image size, and
			// centerCrop fills the square cell.
			Picasso.with(mContext).load(Uri.parse(uri)).resize(200, 200).centerCrop().into(iv);
		}
		return convertView;
	}
}
