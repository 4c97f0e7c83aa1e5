/*
 * Composes and publishes a card made of text, up to nine photos and the city from a Baidu
 * LocationClient. onCreate starts location, and the listener writes the city into tv_location and
 * stops the client after the first fix. Picking a photo in onActivityResult adds it to the grid;
 * when no cardId exists yet, it first posts the card to url_send to get an id and then uploads the
 * photo under that id through postPic. Send posts to the same url_send with flag "1" and the
 * existing cardId, then closes the screen on success. cardId, flag and params are shared by these
 * paths, and they must run in that order.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.SquareNewsPhotoPubAdapter;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.MyGridView;
import com.squareup.okhttp.Request;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SquareNewsPubActivity extends AppCompatActivity {
    Gson gson;
    TextView tv_location;
    TextView tv_return;
    TextView tv_send;
    EditText ev_pub_content;
    TextView tv_left;
    HashMap<String, String> params;
    SquareNewsPhotoPubAdapter sa_grid;
    MyGridView gv;
    public LocationClient mLocationClient = null;
    /**
     * Created at construction but only receives fixes after onCreate registers it with
     * mLocationClient.
     */
    public BDLocationListener myListener = new MyLocationListener();

    /**
     * Holds maps from "photoUri" to a URI string. It starts with only the "button" placeholder,
     * and onActivityResult inserts each photo before the last entry.
     */
    List<HashMap> photo_list = new ArrayList<>();
    String url_send = UrlServerConfig.SENDDYNAMIC;
    String url_post_pic = UrlServerConfig.UPLOADAPP;
    /**
     * Empty until the first photo's card post returns an id. postCard then sends it as "id", and
     * postPic sends it as "productPhoto.costomId".
     */
    String cardId = "";
    /**
     * Sent as "flag" with each card post: "0" for posts made while adding photos, and "1" once
     * send has been tapped.
     */
    String flag = "0";
    /**
     * Character limit that both the counter and the send check use.
     */
    int maxLength = 150;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_news_pub);
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        // The options are applied before start, so the first fix already uses them.
        initLocation();
        mLocationClient.start();
        gson = new Gson();

        // placeholder entry for the add-photo button at the end of the grid
        HashMap map_init = new HashMap();
        map_init.put("photoUri", "button");
        photo_list.add(map_init);

        gv = (MyGridView) findViewById(R.id.list_img);
        sa_grid = new SquareNewsPhotoPubAdapter(this, photo_list);
        gv.setAdapter(sa_grid);

        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_location = (TextView) findViewById(R.id.tv_location);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending needs either non-blank text or an existing card: blank text passes when
                // a photo has already created cardId.
                if (ev_pub_content.getText().toString().trim().equals("") && cardId.equals("")) {
                    Toast.makeText(SquareNewsPubActivity.this, "请添加动态内容", Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the untrimmed length: 151 characters give 150 - 151 = -1, which is
                    // rejected.
                    if (maxLength - ev_pub_content.getText().toString().length() < 0) {
                        Toast.makeText(SquareNewsPubActivity.this, "内容太长啦", Toast.LENGTH_SHORT).show();
                    } else {
                        flag = "1";
                        // Blocks repeat taps while the post runs. The callbacks re-enable it on a
                        // network error, an empty response, or a result code other than 1000 and
                        // 3436.
                        tv_send.setClickable(false);
                        postCard();
                    }
                }
            }
        });
        ev_pub_content = (EditText) findViewById(R.id.ev_pub_content);
        ev_pub_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows remaining characters, which can go negative: 160 characters display
                // "-10/150" followed by the unit character.
                tv_left.setText(maxLength - ev_pub_content.getText().toString().length() + "/" + maxLength + "字");
            }
        });
        // Sets the counter once at start, because the watcher only fires when the text changes.
        tv_left.setText(maxLength - ev_pub_content.getText().toString().length() + "/" + maxLength + "字");
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Any exception thrown while reading or showing the city is printed and skipped, leaving
     * tv_location as it was.
     */
    public void showCity(BDLocation location) {
        try {
            tv_location.setText(location.getCity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            showCity(location);
            // Stopping after the first callback means only one fix is used, even though
            // setScanSpan asks for updates every 1000 ms.
            mLocationClient.stop();
        }
    }

    private void initLocation() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        // The address is requested because showCity reads getCity, which comes from address data.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(false);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
        mLocationClient.setLocOption(option);
    }

    /**
     * Builds a fresh params map each call, so values left by other requests are not carried over.
     * It sends the card id, text, flag and city. It needs Utils.isConnected; offline it only shows
     * a toast, and tv_send stays unclickable.
     */
    public void postCard() {
        if (Utils.isConnected(this)) {
            params = Utils.postCommentParams(this);
            params.put("id", cardId);
            params.put("cardContent", ev_pub_content.getText().toString());
            // flighterId is copied from the "bi.mi" value that Utils.postCommentParams put in the
            // same map.
            params.put("flighterId", params.get("bi.mi"));
            params.put("flag", flag);
            // Sends whatever tv_location shows at the moment of sending, so a post made before the
            // first fix carries the layout's text.
            params.put("placeName", tv_location.getText().toString());

            OkHttpClientManager.postAsyn(url_send, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SquareNewsPubActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    tv_send.setClickable(true);
                }

                @Override
                public void onResponse(String response) {
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(SquareNewsPubActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        tv_send.setClickable(true);
                    } else {
                        Type p_type = new TypeToken<InfoJsonBean<CardInfo>>() {
                        }.getType();
                        InfoJsonBean<CardInfo> info = gson.fromJson(response, p_type);
                        if (info.getResult().getResultCode().equals("1000")) {
                            // On result code 1000 the screen closes, and the toast is still shown
                            // because it uses the activity as its context.
                            finish();
                            Toast.makeText(SquareNewsPubActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                        } else {
                            if (info.getResult().getResultCode().equals("3436")) {
                                Utils.isCheckOut(SquareNewsPubActivity.this);
                                return;
                            }
                            Toast.makeText(SquareNewsPubActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                            tv_send.setClickable(true);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the image file behind photoUri as the multipart field "file", with login fields
     * taken from Utils.postCommentParams. The password is sent as the MD5 hex of the stored value
     * with a constant suffix appended. onActivityResult only calls this once cardId is non-empty,
     * so the photo is attached to an existing card.
     */
    public void postPic(Uri photoUri) {
        File file = new File(Utils.uri2Path(this, photoUri));
        params = Utils.postCommentParams(this);
        OkHttpClientManager.getUploadDelegate().postAsyn(url_post_pic, "file", file,
                new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("bi.mi", params.get("bi.mi")),
                new OkHttpClientManager.Param("bi.loginName", params.get("bi.loginName")),
                new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(params.get("bi.password") + "PASSWORD_SALT")),
                new OkHttpClientManager.Param("bi.loginType", params.get("bi.loginType")),
                new OkHttpClientManager.Param("productPhoto.id", ""),
                new OkHttpClientManager.Param("productPhoto.costomId", cardId),
                new OkHttpClientManager.Param("productPhoto.type", "card_pic")},
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(SquareNewsPubActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>() {
                        }.getType();
                        InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
                        // On result code 1000 nothing changes on screen, because the grid entry
                        // was already added before the upload.
                        if (!info.getResult().getResultCode().equals("1000")) {
                            if (info.getResult().getResultCode().equals("3436")) {
                                Utils.isCheckOut(SquareNewsPubActivity.this);
                                return;
                            }
                            Toast.makeText(SquareNewsPubActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, "card_pic");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result carries a non-null URI and resultCode is RESULT_OK.
        // requestCode is not checked.
        if (data != null) {
            final Uri photoUri = data.getData();
            if (photoUri != null) {
                if (resultCode == RESULT_OK) {
                    HashMap map = new HashMap();
                    map.put("photoUri", photoUri.toString());
                    // Inserting at size - 1 keeps the last entry in place: with only the
                    // placeholder, the photo goes to index 0.
                    photo_list.add(photo_list.size() - 1, map);
                    // When offline, the photo still stays in the grid but is neither uploaded nor
                    // tied to a card.
                    if (Utils.isConnected(SquareNewsPubActivity.this)) {
                        // the card must exist on the server before a photo can be attached to it
                        if (cardId.equals("")) {
                            params = Utils.postCommentParams(this);
                            params.put("id", cardId);
                            params.put("cardContent", ev_pub_content.getText().toString());
                            params.put("flighterId", params.get("bi.mi"));
                            // flag is "0" here unless send was tapped earlier, because only the
                            // send button sets it to "1".
                            params.put("flag", flag);
                            params.put("placeName", tv_location.getText().toString());
                            OkHttpClientManager.postAsyn(url_send, params, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(SquareNewsPubActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Type p_type = new TypeToken<InfoJsonBean<CardInfo>>() {
                                    }.getType();
                                    InfoJsonBean<CardInfo> info = gson.fromJson(response, p_type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        if (info.getData() != null) {
                                            // Storing the id before postPic lets this upload,
                                            // later photos and the final send reuse the same card
                                            // instead of creating another.
                                            cardId = info.getData().getId();
                                            postPic(photoUri);
                                        }
                                    } else {
                                        if (info.getResult().getResultCode().equals("3436")) {
                                            Utils.isCheckOut(SquareNewsPubActivity.this);
                                            return;
                                        }
                                    }
                                }
                            });
                        } else {
                            postPic(photoUri);
                        }
                    } else {
                        Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                    }
                    // Caps the grid at nine entries: the placeholder plus nine photos is ten
                    // entries, so the last one (the placeholder) is removed and nine photos
                    // remain.
                    if (photo_list.size() > 9) {
                        photo_list.remove(photo_list.size() - 1);
                    }
                    // A single refresh covers both the insertion and any removal made above.
                    sa_grid.notifyDataSetChanged();
                }
            }
        }
    }
}
