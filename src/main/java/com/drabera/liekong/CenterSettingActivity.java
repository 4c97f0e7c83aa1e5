/*
 * Hosts the settings screen: avatar change, rows that open other screens, cache clearing and
 * logout. The avatar path runs in this order: Crop.pickImage, onActivityResult, beginCrop,
 * onActivityResult again, then handleCrop. handleCrop uploads the cropped file with the common
 * login params and, on success, shows the local crop and keeps the returned photo id in img_id.
 * img_url and img_id come from the starting intent, and img_id is sent as productPhoto.id on each
 * upload. Gson decodes each server reply into an InfoJsonBean whose result code chooses between
 * success, logout and an error toast.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.soundcloud.android.crop.Crop;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CenterSettingActivity extends AppCompatActivity {

    TextView tv_return, tv_tab;
    /**
     * The rows handled below, in order from a to f, are avatar, password, profile, feedback, cache
     * and about.
     */
    TableRow tr_a, tr_b, tr_c, tr_d, tr_e, tr_f;
    Button bn_commit;

    Gson gson;
    HashMap<String, String> params;

    // url
    String img_url, img_id;
    int curPage = 1;
    /**
     * Upload endpoint used by handleCrop for the avatar file.
     */
    String post_url = UrlServerConfig.UPLOADAPP;
    // 头像
    RoundImageView iv_personal;

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_setting);

        // gson init
        gson = new Gson();

        img_url = ""; img_id = "";

        // 网络请求工具类，携带公共参数
        params = Utils.postCommentParams(this);

        // 获取头像url
        Intent rt_it = getIntent();
        // getStringExtra returns null when an extra is absent, which replaces the empty defaults
        // set above. The Picasso check below uses TextUtils.isEmpty, which covers both null and
        // empty.
        img_url = rt_it.getStringExtra("p_url");
        // Id of the current avatar record. It is sent as productPhoto.id on upload and replaced by
        // the id the server returns.
        img_id = rt_it.getStringExtra("p_id");

        // action bar instead of title bar
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("设置");

        // 更换头像
        iv_personal = (RoundImageView) findViewById(R.id.iv_personal);
        // With no URL nothing is loaded, and the image view keeps whatever the layout gives it.
        if (!TextUtils.isEmpty(img_url)) Picasso.with(this).load(img_url).into(iv_personal);

        tr_a = (TableRow) findViewById(R.id.tr_a);
        tr_a.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an image picker. The chosen image comes back through onActivityResult with
                // Crop.REQUEST_PICK.
                Crop.pickImage(CenterSettingActivity.this);

            }
        });

        // 修改密码
        tr_b = (TableRow) findViewById(R.id.tr_b);
        tr_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CenterSettingActivity.this, CenterModyPsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // 修改个人信息
        tr_c = (TableRow) findViewById(R.id.tr_c);
        tr_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CenterSettingActivity.this, CenterModyInfoActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // 意见反馈
        tr_d = (TableRow) findViewById(R.id.tr_d);
        tr_d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CenterSettingActivity.this, AdviceReturnActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // 清理缓存
        tr_e = (TableRow) findViewById(R.id.tr_e);
        tr_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> imgs = new ArrayList<>();
                // Only the temp directory is passed, and it is also where beginCrop writes cropped
                // avatars.
                imgs.add(Utils.getTempPath());
                Utils.deleteImgTmp(imgs);

                // The toast is shown without checking what the deletion did.
                Toast.makeText(CenterSettingActivity.this, "清理成功", Toast.LENGTH_SHORT).show();
            }
        });

        // 关于我们
        tr_f = (TableRow) findViewById(R.id.tr_f);
        tr_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CenterSettingActivity.this, CenterAboutUsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // bn init
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("退出登录");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登出
                Utils.isCheckOut(CenterSettingActivity.this);
            }
        });

        // add Activity
        MyApplication.getInstance().addActivity(this);
    }

    // private
    private void beginCrop(Uri source) {
        // The current time in milliseconds is put before hna_temp.jpg, so each crop gets its own
        // file name in the temp directory.
        Uri destination = Uri.fromFile(new File(Utils.getTempPath(), System.currentTimeMillis() + "hna_temp.jpg"));
        // withAspect(10,10) fixes a square crop. The result returns through onActivityResult with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).withAspect(10,10).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        // With RESULT_OK the cropped file is at Crop.getOutput(result). Crop.RESULT_ERROR carries
        // an exception for the toast. Any other code, such as a cancel, does nothing.
        if (resultCode == RESULT_OK) {

            // 网络上传图片
            File file = new File(Crop.getOutput(result).getPath());

            // set Params
            OkHttpClientManager.getUploadDelegate().postAsyn(post_url,"file",file,
                    new OkHttpClientManager.Param[]{
                            new OkHttpClientManager.Param("bi.mi", params.get("bi.mi")),
                            new OkHttpClientManager.Param("bi.loginName", params.get("bi.loginName")),
                            new OkHttpClientManager.Param("bi.password", MD5Util.md5Hex(params.get("bi.password")+Utils.PASSWORD_SALT)),
                            new OkHttpClientManager.Param("bi.loginType", params.get("bi.loginType")),
                            new OkHttpClientManager.Param("productPhoto.id", img_id),
                            new OkHttpClientManager.Param("productPhoto.costomId", params.get("bi.mi")),
                            new OkHttpClientManager.Param("productPhoto.type", "flighter_header_pic")
                    },
                    new OkHttpClientManager.ResultCallback<String>(){
                        // error
                        @Override
                        public void onError(Request request, Exception e) {
                            // Upload failures are only logged, and the avatar on screen stays as
                            // it was.
                            e.printStackTrace();
                        }

                        // response
                        @Override
                        public void onResponse(String response) {
                            if (TextUtils.isEmpty(response)){
                                Toast.makeText(CenterSettingActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                            }else{
                                Type p_type = new TypeToken<InfoJsonBean<ProductPhoto>>(){}.getType();
                                InfoJsonBean<ProductPhoto> info = gson.fromJson(response, p_type);
                                // 判断流程是否成功
                                if(info.getResult().getResultCode().equals("1000")){
                                    // Keeping the returned id means a later upload from this same
                                    // screen sends the new record's id.
                                    img_id = info.getData().getId();

                                    // 换头像
                                    iv_personal.setImageURI(Crop.getOutput(result));
                                }else if(info.getResult().getResultCode().equals("3436")){
                                    Utils.isCheckOut(CenterSettingActivity.this);
                                }else{
                                    Toast.makeText(CenterSettingActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }, "flighter_header_pic");

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent result) {

        super.onActivityResult(requestCode, resultCode, result);
        // Pick results are used only on RESULT_OK. Crop results reach handleCrop with any result
        // code, so it can report errors.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {

            // getData holds the URI of the picked image, which becomes the crop source.
            beginCrop(result.getData());

        } else if (requestCode == Crop.REQUEST_CROP) {

            handleCrop(resultCode, result);

        }
    }

    // back by key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key. On Back it first finishes with the slide-out animation.
        return false;
    }
}
