/*
 * Shows a chief's center page with a cover image sized to the screen, a vote entry that opens
 * VoteStationsActivity, and one post to the fan-center endpoint. onActivityCreated runs after
 * onCreateView, so the inflated view exists before initView looks up its children. mContext and
 * gson are also set before initData's asynchronous callback reads them. The reply is parsed as
 * InfoJsonBean<FanCenterResponseVo>, and only its result code is acted on: "3436" goes to
 * Utils.isCheckOut and any code other than "1000" shows the server's view message.
 */
package com.drabera.liekong.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.R;
import com.drabera.liekong.VoteStationsActivity;
import com.drabera.liekong.models.FanCenterResponseVo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterChiefFragment extends Fragment {

    View view;
    Context mContext;
    HashMap<String, String> params;
    Gson gson;

    ImageView iv_cover;
    LinearLayout ll_vote, ll_vote_info;

    /**
     * Read once when the fragment is constructed; CenterFansFragment posts to the same endpoint.
     */
    String url = UrlServerConfig.TOFANCENTER;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not resolved against
        // the container.
        view = inflater.inflate(R.layout.fragment_center_chief, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getActivity is non-null by now, so mContext stays valid for the listeners and the
        // network callback below.
        mContext = getActivity();
        gson = new Gson();

        initView();
        initData();
    }

    private void initView(){
        iv_cover= (ImageView) view.findViewById(R.id.iv_cover);
        ViewGroup.LayoutParams layoutParams = iv_cover.getLayoutParams();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The cover takes the full display width in pixels, and its height is 0.6 of that,
        // truncated by the int cast; a 1080 px wide display gives a 1080 x 648 cover.
        layoutParams.width=wm.getDefaultDisplay().getWidth();
        layoutParams.height=(int)(wm.getDefaultDisplay().getWidth()*0.6);
        iv_cover.setLayoutParams(layoutParams);
        // Making the cover focusable and requesting focus gives it the initial focus in this
        // layout.
        iv_cover.setFocusable(true);
        iv_cover.requestFocus();
        iv_cover.setFocusableInTouchMode(true);

        ll_vote= (LinearLayout) view.findViewById(R.id.ll_vote);
        ll_vote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,VoteStationsActivity.class);
                startActivity(intent);
                // overridePendingTransition has to follow startActivity so the right_in/right_out
                // slide applies to that transition.
                getActivity().overridePendingTransition(R.anim.right_in,R.anim.right_out);
            }
        });

        ll_vote_info= (LinearLayout) view.findViewById(R.id.ll_vote_info);
        ll_vote_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    private void initData(){

        // The common post parameters come from Utils.postCommentParams, and the value stored under
        // "bi.mi" is copied to "partnerId"; if that key is absent, put stores null.
        params = Utils.postCommentParams(mContext);
        params.put("partnerId", params.get("bi.mi"));

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {
                // A null or empty body shows the connection toast instead of being parsed.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(mContext, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
                    // a FanCenterResponseVo for the data part rather than a map.
                    Type p_type = new TypeToken<InfoJsonBean<FanCenterResponseVo>>(){}.getType();
                    InfoJsonBean<FanCenterResponseVo>  info = gson.fromJson(response, p_type);

                    // Result codes are compared as strings, and only "1000" counts as success.
                    if (info.getResult().getResultCode().equals("1000")){

                    }else {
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

}
