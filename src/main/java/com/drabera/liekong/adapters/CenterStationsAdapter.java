/*
 * Binds recruitment stations to rows with a banner, the name, the activity period and the sign-up
 * deadline, reusing the apply-station row layout. The screen width read in the constructor sets
 * each banner frame to full width and half that height. FillScreenTransformation enlarges only the
 * bitmaps that are narrower than that width. Row views are recycled through ViewHolder, and each
 * field is written only when its source value is non-null.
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

public class CenterStationsAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecruitmentWithBLOBs> list_stations;
    /**
     * Default display width in pixels, read once at construction and used for both the frame size
     * and the scaling.
     */
    int width;

    public CenterStationsAdapter() {
        super();
    }

    public CenterStationsAdapter(Context mContext, List<RecruitmentWithBLOBs> list) {
        this.mContext = mContext;
        this.list_stations = list;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

    }

    @Override
    public int getCount() {
        // Counts the list passed in, which the caller owns and may refill before calling
        // notifyDataSetChanged.
        return list_stations.size();
    }

    @Override
    public Object getItem(int position) {
        return list_stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_apply_stations_item, null);
            viewHolder.iv_apply_station = (RoundImageView) convertView.findViewById(R.id.iv_apply_station);
            viewHolder.tv_apply_station_info = (TextView) convertView.findViewById(R.id.tv_apply_station_info);
            viewHolder.tv_apply_station_time = (TextView) convertView.findViewById(R.id.tv_apply_station_time);
            viewHolder.tv_apply_station_end = (TextView) convertView.findViewById(R.id.tv_apply_station_end);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The frame is sized only when a product photo exists: on a 720 px screen it becomes 720
        // by 360.
        if (list_stations.get(position).getProductPhoto() != null) {
            ViewGroup.LayoutParams params = viewHolder.iv_apply_station.getLayoutParams();
            params.width = width;
            params.height = width / 2;
            viewHolder.iv_apply_station.setLayoutParams(params);
            if (list_stations.get(position).getProductPhoto().getPath() != null) {
                Picasso.with(mContext).load(list_stations.get(position).getProductPhoto().getPath()).transform(new FillScreenTransformation())
                        .into(viewHolder.iv_apply_station);
            }
        }
        if (list_stations.get(position).getName() != null) {
            viewHolder.tv_apply_station_info.setText(String.valueOf(list_stations.get(position).getName()));
        }
        if (list_stations.get(position).getEffectiveDate() != null) {
            // Each date is turned into a string and cut at the first space, so only its part
            // before the time is shown.
            viewHolder.tv_apply_station_time.setText("活动时间：" + String.valueOf(list_stations.get(position).getEffectiveDate()).split(" ")[0] + "至" + String.valueOf(list_stations.get(position).getExpiryDate()).split(" ")[0]);
        }
        if (list_stations.get(position).getFirstauditEndTime() != null) {
            viewHolder.tv_apply_station_end.setText("报名截止时间：" + String.valueOf(list_stations.get(position).getFirstauditEndTime()).split(" ")[0]);
        }

        return convertView;
    }

    /**
     * Caches the four child views in the row's tag, so recycled rows skip the lookups.
     */
    static final class ViewHolder {
        RoundImageView iv_apply_station;
        TextView tv_apply_station_info;
        TextView tv_apply_station_time;
        TextView tv_apply_station_end;
    }

    public class FillScreenTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            Bitmap result = source;
            // Only bitmaps narrower than the screen are changed: on a 720 px screen a 360 by 240
            // image becomes 720 by 480, while a 1000 px wide image is returned unchanged.
            if (source.getWidth() < width) {
                double y = ((double) width / source.getWidth()) * source.getHeight();
                result = Bitmap.createScaledBitmap(source, width, new Double(y).intValue(), false);
                // A new bitmap replaces the source, which Picasso expects to be recycled; when
                // createScaledBitmap returns the source itself, it is kept.
                if (result != source) {
                    source.recycle();
                }
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key in its cache entries, and it is the same whatever the width.
            return "square()";
        }
    }

}
