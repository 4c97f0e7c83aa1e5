/*
 * Binds RecruitmentWithBLOBs entries to rows of activity_apply_stations_item. Each row shows a
 * photo as wide as the screen and half as tall, a name, and an activity date range. The screen
 * width is read once in the constructor and shared with the inner FillScreenTransformation, which
 * upscales narrower bitmaps to that width before Picasso shows them. Rows are recycled through a
 * ViewHolder stored in the view tag.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class VoteStationsAdapter extends BaseAdapter {
	private List<RecruitmentWithBLOBs> list_stations;
	private Context mContext;	
	/**
	 * Screen width in pixels; it sets the photo view's width, half of it sets the height, and it
	 * is the transformation's target width.
	 */
	int width;
	
	public VoteStationsAdapter(){}
	public VoteStationsAdapter(Context mContext, List<RecruitmentWithBLOBs> list) {
		this.mContext = mContext;
		this.list_stations = list;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();

		
	}
	
	@Override
	public int getCount() {
		return list_stations.size();
	}

	@Override
	public Object getItem(int position) {		
		return list_stations.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and view lookup happen only for new rows; recycled rows reuse the holder from
		// their tag.
		if (convertView == null) {			
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_apply_stations_item, null);
			
			viewHolder.iv_apply_station = (RoundImageView) convertView
					.findViewById(R.id.iv_apply_station);
			viewHolder.tv_apply_station_info = (TextView) convertView
					.findViewById(R.id.tv_apply_station_info);
			viewHolder.tv_apply_station_time = (TextView) convertView
					.findViewById(R.id.tv_apply_station_time);
			viewHolder.tv_apply_station_end = (TextView) convertView
					.findViewById(R.id.tv_apply_station_end);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (list_stations.get(position).getProductPhoto()!=null) {
			// The view is resized before loading, e.g. a 1080 px screen gives a 1080x540 view;
			// rows with no photo keep the recycled row's size and image.
			ViewGroup.LayoutParams layoutParams=viewHolder.iv_apply_station.getLayoutParams();
			layoutParams.width=width;
			layoutParams.height=width/2;
			viewHolder.iv_apply_station.setLayoutParams(layoutParams);
			Picasso.with(mContext)
			.load(list_stations.get(position).getProductPhoto().getPath())
			.transform(new FillScreenTransformation())
			.into(viewHolder.iv_apply_station);
			
		}
		if (list_stations.get(position).getName()!=null) {
			viewHolder.tv_apply_station_info.setText(list_stations.get(position).getName());
		}
		if (list_stations.get(position).getEffectiveDate()!=null) {
			// String.valueOf then split(" ")[0] keeps only the text before the first space of each
			// date's string form; a null expiry date prints as the text null.
			viewHolder.tv_apply_station_time.setText("活动时间："+String.valueOf(list_stations.get(position).getEffectiveDate()).split(" ")[0]+"至"+String.valueOf(list_stations.get(position).getExpiryDate()).split(" ")[0]);
		}		

		return convertView;
	}


	  //图片拉伸
	  public class FillScreenTransformation implements Transformation {

		@Override
	    public Bitmap transform(Bitmap source) {
		    Bitmap result = source;
	        // Only bitmaps narrower than the screen are scaled, keeping their aspect ratio; e.g. a
	        // 540x300 source on a 1080 screen gives 1080/540*300 = 600, so 1080x600. Wider or
	        // equal sources pass through unchanged.
	        if (source.getWidth() < width) {
	            double targetHeight = (double) width / source.getWidth() * source.getHeight();
	            result = Bitmap.createScaledBitmap(source, width, (int) targetHeight, false);
	            // Picasso expects a transformation to recycle its input when it returns a new
	            // bitmap, and createScaledBitmap can return the same object, so recycling happens
	            // only if they differ.
	            if (result != source) {
	                source.recycle();
	            }
	        }
	        return result;    	
		}
		@Override
	    public String key() {
		    // Picasso adds this string to its cache key for transformed images; it is constant, so
		    // it does not vary with the width.
		    return "square()";
		}  
	  }	  
	/**
	 * Caches one row's child views, stored via setTag on the row.
	 */
	static final class ViewHolder {
		RoundImageView iv_apply_station;//图片
		TextView tv_apply_station_info;//消息
		TextView tv_apply_station_time;//时间
		TextView tv_apply_station_end;//结束
	}	

}
