/*
 * Pages banner images in a ViewPager, with one inflated view per BannerBean, and opens a web page
 * when a banner of type 1 is tapped. instantiateItem adds the view to the container and returns it
 * as the page key. isViewFromObject compares by identity, and destroyItem removes that same view.
 */
package com.drabera.liekong.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabera.liekong.R;
import com.drabera.liekong.WebActivity;
import com.drabera.liekong.models.BannerBean;
import com.drabera.liekong.models.PicProductPhoto;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BannerAdapter extends PagerAdapter {

    private List<BannerBean> datas;
    private Context _context;

    public BannerAdapter(Context context, List<BannerBean> datas) {
        this.datas = datas;
        this._context = context;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages.
        return datas != null && datas.size() >= 1 ? datas.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View v = null;
        // With no data nothing is added and null is returned; getCount is zero in that case.
        if (datas != null && datas.size() >= 1) {
            v = LayoutInflater.from(_context).inflate(R.layout.banner_image_style, null, false);
            ImageView piv = (ImageView) v.findViewById(R.id.iv_banner);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type is read from the list at tap time, not when the page was built; a
                    // null type ignores the tap.
                    String keyStr = datas.get(position).getType();
                    if (keyStr == null) {
                        return;
                    }
                    // The type string is parsed as a decimal integer, and that number picks the
                    // action in the switch below.
                    int key = Integer.parseInt(keyStr);
                    final BannerBean _bannerBean = datas.get(position);
                    // Only type 1 opens WebActivity with the banner's url; every other number does
                    // nothing.
                    switch (key) {
                        case 1:
                            Intent it = new Intent(_context, WebActivity.class);
                            it.putExtra("url", _bannerBean.getUrl());
                            it.putExtra("title", "心灵");
                            _context.startActivity(it);
                            break;
                        default:
                            break;
                    }
                }
            });
            // The background color shows until Picasso has loaded the image into the view.
            piv.setBackgroundColor(_context.getResources().getColor(R.color.personal_info_pic_cover_bg));
            PicProductPhoto pic = datas.get(position).getPicProductPhoto();
            Picasso.with(_context).load(pic.getPath()).into(piv);
            container.addView(v);
        }
        return v;
    }
}
