/*
 * Shows a recruitment statement that the user must confirm with a checkbox before the "已阅读" button
 * becomes active. On creation it loads the statement for the recruitment id kept in default shared
 * preferences and shows it as two HTML sections. The enabled button posts an agreement flag for
 * the enrollment id from the intent. On success it either opens the edit screen, when the intent's
 * "isAgree" extra is "1", or saves a preference value and shows a dialog to continue now or later.
 * Result code "3436" from either request is passed to Utils.isCheckOut.
 */
package com.drabera.liekong;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.RecruitmentWithBLOBs;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * The fields hold views and request state for the activity. params and url are overwritten by each
 * request rather than kept per call.
 */
public class ApplyInfoFpartActivity extends AppCompatActivity {
    SharedPreferences prefs;

    TextView tv_return;
    TextView tv_tab;
    Button bn_commit;
    /**
     * Screen width in pixels, read once in onCreate and used only to size the dialog.
     */
    int width;

    /**
     * Built once in onCreate. It is shown only after a successful first-time agreement and
     * dismissed when the save call returns an unrecognised result code.
     */
    Dialog dialog;
    TextView tv_now;
    TextView tv_later;
    View view;

    /**
     * Replaced with a fresh map from Utils.postCommentParams before each request, so keys from the
     * info request never leak into the save request.
     */
    HashMap<String, String> params;
    String url;
    String url_info;
    Gson gson;

    CheckBox cb_apply_sure;

    TextView tv_apply_sure_info_a;
    TextView tv_apply_sure_info_b;

    //advice message
    TextView tv_tip_notice;

