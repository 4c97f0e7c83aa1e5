/*
 * Shows and saves a basic-information form: name, ID card number, sex, birth year-month, origin,
 * phone, emergency contact, height and weight. Each onStart calls getData with is_commit false,
 * which posts to SAVEREGISTER and fills the fields and id from the returned record. The save
 * button first posts the card number to ISRECARD. Only when that returns data "1" and all eight
 * text fields are non-blank does it set is_commit and call getData again, which then sends the
 * form and closes the screen with RESULT_OK. On both calls, result code "1000" means success and
 * "3436" hands off to Utils.isCheckOut.
 */
package com.drabera.liekong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.MyArrayAdapter;
import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.IdcardUtils;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoListAitemActivity extends AppCompatActivity {

    Gson gson;
    SharedPreferences prefs;
    HashMap<String, String> params;
    /**
     * Endpoint of the most recent request; both the card check and getData overwrite it before
     * posting.
     */
    String url = "";
    /**
     * Record id taken from a load reply; stays empty until one arrives, and getData adds it to the
     * request only when non-empty.
     */
    String id = "";

    EditText ev_apply_info_name, ev_apply_info_card, ev_apply_info_birthday, ev_apply_info_native, ev_apply_info_phone, ev_apply_info_emergency, et_apply_info_tall, ev_apply_info_weight;
    Spinner sp_apply_info_sex;
    TextView tv_return, tv_tab, tv_more;
    ImageView iv_apply_info_birthday;
    NomalDialog mNomalDialog;
    /**
     * sex_key and sex_value are parallel resource arrays: the spinner shows sex_value, while
     * requests send, and replies are matched against, the sex_key entry at the same position.
     */
    String[] sex_key;
    String[] sex_value;
    /**
     * True only while the card field holds 18 or more characters that IdcardUtils.validateCard
     * accepts; the save button refuses to submit otherwise.
     */
    boolean isCard = false;
    /**
     * Tells getData's callback whether a reply answers a save (finish the screen) or a load (fill
     * the fields); onStart clears it and only a passed card check sets it.
     */
    boolean is_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_list_aitem);
        gson = new Gson();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mNomalDialog = new NomalDialog(this);
        tv_return = (TextView)findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab = (TextView)findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.info_basic);
        tv_more = (TextView)findViewById(R.id.tv_more);
        tv_more.setText(R.string.button_save);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.isConnected(ApplyInfoListAitemActivity.this)){
                    // isCard follows the last change to the card field, including text set by a
                    // load, so a valid card loaded from the server passes here without retyping.
                    if (isCard) {
                        url = UrlServerConfig.ISRECARD;
                        params = Utils.postCommentParams(ApplyInfoListAitemActivity.this);
                        // The check sends the current record id with the card number; before any
                        // load has returned an id, the id sent is empty.
                        params.put("id", id);
                        params.put("cardid", ev_apply_info_card.getText().toString());
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if(TextUtils.isEmpty(response)){
                                    Toast.makeText(ApplyInfoListAitemActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                }else{
                                    Type type = new TypeToken<InfoJsonBean<String>>() {}.getType();
                                    InfoJsonBean<String> infoJsonBean = gson.fromJson(response, type);
                                    // Only code "1000" with data "1" lets the save continue; any
                                    // other data string shows the repeat tip instead.
                                    if(infoJsonBean.getResult().getResultCode().equals("1000")){
                                        if(infoJsonBean.getData().equals("1")){
                                            // Each of the eight text fields must be non-blank
                                            // after trimming; the sex spinner is not checked here.
                                            if(!String.valueOf(ev_apply_info_name.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_card.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_birthday.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_native.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_phone.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_emergency.getText()).trim().equals("")
                                                    && !String.valueOf(et_apply_info_tall.getText()).trim().equals("")
                                                    && !String.valueOf(ev_apply_info_weight.getText()).trim().equals("")){
                                                // Set before getData so its callback treats the
                                                // reply as a save and finishes the activity instead
                                                // of refilling the form.
                                                is_commit = true;
                                                getData();
                                            }else{
                                                Toast.makeText(ApplyInfoListAitemActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            Toast.makeText(ApplyInfoListAitemActivity.this, R.string.apply_info_repeat_tip, Toast.LENGTH_SHORT).show();
                                        }
                                    }else if(infoJsonBean.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(ApplyInfoListAitemActivity.this);
                                    }else{
                                        Toast.makeText(ApplyInfoListAitemActivity.this, infoJsonBean.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }else{
                        Toast.makeText(ApplyInfoListAitemActivity.this, "身份证信息有误", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ApplyInfoListAitemActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Loaded before initView, which builds the spinner adapter from sex_value and whose card
        // watcher looks up positions in sex_key.
        sex_key = getResources().getStringArray(R.array.sex_key);
        sex_value = getResources().getStringArray(R.array.sex_value);
        initView();
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * 初始化界面
     **/
    public void initView() {
        ev_apply_info_name = (EditText)findViewById(R.id.ev_apply_info_name);
        ev_apply_info_name.setOnKeyListener(onKey);
        ev_apply_info_card = (EditText)findViewById(R.id.ev_apply_info_card);
        ev_apply_info_card.setOnKeyListener(onKey);
        ev_apply_info_card.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit starts from not valid. Checks run only at 18 characters or more;
                // shorter input leaves the derived fields as they are.
                isCard = false;
                // On a valid card the sex spinner, birthday and origin are overwritten from the
                // number: gender "M" selects the "man" key and anything else "woman", and the
                // birthday is year and month joined by "-", e.g. "1990" and "05" give "1990-05".
                if(ev_apply_info_card.length() >= 18){
                    if (!IdcardUtils.validateCard(ev_apply_info_card.getText().toString())) {
                        Toast.makeText(ApplyInfoListAitemActivity.this, "身份证信息有误", Toast.LENGTH_SHORT).show();
                    }else {
                        isCard = true;
                        if (IdcardUtils.getGenderByIdCard(ev_apply_info_card.getText().toString()).equals("M")){
                            sp_apply_info_sex.setSelection(Utils.key2value(sex_key, "man"), true);
                        }else {
                            sp_apply_info_sex.setSelection(Utils.key2value(sex_key, "woman"), true);
                        }
                        ev_apply_info_birthday.setText(IdcardUtils.getYearByIdCard(ev_apply_info_card.getText().toString()) + "-" + IdcardUtils.getMonthByIdCard(ev_apply_info_card.getText().toString()));
                        ev_apply_info_native.setText(IdcardUtils.getProvinceByIdCard(ev_apply_info_card.getText().toString()));
                    }
                }
            }
        });
        sp_apply_info_sex = (Spinner)findViewById(R.id.sp_apply_info_sex);
        // The adapter shows sex_value, so a spinner position maps straight to the same index in
        // sex_key.
        MyArrayAdapter adapter_sex = new MyArrayAdapter(this, sex_value);
        adapter_sex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_sex.setAdapter(adapter_sex);
        sp_apply_info_sex.setVisibility(View.VISIBLE);
        ev_apply_info_birthday = (EditText)findViewById(R.id.ev_apply_info_birthday);
        iv_apply_info_birthday = (ImageView)findViewById(R.id.iv_apply_info_birthday);
        iv_apply_info_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown in mode 1 and preset from the field's "year-month" text with
                // day 1, e.g. "1990-05" presets 1990, 5, 1; an empty field passes -1 for all
                // three.
                mNomalDialog.show();
                mNomalDialog.setMode(1);
                if(!ev_apply_info_birthday.getText().toString().trim().equals("")){
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_birthday.getText().toString().split("-")[0]), Integer.parseInt(ev_apply_info_birthday.getText().toString().split("-")[1]), 1);
                }else{
                    mNomalDialog.setDate(-1, -1, -1);
                }
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Pads a one-digit month so the field keeps the two-digit form the preset
                        // above splits on, e.g. month "3" becomes "03".
                        if(month.length() < 2){
                            month = "0"+month;
                        }
                        ev_apply_info_birthday.setText(year+"-"+month);
                    }
                });
            }
        });
        ev_apply_info_native = (EditText)findViewById(R.id.ev_apply_info_native);
        ev_apply_info_native.setOnKeyListener(onKey);
        ev_apply_info_phone = (EditText)findViewById(R.id.ev_apply_info_phone);
        ev_apply_info_phone.setOnKeyListener(onKey);
        ev_apply_info_emergency = (EditText)findViewById(R.id.ev_apply_info_emergency);
        ev_apply_info_emergency.setOnKeyListener(onKey);
        et_apply_info_tall = (EditText)findViewById(R.id.et_apply_info_tall);
        et_apply_info_tall.setOnKeyListener(onKey);
        ev_apply_info_weight = (EditText)findViewById(R.id.ev_apply_info_weight);
        ev_apply_info_weight.setOnKeyListener(onKey);
    }

    /**
     * Shared by the name, card, origin, phone, emergency, height and weight fields; the birthday
     * field does not get it.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // On the "enter" key, hide the soft keyboard and consume the event
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.isActive()) {
                    inputManager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                // Returning true consumes the enter key so the field does not receive it; every
                // other key returns false and is handled normally.
                return true;
            }
            return false;
        }
    };

    /**
     * 获取基本信息，提交时保存
     **/
    public void getData() {
        // Serves both loading and saving: the request is built the same way each time, and
        // is_commit decides what the reply does.
        url = UrlServerConfig.SAVEREGISTER;
        params = Utils.postCommentParams(this);
        // An absent recruitmentId preference is sent as an empty string.
        params.put("recruitmentId", prefs.getString("recruitmentId",""));
        if(!id.equals("")){
            params.put("id", id);
        }
        // Form fields are added only when params already holds an id, so a first load with no
        // known id sends just the common params and recruitmentId.
        if(params.get("id")!= null){
            params.put("name", String.valueOf(ev_apply_info_name.getText()));
            params.put("cardid", String.valueOf(ev_apply_info_card.getText()));
            // Sends the key, not the displayed label, for the selected spinner position.
            params.put("sex", sex_key[sp_apply_info_sex.getSelectedItemPosition()]);
            params.put("birthday", String.valueOf(ev_apply_info_birthday.getText()));
            params.put("origin", String.valueOf(ev_apply_info_native.getText()));
            params.put("telphone", String.valueOf(ev_apply_info_phone.getText()));
            params.put("importTel", String.valueOf(ev_apply_info_emergency.getText()));
            params.put("height", String.valueOf(et_apply_info_tall.getText()));
            params.put("weight", String.valueOf(ev_apply_info_weight.getText()));
        }
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if(TextUtils.isEmpty(response)){
                    Toast.makeText(ApplyInfoListAitemActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                }else{
                    Type type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
                    InfoJsonBean<EnrollWithBLOBs> infoJsonBean = gson.fromJson(response, type);
                    if(infoJsonBean.getResult().getResultCode().equals("1000")){
                        // Saves and loads share this success path; is_commit picks which branch
                        // runs.
                        if(is_commit){
                            Toast.makeText(ApplyInfoListAitemActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            // Reports success to the calling activity before closing with the same
                            // slide animation as the return button.
                            setResult(RESULT_OK, new Intent());
                            finish();
                            overridePendingTransition(R.anim.left_out, R.anim.left_in);
                        }else{
                            // Each field is overwritten only when the reply carries a value, so
                            // missing values keep what the user or the card watcher entered.
                            if(infoJsonBean.getData().getId() != null)
                                id = infoJsonBean.getData().getId();
                            if(infoJsonBean.getData().getName() != null)
                                ev_apply_info_name.setText(infoJsonBean.getData().getName());
                            // Setting the card text fires the watcher, which may set isCard and
                            // overwrite sex, birthday and origin from the number; the lines after
                            // it then replace those with the server's values where present.
                            if(infoJsonBean.getData().getCardid() != null)
                                ev_apply_info_card.setText(infoJsonBean.getData().getCardid());
                            if(infoJsonBean.getData().getSex() != null)
                                sp_apply_info_sex.setSelection(Utils.key2value(sex_key, infoJsonBean.getData().getSex()), true);
                            // Keeps only year and month of the reply's birthday: "1990-05-12
                            // 00:00:00" splits on the space to "1990-05-12", then on "-" to give
                            // "1990-05".
                            if(infoJsonBean.getData().getBirthday() != null)
                                ev_apply_info_birthday.setText(infoJsonBean.getData().getBirthday().split(" ")[0].split("-")[0]+"-"+infoJsonBean.getData().getBirthday().split(" ")[0].split("-")[1]);
                            if(infoJsonBean.getData().getOrigin() != null)
                                ev_apply_info_native.setText(infoJsonBean.getData().getOrigin());
                            if(!TextUtils.isEmpty(infoJsonBean.getData().getTelphone())){
                                ev_apply_info_phone.setText(infoJsonBean.getData().getTelphone());
                            }else{
                                // With no telephone in the reply, the phone field falls back to
                                // the bi.loginName entry of the common request params.
                                ev_apply_info_phone.setText(params.get("bi.loginName"));
                            }
                            if(infoJsonBean.getData().getImportTel() != null)
                                ev_apply_info_emergency.setText(infoJsonBean.getData().getImportTel());
                            if(infoJsonBean.getData().getHeight() != null)
                                et_apply_info_tall.setText(String.valueOf(new Double(infoJsonBean.getData().getHeight()).intValue()));
                            if(infoJsonBean.getData().getWeight() != null)
                                ev_apply_info_weight.setText(String.valueOf(new Double(infoJsonBean.getData().getWeight()).intValue()));
                        }
                    }else if(infoJsonBean.getResult().getResultCode().equals("3436")){
                        Utils.isCheckOut(ApplyInfoListAitemActivity.this);
                    }else{
                        Toast.makeText(ApplyInfoListAitemActivity.this, infoJsonBean.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start, including a return from another screen, resets to load mode and refills the
        // fields from the server, replacing unsaved edits wherever the reply has values.
        is_commit = false;
        if(Utils.isConnected(this)){
            getData();
        }else{
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with the same slide animation as the return button; the method returns false
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        return false;
    }

}
