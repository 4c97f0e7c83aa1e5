/*
 * Edits the signed-in user's profile. On start it loads the current values from the server into
 * four text fields and two spinners, and the commit button posts the edited values back. The
 * "wide" entry of the base parameter map picks one of two endpoint pairs and one of two sets of
 * field names. It does so both for the load in getData and for the save in onCreate's click
 * handler, so the two branches must change together. onCreate must load the string arrays and call
 * initView before getData, because the adapters and the asynchronous callbacks use those arrays
 * and views. A successful save closes the screen.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.MyArrayAdapter;
import com.drabera.liekong.models.FanCenterResponseVo;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterModyInfoActivity extends AppCompatActivity {
    Button bn_commit;
    TextView tv_return,tv_tab;
    EditText et_a,et_f,et_e,et_b;
    Spinner sp_c,sp_d;
    Gson gson;
    /**
     * Base request parameters from Utils.postCommentParams. getData adds partnerId to this map,
     * and every commit replaces it with a fresh map before adding the edited fields.
     */
    HashMap<String, String> params;
    /**
     * sex_key and sex_value are matched by index: the spinner displays sex_value but the save
     * sends sex_key at the same position, so both resources must list the same number of entries
     * in the same order.
     */
    String [] horoscope_name,sex_key,sex_value;
    ImageView iv_picker;
    NomalDialog mNomalDialog;

    /**
     * url holds the load endpoint chosen in getData, and url_save holds the save endpoint chosen
     * in the commit handler just before postData reads it.
     */
    String url="",url_save="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_mody_info);
        gson=new Gson();
        mNomalDialog= new NomalDialog(this);
        // Built here so getData can read the "wide" and "bi.mi" entries during the first load.
        params= Utils.postCommentParams(CenterModyInfoActivity.this);
        horoscope_name=getResources().getStringArray(R.array.horoscope_name);
        sex_key=getResources().getStringArray(R.array.sex_key_inner);
        sex_value=getResources().getStringArray(R.array.sex_value_inner);
        tv_return= (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab= (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("修改个人信息");
        bn_commit=(Button)findViewById(R.id.bn_commit);
        bn_commit.setText("确认修改");
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilt on each click so the save starts from the base map rather than one still
                // carrying partnerId or fields from an earlier attempt.
                params= Utils.postCommentParams(CenterModyInfoActivity.this);
                params.put("userName",et_a.getText().toString());
                params.put("birthday",et_b.getText().toString());
                // The selected position is sent as the key from sex_key, not as the label the
                // spinner shows.
                params.put("sex",sex_key[sp_c.getSelectedItemPosition()]);
                params.put("horoscope",horoscope_name[sp_d.getSelectedItemPosition()]);
                // This is the same flag getData checks. "1" sends home and introduction to
                // SAVEFANINFO; any other value sends hometown and signature to FLIGHTERINFOSAVE.
                // et_e and et_f feed whichever pair applies.
                if(params.get("wide").equals("1")){
                    params.put("home",et_e.getText().toString());
                    params.put("introduction",et_f.getText().toString());
                    url_save= UrlServerConfig.SAVEFANINFO;
                }else{
                    params.put("hometown",et_e.getText().toString());
                    params.put("signature",et_f.getText().toString());
                    url_save= UrlServerConfig.FLIGHTERINFOSAVE;
                }
                postData();
            }
        });
        initView();
        getData();
        MyApplication.getInstance().addActivity(this);
    }

    public void initView(){
        et_a= (EditText) findViewById(R.id.et_a);
        et_a.setOnKeyListener(onKey);
        et_b= (EditText) findViewById(R.id.et_b);
        et_b.setOnKeyListener(onKey);
        iv_picker= (ImageView) findViewById(R.id.iv_picker);
        iv_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                // Only text of the form digits-dash-digits-dash-digits is parsed, with up to four
                // year digits and one or two digits each for month and day. The three parts go to
                // setDate as year, month and day. Any other text, including an empty field, passes
                // -1 for all three.
                if(et_b.getText().toString().matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")){
                    mNomalDialog.setDate(Integer.parseInt(et_b.getText().toString().split("-")[0]),
                            Integer.parseInt(et_b.getText().toString().split("-")[1]),
                            Integer.parseInt(et_b.getText().toString().split("-")[2]));
                }else{
                    mNomalDialog.setDate(-1, -1,	-1);
                }
                // A new listener is set on each open, so only the latest one writes back. Month
                // and day are left-padded to two digits, so a month of "3" becomes "03" before the
                // three parts are joined with dashes.
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        if(month.length()<2){month="0"+month;}
                        if(day.length()<2){day="0"+day;}
                        et_b.setText(year+"-"+month+"-"+day);
                    }
                });
            }
        });
        // sp_c shows the labels from sex_value; sp_d shows horoscope_name, which is also the value
        // the save sends.
        sp_c= (Spinner) findViewById(R.id.sp_c);
        MyArrayAdapter adapter_sex = new MyArrayAdapter(CenterModyInfoActivity.this,sex_value);
        adapter_sex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_c.setAdapter(adapter_sex);
        sp_c.setVisibility(View.VISIBLE);
        sp_d= (Spinner) findViewById(R.id.sp_d);
        MyArrayAdapter adapter_constellation = new MyArrayAdapter(CenterModyInfoActivity.this,horoscope_name);
        adapter_constellation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_d.setAdapter(adapter_constellation);
        sp_d.setVisibility(View.VISIBLE);
        et_e= (EditText) findViewById(R.id.et_e);
        et_e.setOnKeyListener(onKey);
        et_f= (EditText) findViewById(R.id.et_f);
        et_f.setOnKeyListener(onKey);
    }

    /**数据**/
    public void getData(){
        if(params.get("wide").equals("1")){
            url=UrlServerConfig.TOFANCENTER;
            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(final String response) {
                    if (TextUtils.isEmpty(response)) {
                        Toast.makeText(CenterModyInfoActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    } else {
                        // The wrapper's data holds a partner object. Each field is copied only
                        // when it is non-null, so a missing value keeps whatever the view already
                        // shows.
                        Type p_type = new TypeToken<InfoJsonBean<FanCenterResponseVo>>() {}.getType();
                        InfoJsonBean<FanCenterResponseVo> info = gson.fromJson(response, p_type);
                        if (info.getResult().getResultCode().equals("1000")) {
                            if (info.getData().getPartner() != null) {
                                if (info.getData().getPartner().getUserName() != null) {
                                    et_a.setText(info.getData().getPartner().getUserName().toString());
                                }
                                if (info.getData().getPartner().getBirthday() != null) {
                                    // Keeps only the text before the first space, so a value that
                                    // carries a time after the date shows just the date part.
                                    et_b.setText(info.getData().getPartner().getBirthday().split(" ")[0]);
                                }
                                if (info.getData().getPartner().getSex() != null) {
                                    // The result of Utils.key2value is used as the spinner
                                    // position for the server's sex key; passing true animates the
                                    // selection change.
                                    sp_c.setSelection(Utils.key2value(sex_key,info.getData().getPartner().getSex().toString()), true);
                                }
                                if (info.getData().getPartner().getHoroscope() != null) {
                                    sp_d.setSelection(Utils.key2value(horoscope_name,info.getData().getPartner().getHoroscope()), true);
                                }
                                if (info.getData().getPartner().getHome() != null) {
                                    et_e.setText(info.getData().getPartner().getHome().toString());
                                }
                                if (info.getData().getPartner().getIntroduction() != null) {
                                    et_f.setText(info.getData().getPartner().getIntroduction());
                                }
                            }
                        }else if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(CenterModyInfoActivity.this);
                            finish();
                        } else {
                            Toast.makeText(CenterModyInfoActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }else{
            url=UrlServerConfig.FLIGHTERCENTER;
            // This branch also copies the "bi.mi" entry into partnerId before posting; that key
            // stays in params until the next commit rebuilds the map.
            params.put("partnerId",params.get("bi.mi"));
            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }

                @Override
                public void onResponse(final String response) {
                    if(TextUtils.isEmpty(response)){
                        Toast.makeText(CenterModyInfoActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
                    }else{
                        Type p_type = new TypeToken<InfoJsonBean<FlighterBean>>(){}.getType();
                        InfoJsonBean<FlighterBean> info = gson.fromJson(response, p_type);
                        // Here the data object itself carries the fields, with hometown and
                        // signature in place of home and introduction.
                        if(info.getResult().getResultCode().equals("1000")){
                            if(info.getData()!=null){
                                et_a.setText(info.getData().getUserName());
                                if (info.getData().getBirthday() != null) {
                                    et_b.setText(info.getData().getBirthday().split(" ")[0]);
                                }
                                if (info.getData().getSex() != null) {
                                    sp_c.setSelection(Utils.key2value(sex_key,info.getData().getSex().toString()), true);
                                }
                                if (info.getData().getHoroscope() != null) {
                                    sp_d.setSelection(Utils.key2value(horoscope_name,info.getData().getHoroscope()), true);
                                }
                                et_e.setText(info.getData().getHometown());
                                if (info.getData().getSignature() != null) {
                                    et_f.setText(info.getData().getSignature().toString());
                                }
                            }
                        }else if (info.getResult().getResultCode().equals("3436")) {
                            Utils.isCheckOut(CenterModyInfoActivity.this);
                            finish();
                        }

                    }
                }
            });
        }
    }

    /**保存     **/
    public void postData(){
        OkHttpClientManager.postAsyn(url_save, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(CenterModyInfoActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                if(TextUtils.isEmpty(response)){
                    Toast.makeText(CenterModyInfoActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
                }else{
                    // Parsed with the raw wrapper type, because only the result block is read.
                    Type p_type = new TypeToken<InfoJsonBean>(){}.getType();
                    InfoJsonBean info = gson.fromJson(response, p_type);
                    if(info.getResult().getResultCode().equals("1000")){
                        Toast.makeText(CenterModyInfoActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                        finish();
                        overridePendingTransition(R.anim.left_out, R.anim.left_in);
                    }else if (info.getResult().getResultCode().equals("3436")) {
                        Utils.isCheckOut(CenterModyInfoActivity.this);
                        finish();
                    }else {
                        Toast.makeText(CenterModyInfoActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Shared by the four text fields. Enter hides the soft keyboard when the input method is
     * active and returns true to consume the key, so the field receives no newline. Other keys
     * return false and pass through.
     */
    View.OnKeyListener onKey=new View.OnKeyListener(){

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().
                        getSystemService(INPUT_METHOD_SERVICE);
                if( imm.isActive()){
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }
}