    /**
     * Holds the recruitment name from the info response and stays empty until that response
     * arrives.
     */
    String station = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_fpart);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        gson=new Gson();

        tv_return= (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab= (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.info_public);
        // The button starts gray and unclickable; only the checkbox listener in initView enables
        // it.
        bn_commit= (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("已阅读");
        bn_commit.setBackgroundColor(Color.GRAY);
        bn_commit.setClickable(false);

        tv_tip_notice= (TextView) findViewById(R.id.tv_tip_notice);
        // equals is called on the extra directly, so the starting intent must supply "isAgree". A
        // value of "1" marks a user who agreed before, and for that user the tip is hidden.
        if (getIntent().getStringExtra("isAgree").equals("1")) {
            tv_tip_notice.setVisibility(View.INVISIBLE);
        }


        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);

        width = wm.getDefaultDisplay().getWidth();

        // The dialog content is inflated without a parent, and its two buttons are wired before
        // the dialog wraps it.
        view= ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_apply_success,null,false);
        tv_later= (TextView) view.findViewById(R.id.tv_later);
        tv_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the stations list without finishing this screen, so Back returns here.
                Intent it=new Intent(ApplyInfoFpartActivity.this,ApplyStationsActivity.class);
                startActivity(it);
                overridePendingTransition(R.anim.right_in,R.anim.right_out);
            }
        });
        tv_now= (TextView) view.findViewById(R.id.tv_now);
        tv_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the same id and partnerId this screen received, and marks the entry
                // type as "now".
                Intent it=new Intent(ApplyInfoFpartActivity.this,ApplyInfoApartActivity.class);
                it.putExtra("id",getIntent().getStringExtra("id"));
                it.putExtra("partnerId",getIntent().getStringExtra("partnerId"));
                it.putExtra("type","now");
                startActivity(it);
                overridePendingTransition(R.anim.right_in,R.anim.right_out);
            }
        });
        dialog=new DialogVote(this,R.style.MyDialog,view);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The dialog takes 90% of the screen width; for example, 1080 px gives (int)(1080 * 0.9) =
        // 972 px, with height fitted to content.
        lp.width = (int) (width * 0.9);
        dialogWindow.setAttributes(lp);

        initView();

        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Starts the statement request, then wires the checkbox. The checkbox is wired even when
     * offline, so the user can still try to submit.
     */
    public void initView() {
        tv_apply_sure_info_a= (TextView) findViewById(R.id.tv_apply_sure_info_a);
        tv_apply_sure_info_b=(TextView) findViewById(R.id.tv_apply_sure_info_b);
        // Lets links inside the HTML set by the info response be tapped.
        tv_apply_sure_info_a.setMovementMethod(LinkMovementMethod.getInstance());
        tv_apply_sure_info_b.setMovementMethod(LinkMovementMethod.getInstance());

        if (Utils.isConnected(this)) {
            url_info=UrlServerConfig.GETACTIVITYINFO;
            params=Utils.postCommentParams(this);
            // This request sends the id as "recruitId", while postData sends the same preference
            // value as "recruitmentId".
            params.put("recruitId", prefs.getString("recruitmentId", ""));
            OkHttpClientManager.postAsyn(url_info, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(String response) {
                    // An empty body only shows a toast; transport errors reach onError, which just
                    // prints the stack trace, so the screen keeps its layout text.
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(ApplyInfoFpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        // A TypeToken keeps the generic parameter, so Gson can build the nested
                        // RecruitmentWithBLOBs data.
                        Type infoType = new TypeToken<InfoJsonBean<RecruitmentWithBLOBs>>() {}.getType();
                        InfoJsonBean<RecruitmentWithBLOBs> info = gson.fromJson(response,infoType);
                        if (info.getResult().getResultCode().equals("1000")) {
                            // Each section is replaced only when the server sends non-empty text,
                            // so the layout's default text stays otherwise.
                            if (info.getData().getRecuitInfo()!=null && !info.getData().getRecuitInfo().equals("")) {
                                tv_apply_sure_info_a.setText(Html.fromHtml(info.getData().getRecuitInfo()));
                            }
                            if (info.getData().getImportInfo()!=null && !info.getData().getImportInfo().equals("")) {
                                tv_apply_sure_info_b.setText(Html.fromHtml(info.getData().getImportInfo()));
                            }
                            station=info.getData().getName();
                        } else if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(ApplyInfoFpartActivity.this);
                        }
                    }
                }
            });
        } else {
            // Offline, no request is made and the statement text stays as in the layout.
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }

        cb_apply_sure= (CheckBox)findViewById(R.id.cb_apply_sure);
        cb_apply_sure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    bn_commit.setBackgroundColor(getResources().getColor(R.color.main_blue));
                    bn_commit.setClickable(true);
                    // A new listener replaces the old one each time the box is ticked. Unticking
                    // only grays the button and makes it unclickable.
                    bn_commit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click re-checks the box before posting, so a stray click after
                            // unticking sends nothing.
                            if (cb_apply_sure.isChecked()) {
                                if (Utils.isConnected(ApplyInfoFpartActivity.this)) {
                                    postData();
                                } else {
                                    Toast.makeText(ApplyInfoFpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
                } else {
                    bn_commit.setBackgroundColor(Color.GRAY);
                    bn_commit.setClickable(false);
                }
            }
        });
    }

    /**
     * Posts the agreement flag "1" for the recruitment id from preferences and the enrollment id
     * from the intent. The response decides which screen follows.
     */
    public void postData() {
        url=UrlServerConfig.SAVEREGISTER;
        params=Utils.postCommentParams(this);
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));
        params.put("id", getIntent().getStringExtra("id"));
        params.put("isagreeStatement","1");
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ApplyInfoFpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type infoType = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response,infoType);
                    if (info.getResult().getResultCode().equals("1000")) {
                        // The next step runs only when the server echoes the flag back as "1"; any
                        // other value leaves the screen unchanged, without a message.
                        if (info.getData().getIsagreeStatement()!=null && info.getData().getIsagreeStatement().equals("1")) {
                            // A user who had already agreed goes straight to the edit screen with
                            // isFirst "2", and this screen stays open.
                            if (getIntent().getStringExtra("isAgree").equals("1")) {
                                Toast.makeText(ApplyInfoFpartActivity.this, R.string.info_mody_success, Toast.LENGTH_SHORT).show();
                                Intent it = new Intent(ApplyInfoFpartActivity.this, ApplyInfoModyActivity.class);
                                // The edit menu was reached before review began, so editing stays open.
                                it.putExtra("id", getIntent().getStringExtra("id"));
                                it.putExtra("partnerId", getIntent().getStringExtra("partnerId"));
                                it.putExtra("isFirst", "2");
                                startActivity(it);
                                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                            } else {
                                // For a first-time agreement, "user_wide" is set to "2" with a
                                // synchronous commit before the follow-up dialog opens.
                                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ApplyInfoFpartActivity.this).edit();
                                editor.putString("user_wide", "2");
                                editor.commit();
                                dialog.show();
                            }
                        }
                    } else if (info.getResult().getResultCode().equals("3436")) {
                        Utils.isCheckOut(ApplyInfoFpartActivity.this);
                    } else {
                        // Any other result code closes the dialog if it is open and shows the
                        // server's viewMessage.
                        dialog.dismiss();
                        Toast.makeText(ApplyInfoFpartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same reverse animation as the return button.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }

        // Returns false for every key, including Back after finish, so the event is reported as
        // unhandled.
        return false;
    }
}
