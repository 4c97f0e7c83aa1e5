/*
 * Binds recruitment stations to rows that show a banner image, a status badge, the name and two
 * date lines. The constructor reads the screen width once. getView sizes each banner frame to that
 * width and half of it, and FillScreenTransformation rescales the downloaded bitmap to the same
 * width while keeping its aspect ratio. Rows are recycled through ViewHolder, so each text and the
 * badge are set only when their source field is non-null and otherwise keep what the reused row
 * last showed.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabera.liekong.R;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

public class ApplyStationsAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecruitmentWithBLOBs> list_stations;
    /**
     * Screen width in pixels from the default display, read only in the constructor; it sizes the
     * banner frame and drives the bitmap scaling.
     */
    int width;

    public ApplyStationsAdapter() {
        super();
    }

    public ApplyStationsAdapter(Context mContext, List<RecruitmentWithBLOBs> list) {
        this.mContext = mContext;
        this.list_stations = list;
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes the owner makes appear after
        // notifyDataSetChanged.
        return list_stations.size();
    }

    @Override
    public Object getItem(int position) {
        return list_stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not a station id, so ids follow list order.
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
            viewHolder.iv_apply_state = (ImageView) convertView.findViewById(R.id.iv_apply_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row drops the banner of the station it showed before, and its pending load.
        Picasso.with(mContext).cancelRequest(viewHolder.iv_apply_station);
        viewHolder.iv_apply_station.setImageDrawable(null);
        if (list_stations.get(position).getProductPhoto() != null) {
            // The existing layout params are changed in place; on a 1080 px wide screen the banner
            // frame becomes 1080 by 540.
            ViewGroup.LayoutParams params = viewHolder.iv_apply_station.getLayoutParams();
            params.width = width;
            params.height = width / 2;
            viewHolder.iv_apply_station.setLayoutParams(params);
            if (list_stations.get(position).getProductPhoto().getPath() != null) {
                // FillScreenTransformation scales the bitmap to the screen width before display; a
                // null path leaves the image cleared as above.
                Picasso.with(mContext).load(list_stations.get(position).getProductPhoto().getPath()).transform(new FillScreenTransformation())
                        .into(viewHolder.iv_apply_station);
            }
        }
        if (list_stations.get(position).getFlag() != null) {
            // Values other than "0", "1" and "2" leave the badge unchanged.
            switch (list_stations.get(position).getFlag()) {
                case "0":
                    viewHolder.iv_apply_state.setImageResource(R.mipmap.img_apply_coming);
                    break;
                case "1":
                    viewHolder.iv_apply_state.setImageResource(R.mipmap.img_apply_during);
                    break;
                case "2":
                    viewHolder.iv_apply_state.setImageResource(R.mipmap.img_apply_end);
                    break;
            }
        }
        if (list_stations.get(position).getName() != null) {
            viewHolder.tv_apply_station_info.setText(String.valueOf(list_stations.get(position).getName()));
        }
        if (list_stations.get(position).getEffectiveDate() != null) {
            // Dates are turned into strings and cut at the first space, so a value shaped like
            // "day time" keeps only the day part.
            viewHolder.tv_apply_station_time.setText("活动时间：" + String.valueOf(list_stations.get(position).getEffectiveDate()).split(" ")[0] + "至" + String.valueOf(list_stations.get(position).getExpiryDate()).split(" ")[0]);
        }
        if (list_stations.get(position).getFirstauditEndTime() != null) {
            viewHolder.tv_apply_station_end.setText("报名截止时间：" + String.valueOf(list_stations.get(position).getFirstauditEndTime()).split(" ")[0]);
        }

        return convertView;
    }

    /**
     * Holds the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        RoundImageView iv_apply_station;
        TextView tv_apply_station_info;
        TextView tv_apply_station_time;
        TextView tv_apply_station_end;
        ImageView iv_apply_state;
    }

    /**
     * An inner, non-static class, so it reads the adapter's width field.
     */
    public class FillScreenTransformation implements Transformation {

        @Override public Bitmap transform(Bitmap source) {
            // The height keeps the aspect ratio: a 540 by 360 source on a 1080 px screen gives y =
            // (1080 / 540) × 360 = 720; bitmaps wider than the screen are scaled down the same
            // way.
            double y =((double)width / source.getWidth()) * source.getHeight();
            Bitmap result = Bitmap.createScaledBitmap(source, width, new Double(y).intValue(), false);
            // Picasso expects the source to be recycled when a new bitmap is returned;
            // createScaledBitmap can return the source itself when the size already matches, and
            // that bitmap must stay alive.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override public String key() {
            // Picasso uses this string in its cache key, and it is the same for every width.
            return "square()";
        }
    }

}
