/*
 * Fills the photo grid of a post by inflating one item layout per cell and loading a square
 * thumbnail into it with Picasso. The thumbnail's requested size is one third of the screen width,
 * and the size parameters are appended to the photo's path.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.ProductPhoto;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 动态详情的图片九宫格：每张图一个缩略图，点击由所在的 GridView 处理
 */
public class SquareNewsPhotoAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductPhoto> list;
	/**
	 * Screen width in pixels, read once when the adapter is built.
	 */
	int width;

	public SquareNewsPhotoAdapter(Context context, List<ProductPhoto> list) {
		this.mContext = context;
		this.list = list;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// For example, a 1080 px wide screen makes every thumbnail request ask for 360 by 360.
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// 没有图片的动态传来的可能是 null
		return list == null ? 0 : list.size();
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
			// Grids recycle cells, so only a cell with no reused view needs inflating.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.square_news_photo_item, parent, false);
		}
		// Loading into a reused ImageView replaces whatever request Picasso last had for that
		// view.
		Picasso.with(mContext)
				.load(list.get(position).getPath() + "?handletype=11&width=" + (width / 3) + "&height=" + (width / 3))
				.into((ImageView) convertView.findViewById(R.id.iv_photo));
		return convertView;
	}
}
