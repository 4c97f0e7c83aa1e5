/*
 * Shows the fan's personal center: cover, avatar, counters, profile fields and up to four recent
 * photo thumbnails, with entries to settings, orders, kkb, followed, stations and notices.
 * onAttach registers this fragment's handler with the host, onActivityCreated reads the screen
 * width and wires the views, and onStart posts to the fan-center endpoint, so the page is
 * refetched on every start. The response fills the views, stores the head picture's id and URL for
 * the settings click, and passes the background id to MainActivity.setPid. The host must be
 * MainActivity, because onAttach, the cover click and setPid all cast to it.
 */
package com.drabera.liekong.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.CenterMyFollowedActivity;
import com.drabera.liekong.CenterMyKkbActivity;
import com.drabera.liekong.CenterMyNoticeNewsActivity;
import com.drabera.liekong.CenterMyOrderActivity;
import com.drabera.liekong.CenterMyStationsActivity;
import com.drabera.liekong.CenterSettingActivity;
import com.drabera.liekong.MainActivity;
import com.drabera.liekong.R;
import com.drabera.liekong.models.FanCenterResponseVo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterFansFragment extends Fragment {

    View view;
    /**
     * Round image views for the avatar and the four photo thumbnails.
     */
    RoundImageView iv_personal, iv_news_a, iv_news_b, iv_news_c, iv_news_d;
    Context mContext;
    HashMap<String, String> params;
    Gson gson;

    ImageView iv_cover, iv_setting;
    LinearLayout ll_a, ll_b, ll_c, ll_d, ll_news;
    TextView tv_personal, tv_order, tv_kkb, tv_follow, tv_info_signature, tv_info_nickname, tv_info_birthday, tv_info_gender, tv_info_constellation, tv_info_hometown;

    String url =  UrlServerConfig.TOFANCENTER;
    /**
     * Display width in pixels, set in onActivityCreated before initView so the cover and thumbnail
     * sizes can be derived from it.
     */
    int width;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_center_fans, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

        initView();
    }

    /**
     * img_url and img_id start empty and are filled only by the head-picture branch of a
     * successful response; the settings click sends whatever they hold at that moment, so empty
     * strings before any reply.
     */
    String img_url = "";
    String img_id = "";

    private void initView() {

        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterSettingActivity.class);
                it.putExtra("p_id", img_id);
                it.putExtra("p_url", img_url);
                // Started from the fragment with request code 1, passing the current head picture
                // id and URL as "p_id" and "p_url".
                startActivityForResult(it, 1);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        iv_cover = (ImageView) view.findViewById(R.id.iv_cover);
        ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
        layoutParams.width = width;
        // Same 0.6 ratio used in the background request URL, so the server is asked for an image
        // matching this view; a 720 px width gives a 720 x 432 cover.
        layoutParams.height = (int) (width * 0.6);
        iv_cover.setLayoutParams(layoutParams);
        iv_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crop.pickImage is handed the host activity cast to MainActivity, so the picker's
                // result is delivered to MainActivity rather than to this fragment.
                Crop.pickImage((MainActivity) mContext);
            }
        });
        iv_cover.setFocusable(true);
        iv_cover.requestFocus();
        iv_cover.setFocusableInTouchMode(true);

        iv_personal = (RoundImageView) view.findViewById(R.id.iv_personal);
        tv_personal = (TextView) view.findViewById(R.id.tv_personal);

        tv_order = (TextView) view.findViewById(R.id.tv_order);

        ll_news = (LinearLayout) view.findViewById(R.id.ll_news);
        ll_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterMyNoticeNewsActivity.class);
                // Launched through the activity context, unlike the other entries, which use the
                // fragment's startActivity; both open the screen.
                mContext.startActivity(it);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        ll_a = (LinearLayout) view.findViewById(R.id.ll_a);
        ll_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterMyOrderActivity.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        tv_kkb = (TextView) view.findViewById(R.id.tv_kkb);

        ll_b = (LinearLayout) view.findViewById(R.id.ll_b);
        ll_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterMyKkbActivity.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        tv_follow = (TextView) view.findViewById(R.id.tv_follow);

        ll_c = (LinearLayout) view.findViewById(R.id.ll_c);
        ll_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterMyFollowedActivity.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        ll_d = (LinearLayout) view.findViewById(R.id.ll_d);
        ll_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, CenterMyStationsActivity.class);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        iv_news_a = (RoundImageView) view.findViewById(R.id.iv_news_a);
        iv_news_b = (RoundImageView) view.findViewById(R.id.iv_news_b);
        iv_news_c = (RoundImageView) view.findViewById(R.id.iv_news_c);
        iv_news_d = (RoundImageView) view.findViewById(R.id.iv_news_d);

        tv_info_signature = (TextView) view.findViewById(R.id.tv_info_signature);
        tv_info_nickname = (TextView) view.findViewById(R.id.tv_info_nickname);
        tv_info_birthday = (TextView) view.findViewById(R.id.tv_info_birthday);
        tv_info_gender = (TextView) view.findViewById(R.id.tv_info_gender);
        tv_info_constellation = (TextView) view.findViewById(R.id.tv_info_constellation);
        tv_info_hometown = (TextView) view.findViewById(R.id.tv_info_hometown);
    }

    private void initData() {

        // A fresh Gson is built on each fetch, before the asynchronous post whose callback uses
        // it.
        gson = new Gson();
        // Unlike the chief page, no "partnerId" is added, so only the common parameters are sent.
        params = Utils.postCommentParams(mContext);

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type p_type = new TypeToken<InfoJsonBean<FanCenterResponseVo>>(){}.getType();
                    InfoJsonBean<FanCenterResponseVo>  info = gson.fromJson(response, p_type);

                    if (info.getResult().getResultCode().equals("1000")){
                        // The settings icon is made visible only once a success reply arrives.
                        iv_setting.setVisibility(View.VISIBLE);

                        //background
                        if (info.getData().getBgpic()!=null){
                            ((MainActivity)mContext).setPid(info.getData().getBgpic().getId()==null?"":info.getData().getBgpic().getId());

                            // The background is requested at the cover's size, with handletype=12;
                            // for a 1080 px width the query ends width=1080&height=648.
                            Picasso.with(mContext)
                                    .load(info.getData().getBgpic().getPath()+"?handletype=12&width="+width+"&height="+(int) (width * 0.6))
                                    .into(iv_cover);
                        }
                        //headpic
                        if (info.getData().getHeadpic()!=null){

                            // img_id falls back to an empty string when the head picture has no
                            // id.
                            img_id = info.getData().getHeadpic().getId()==null?"":info.getData().getHeadpic().getId();
                            // The size comes from the last measure pass, so both values are 0 if
                            // iv_personal has not been measured when the response arrives.
                            img_url = info.getData().getHeadpic().getPath()+"?handletype=11&width="+iv_personal.getMeasuredWidth()+"&height="+ iv_personal.getMeasuredHeight();

                            Picasso.with(mContext)
                                    .load(img_url)
                                    .into(iv_personal);
                        }

                        // Each counter is set only when its value is non-null, so a missing value
                        // leaves the previous text in place.
                        if (info.getData().getOrdernum()!=null){
                            tv_order.setText(info.getData().getOrdernum().toString());
                        }

                        // The kkb balance needs both the balance object and its total to be
                        // present.
                        if (info.getData().getPartnerAccountBlance()!=null&&info.getData().getPartnerAccountBlance().getBalanceTotal()!=null){
                            tv_kkb.setText(info.getData().getPartnerAccountBlance().getBalanceTotal().toString());
                        }

                        if (info.getData().getFlighternum()!=null){
                            tv_follow.setText(info.getData().getFlighternum().toString());
                        }

                        if (info.getData().getPartner()!=null){

                            tv_personal.setText(info.getData().getPartner().getUserName());
                            // The sex value is compared through toString with "2": "2" selects the
                            // female icon and label, and any other non-null value selects the male
                            // ones.
                            if (info.getData().getPartner().getSex()!=null){
                                if (info.getData().getPartner().getSex().toString().equals("2")){
                                    Drawable drawable_famale = mContext.getResources().getDrawable(R.mipmap.img_famale);
                                    // setBounds is required because setCompoundDrawables draws
                                    // with the drawable's current bounds and does not apply its
                                    // intrinsic size.
                                    drawable_famale.setBounds(0, 0, drawable_famale.getMinimumWidth(), drawable_famale.getMinimumHeight());
                                    tv_personal.setCompoundDrawables(null, null, drawable_famale, null);
                                    tv_info_gender.setText("女");
                                }else {
                                    Drawable drawable_male = mContext.getResources().getDrawable(R.mipmap.img_male);
                                    drawable_male.setBounds(0, 0, drawable_male.getMinimumWidth(), drawable_male.getMinimumHeight());
                                    tv_personal.setCompoundDrawables(null, null, drawable_male, null);
                                    tv_info_gender.setText("男");
                                }
                            }

                            if(info.getData().getPartner().getIntroduction()!=null){
                                tv_info_signature.setText(info.getData().getPartner().getIntroduction().toString());
                            }

                            if(info.getData().getPartner().getUserName()!=null){
                                tv_info_nickname.setText(info.getData().getPartner().getUserName().toString());
                            }

                            if(info.getData().getPartner().getBirthday()!=null){
                                // Only the text before the first space is shown; a value without a
                                // space is shown whole.
                                tv_info_birthday.setText(info.getData().getPartner().getBirthday().split(" ")[0]);
                            }

                            if(info.getData().getPartner().getHoroscope()!=null){
                                tv_info_constellation.setText(info.getData().getPartner().getHoroscope().toString());
                            }

                            if(info.getData().getPartner().getHome()!=null){
                                tv_info_hometown.setText(info.getData().getPartner().getHome().toString());
                            }

                            // A null photo list is treated as size 0, so no thumbnail is loaded.
                            int size = 0;
                            if (info.getData().getCardfirstphotolist() != null){
                                size = info.getData().getCardfirstphotolist().size();
                            }

                            // The nested checks fill iv_news_a to iv_news_d in order for the first
                            // four entries at most. Entries beyond four are ignored, and with
                            // fewer entries the remaining slots keep their earlier images. Each
                            // thumbnail is requested square at a fifth of the screen width, 216 x
                            // 216 for a 1080 px display.
                            if (size>0){
                                Picasso.with(mContext)
                                        .load(info.getData().getCardfirstphotolist().get(0).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
                                        .into(iv_news_a);
                                if (size>1){
                                    Picasso.with(mContext)
                                            .load(info.getData().getCardfirstphotolist().get(1).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
                                            .into(iv_news_b);
                                    if (size>2){
                                        Picasso.with(mContext)
                                                .load(info.getData().getCardfirstphotolist().get(2).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
                                                .into(iv_news_c);
                                        if (size>3){
                                            Picasso.with(mContext)
                                                    .load(info.getData().getCardfirstphotolist().get(3).getPath()+"?handletype=11&width="+width/5+"&height="+width/5)
                                                    .into(iv_news_d);
                                        }
                                    }
                                }
                            }
                        }
                    }else {
                        // Apart from "3436", which goes to Utils.isCheckOut, any failure code
                        // shows the server's view message as a toast.
                        if (info.getResult().getResultCode().equals("3436")){
                            Utils.isCheckOut(mContext);
                        }else {
                            Toast.makeText(mContext, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }
        });
    }

    /**
     * Created when the fragment is constructed, so it is bound to the constructing thread's
     * looper. A message with what 0 sets the cover from the URI string under "pic"; other values
     * are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    iv_cover.setImageURI(Uri.parse(msg.getData().getString("pic")));
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).setHandler(handler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fetching in onStart rather than onActivityCreated reloads the page each time the
        // fragment becomes visible again. The views already exist at this point, because
        // onActivityCreated runs before onStart.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
