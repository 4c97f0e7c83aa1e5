/*
 * Shows and saves the education part of an enrollment record: school, major, start and end dates,
 * education level, graduation type and one foreign language level with a description. Each start
 * of the activity posts to the save endpoint with no id and no form fields, and the reply fills
 * the form and supplies the record id. The save button posts again, this time with the id and
 * every field value. The is_commit flag is set before each request and tells the shared reply
 * handler whether to fill the form or report success and close with RESULT_OK. Spinners show the
 * *_value labels, while requests send the *_key entry at the same position.
 */
package com.drabera.liekong;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 教育经历
 */
public class ApplyInfoListBitemActivity extends AppCompatActivity {
    TextView tv_return, tv_tab, tv_more;
    ImageView iv_apply_info_time_start, iv_apply_info_time_end;
    Spinner sp_apply_info_educate, sp_apply_info_graduate_type, sp_apply_info_en_level;
    EditText ev_apply_info_school, ev_apply_info_subject, ev_apply_info_time_start, ev_apply_info_time_end,
            ev_apply_info_en_level_description;
    /**
     * One date dialog is shared by both calendar icons, and each click registers a new listener on
     * it, so the picked date goes to whichever field opened the dialog last.
     */
    NomalDialog mNomalDialog;
    Gson gson ;
    SharedPreferences prefs;
    /**
     * Each key array pairs by index with its value array: the spinner shows value[i] and the
     * request sends key[i], so the two arrays of a pair must keep the same length and order.
     */
    String[] education_key, education_value, graduate_type_key, graduate_type_value, en_level_key, en_level_value;
    String url = "";
    HashMap<String, String> params;
    /**
     * Record id taken from the load reply. It stays empty until the first load succeeds, and
     * saving is refused while it is empty.
     */
    String id = "";
    /**
     * Read when the reply arrives, not when the request is sent: false makes the reply fill the
     * form, true makes it close the screen as a completed save.
     */
    boolean is_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_list_bitem);
        // Used to parse every reply in getData.
        gson = new Gson();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        mNomalDialog = new NomalDialog(this);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Closes with the left slide animation, the same pair used after a save and on the
                // Back key.
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.info_education);


        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setText(R.string.button_save);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isConnected(ApplyInfoListBitemActivity.this)) {
                    // An empty id means the first load has not returned yet; getData only adds the
                    // form fields when an id is present, so a save now would post none of them.
                    if (id.equals("")) return;
                    // Only school, major and both dates are required. The spinners always have a
                    // selection, and the language description may be empty.
                    if (!String.valueOf(ev_apply_info_school.getText()).trim().equals("") &&
                            !String.valueOf(ev_apply_info_subject.getText()).trim().equals("") &&
                            !String.valueOf(ev_apply_info_time_start.getText()).trim().equals("") &&
                            !String.valueOf(ev_apply_info_time_end.getText()).trim().equals("")) {
                        // Must be set before getData so the reply is handled as a save rather than
                        // a reload.
                        is_commit = true;

                        getData();
                    } else {
                        Toast.makeText(ApplyInfoListBitemActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
                    }

                } else
                    Toast.makeText(ApplyInfoListBitemActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        });

        // Loaded before initView because the adapters built there take the value arrays.
        education_key = getResources().getStringArray(R.array.education_key);
        education_value = getResources().getStringArray(R.array.education_value);
        graduate_type_key = getResources().getStringArray(R.array.graduate_type_key);
        graduate_type_value = getResources().getStringArray(R.array.graduate_type_value);
        en_level_key = getResources().getStringArray(R.array.en_level_key);
        en_level_value = getResources().getStringArray(R.array.en_level_value);

        initView();

        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Shared by the text fields. Enter hides the soft keyboard and returns true, which consumes
     * the key so the field never receives it; all other keys return false and are handled
     * normally.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            // 回车键时隐藏软键盘
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                handled = true;
                InputMethodManager imm =
                        (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    //强制隐藏键盘输入法
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
            }

            return handled;
        }
    };

    public void initView() {
        ev_apply_info_school = (EditText) findViewById(R.id.ev_apply_info_school);
        ev_apply_info_school.setOnKeyListener(onKey);

        ev_apply_info_subject = (EditText) findViewById(R.id.ev_apply_info_subject);
        ev_apply_info_subject.setOnKeyListener(onKey);

        sp_apply_info_educate = (Spinner) findViewById(R.id.sp_apply_info_educate);
        // The adapter gets only the display labels; getData maps the selected position back
        // through education_key.
        MyArrayAdapter adapter_education = new MyArrayAdapter(this, education_value);
        adapter_education.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_educate.setAdapter(adapter_education);
        sp_apply_info_educate.setVisibility(View.VISIBLE);


        ev_apply_info_time_start = (EditText) findViewById(R.id.ev_apply_info_time_start);

        iv_apply_info_time_start = (ImageView) findViewById(R.id.iv_apply_info_time_start);
        iv_apply_info_time_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNomalDialog.show();
                // A filled field must hold three dash-separated numbers, e.g. "2015-09-01" gives
                // setDate(2015, 9, 1); an empty field passes -1 for each part.
                mNomalDialog.setMode(0);
                if (!ev_apply_info_time_start.getText().toString().trim().equals(""))
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[0]), Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[1]), Integer.parseInt(ev_apply_info_time_start.getText().toString().split("-")[2]));
                else
                    mNomalDialog.setDate(-1, -1, -1);
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Pads one-digit parts to two digits, so year "2015", month "9" and day
                        // "1" become "2015-09-01", the same form the parse above reads back.
                        month = (month.length() < 2 ? ("0" + month) : month);
                        day = (day.length() < 2 ? ("0" + day) : day);
                        ev_apply_info_time_start.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });

        ev_apply_info_time_end = (EditText) findViewById(R.id.ev_apply_info_time_end);

        iv_apply_info_time_end = (ImageView) findViewById(R.id.iv_apply_info_time_end);
        iv_apply_info_time_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                // Same parsing and empty-field defaults as the start date.
                if (!ev_apply_info_time_end.getText().toString().trim().equals(""))
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[0]), Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[1]), Integer.parseInt(ev_apply_info_time_end.getText().toString().split("-")[2]));
                else
                    mNomalDialog.setDate(-1, -1, -1);

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        month = (month.length() < 2 ? ("0" + month) : month);
                        day = (day.length() < 2 ? ("0" + day) : day);
                        ev_apply_info_time_end.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });

        sp_apply_info_graduate_type = (Spinner) findViewById(R.id.sp_apply_info_graduate_type);
        MyArrayAdapter adapter_graduate_type = new MyArrayAdapter(this, graduate_type_value);
        adapter_graduate_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_graduate_type.setAdapter(adapter_graduate_type);
        sp_apply_info_graduate_type.setVisibility(View.VISIBLE);

        sp_apply_info_en_level = (Spinner) findViewById(R.id.sp_apply_info_en_level);
        MyArrayAdapter adapter_en_level = new MyArrayAdapter(this, en_level_value);
        adapter_en_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_en_level.setAdapter(adapter_en_level);
        sp_apply_info_en_level.setVisibility(View.VISIBLE);

        ev_apply_info_en_level_description = (EditText) findViewById(R.id.ev_apply_info_en_level_description);
        ev_apply_info_en_level_description.setOnKeyListener(onKey);
    }

    /**
     * One POST serves both loading and saving. The reply handler picks its branch from is_commit,
     * not from what was sent.
     */
    public void getData() {
                /* URL */
        url = UrlServerConfig.SAVEREGISTER;

        // params is rebuilt on every call from the common request parameters plus the recruitment
        // id from default shared preferences, or "" if none is stored.
        params = Utils.postCommentParams(this);
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));

        if (!id.equals(""))
            params.put("id", id);

        // Form fields go out only with an id. On the first load the id is empty, so the request
        // carries just the common parameters and the recruitment id.
        if (params.get("id") != null) {

            params.put("eeducation.schoolName", String.valueOf(ev_apply_info_school.getText()));
            params.put("eeducation.professional", String.valueOf(ev_apply_info_subject.getText()));
            // The selected position indexes the key array, e.g. position 2 sends education_key[2].
            params.put("eeducation.educationLevel", education_key[sp_apply_info_educate.getSelectedItemPosition()]);
            params.put("eeducation.startDate", String.valueOf(ev_apply_info_time_start.getText()));
            params.put("eeducation.endDate", String.valueOf(ev_apply_info_time_end.getText()));
            params.put("educationType", graduate_type_key[sp_apply_info_graduate_type.getSelectedItemPosition()]);
            // The one level goes in as the list's first entry, which the load reads back.
            params.put("enrollForeignLanguage[0].foreignlanguages", en_level_key[sp_apply_info_en_level.getSelectedItemPosition()]);
            params.put("enrollForeignLanguage[0].scroll", String.valueOf(ev_apply_info_en_level_description.getText()));
        }

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // Network errors are only logged. The user sees nothing and the form keeps its
                // current values.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // An empty body shows a "server unreachable" toast and changes nothing else.
                if (TextUtils.isEmpty(response))
                    Toast.makeText(ApplyInfoListBitemActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                else {
                    Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
                    }.getType();
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
                    // On "1000", a save shows a toast, returns RESULT_OK and closes; a load fills
                    // the form.
                    if (info.getResult().getResultCode().equals("1000")) {
                        if (is_commit) {
                            Toast.makeText(ApplyInfoListBitemActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK, new Intent());
                            finish();
                            overridePendingTransition(R.anim.left_out, R.anim.left_in);
                        } else {
                            // Storing the id here is what lets the save button's empty-id check
                            // pass.
                            if (info.getData().getId() != null)
                                id = info.getData().getId();
                            if (info.getData().getEeducation() != null) {
                                if (info.getData().getEeducation().getSchoolName() != null)
                                    ev_apply_info_school.setText(String.valueOf(info.getData().getEeducation().getSchoolName()));
                                if (info.getData().getEeducation().getProfessional() != null)
                                    ev_apply_info_subject.setText(String.valueOf(info.getData().getEeducation().getProfessional()));
                                if (info.getData().getEeducation().getEducationLevel() != null)
                                    sp_apply_info_educate.setSelection(Utils.key2value(education_key, String.valueOf(info.getData().getEeducation().getEducationLevel())), true);
                                if (info.getData().getEeducation().getStartDate() != null)
                                    ev_apply_info_time_start.setText(String.valueOf(info.getData().getEeducation().getStartDate()).split(" ")[0]);
                                if (info.getData().getEeducation().getEndDate() != null)
                                    ev_apply_info_time_end.setText(String.valueOf(info.getData().getEeducation().getEndDate()).split(" ")[0]);
                                // Only the first language entry is shown, matching the single
                                // entry that a save sends.
                                if (info.getData().getEnrollForeignLanguageList() != null && info.getData().getEnrollForeignLanguageList().size() > 0) {
                                    sp_apply_info_en_level.setSelection(Utils.key2value(en_level_key, String.valueOf(info.getData().getEnrollForeignLanguageList().get(0).getForeignlanguages())), true);
                                    ev_apply_info_en_level_description.setText(String.valueOf(info.getData().getEnrollForeignLanguageList().get(0).getScroll()));
                                }
                            }
                            if (info.getData().getEducationType() != null)
                                sp_apply_info_graduate_type.setSelection(Utils.key2value(graduate_type_key, String.valueOf(info.getData().getEducationType())), true);
                        }
                    } else if (info.getResult().getResultCode().equals("3436"))
                        Utils.isCheckOut(ApplyInfoListBitemActivity.this);
                    else
                        Toast.makeText(ApplyInfoListBitemActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Reset so the reload's reply refills the form. This runs on every start, so returning to
        // this screen refills each field the server returns a value for.
        is_commit = false;
        if (Utils.isConnected(this))
            getData();
        else
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same animation as the return button. Every key, Back
        // included, returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
                return false;
        }
        return false;
    }
}
