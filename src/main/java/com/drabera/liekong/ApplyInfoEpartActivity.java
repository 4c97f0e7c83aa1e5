/*
 * An Android form screen for language levels, earlier work and where the applicant heard of the
 * opening. It both loads and saves through one POST to UrlServerConfig.SAVEREGISTER. onStart
 * rebuilds the shared params map and calls getData, which always adds recruitmentId and adds the
 * form fields only once params holds an "id". The response handler stores the returned id back
 * into params, refills every widget from the reply and, when the is_commit flag is set, opens
 * ApplyInfoFpartActivity. onStop clears params, so each start begins again from
 * Utils.postCommentParams.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
 * Form page for language levels, earlier work and how the applicant heard of the opening. It loads
 * saved answers when started and posts them on "next step", then opens ApplyInfoFpartActivity with
 * the record id, its applicant and whether the statement was agreed.
 */
public class ApplyInfoEpartActivity extends AppCompatActivity {

    TextView tv_return, tv_tab;
    SharedPreferences prefs;

    Gson gson;
    /**
     * Request body shared by every call: created in onStart, cleared in onStop, and the carrier of
     * "id" between a load and a later tap on the button.
     */
    HashMap<String, String> params;
    Button bn_commit;
    /**
     * Reset to false in onStart and set to true by the button; the response handler reads it to
     * decide whether to move on to the next page.
     */
    boolean is_commit;

    /**
     * One picker dialog serves both date fields; each image click re-binds its listener, so the
     * last field clicked receives the chosen date.
     */
    NomalDialog mNomalDialog;
    String url_init;
    //语言
    CheckBox cb_en_level_tem_a, cb_en_level_tem_b, cb_en_level_cet_a,
            cb_en_level_cet_b, cb_en_level_a, cb_en_level_ty, cb_en_level_tf,
            cb_en_level_ys, cb_en_level_no;
    /**
     * Each text field pairs with the checkbox of the same suffix and supplies the "scroll" value
     * sent for that language entry.
     */
    EditText et_en_level_cet_a, et_en_level_cet_b, et_en_level_ty,
            et_en_level_tf, et_en_level_ys, et_en_level_others;
    EditText et_level_other, et_level_other_script;
    //应聘工作
    Spinner sp_apply_info_once;
    EditText ev_apply_info_once_position;
    /**
     * Hold dates as year-month-day text with two-digit month and day, the form the picker writes
     * and the click handlers split on hyphens.
     */
    EditText et_apply_info_work_start, et_apply_info_work_end;
    ImageView iv_apply_info_work_start, iv_apply_info_work_end;
    //信息来源
    Spinner sp_info_from;
    EditText et_info_from_script;

    /**
     * Parallel arrays: the spinners show the *_value entries and getData sends the *_key entry at
     * the same position, so both arrays must have matching order and length.
     */
    String[] from_key, from_value, once_key, once_value;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_epart);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        mNomalDialog = new NomalDialog(this);

        // The same endpoint is used for the initial load in onStart and for saving on "next step".
        url_init = UrlServerConfig.SAVEREGISTER;

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplyInfoEpartActivity.this.finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_apply_info_e);

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.main_apply_next_step);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否存在网络
                if (Utils.isConnected(ApplyInfoEpartActivity.this)) {
                    // Until a response has put an id into params, or the common params already
                    // carried one, a tap does nothing, because getData only sends form fields when
                    // an id is present.
                    if (params.get("id") == null) return;
                    getData(url_init);
                    // The flag is set after getData is called; the response handler reads it when
                    // it runs, and only then starts the next page.
                    is_commit = true;
                } else {
                    Toast.makeText(ApplyInfoEpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The arrays must be loaded before initView, because the spinner adapters are built from
        // once_value and from_value.
        once_key = getResources().getStringArray(R.array.once_key);
        once_value = getResources().getStringArray(R.array.once_value);
        from_key = getResources().getStringArray(R.array.from_key);
        from_value = getResources().getStringArray(R.array.from_value);
        initView();

        // Registers this screen with the application object, which keeps its own list of
        // activities.
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Looks up every widget, attaches the Enter-key listener to the text fields, wires both date
     * pickers and fills the two spinners from the value arrays.
     */
    public void initView() {
        cb_en_level_tem_a = (CheckBox) findViewById(R.id.cb_en_level_tem_a);
        cb_en_level_tem_b = (CheckBox) findViewById(R.id.cb_en_level_tem_b);
        cb_en_level_cet_a = (CheckBox) findViewById(R.id.cb_en_level_cet_a);
        et_en_level_cet_a = (EditText) findViewById(R.id.et_en_level_cet_a);
        et_en_level_cet_a.setOnKeyListener(onKey);
        cb_en_level_cet_b = (CheckBox) findViewById(R.id.cb_en_level_cet_b);
        et_en_level_cet_b = (EditText) findViewById(R.id.et_en_level_cet_b);
        et_en_level_cet_b.setOnKeyListener(onKey);
        cb_en_level_a = (CheckBox) findViewById(R.id.cb_en_level_a);
        cb_en_level_ty = (CheckBox) findViewById(R.id.cb_en_level_ty);
        et_en_level_ty = (EditText) findViewById(R.id.et_en_level_ty);
        et_en_level_ty.setOnKeyListener(onKey);
        cb_en_level_tf = (CheckBox) findViewById(R.id.cb_en_level_tf);
        et_en_level_tf = (EditText) findViewById(R.id.et_en_level_tf);
        et_en_level_tf.setOnKeyListener(onKey);
        cb_en_level_ys = (CheckBox) findViewById(R.id.cb_en_level_ys);
        et_en_level_ys = (EditText) findViewById(R.id.et_en_level_ys);
        et_en_level_ys.setOnKeyListener(onKey);
        cb_en_level_no = (CheckBox) findViewById(R.id.cb_en_level_no);
        et_en_level_others = (EditText) findViewById(R.id.et_en_level_others);
        et_en_level_others.setOnKeyListener(onKey);
        et_level_other = (EditText) findViewById(R.id.et_level_other);
        et_level_other.setOnKeyListener(onKey);
        et_level_other_script = (EditText) findViewById(R.id.et_level_other_script);
        et_level_other_script.setOnKeyListener(onKey);
        sp_apply_info_once = (Spinner) findViewById(R.id.sp_apply_info_once);
        // The spinner shows once_value; getData later maps the chosen position through once_key.
        ArrayAdapter<String> adapter_once = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, once_value);
        adapter_once.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_once.setAdapter(adapter_once);
        sp_apply_info_once.setVisibility(View.VISIBLE);
        ev_apply_info_once_position = (EditText) findViewById(R.id.ev_apply_info_once_position);
        ev_apply_info_once_position.setOnKeyListener(onKey);
        et_apply_info_work_start = (EditText) findViewById(R.id.et_apply_info_work_start);
        iv_apply_info_work_start = (ImageView) findViewById(R.id.iv_apply_info_work_start);
        iv_apply_info_work_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and then put into mode 0 and given a starting date.
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                //设置显示的时间
                if (!et_apply_info_work_start.getText().toString().trim().equals("")) {
                    // A non-blank field is split on "-" and each part parsed as an int, so
                    // "Y-07-03" style text gives month 7 and day 3; text without two hyphens or
                    // with non-digits throws here.
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[2]));
                } else {
                    // A blank field passes -1 for year, month and day.
                    mNomalDialog.setDate(-1, -1, -1);
                }
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Pads single-digit parts, so month "3" and day "9" are written as "03"
                        // and "09", giving the fixed-width text that the parse above and the
                        // server receive.
                        if (month.length() < 2) {
                            month = "0" + month;
                        }
                        if (day.length() < 2) {
                            day = "0" + day;
                        }
                        et_apply_info_work_start.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });
        et_apply_info_work_end = (EditText) findViewById(R.id.et_apply_info_work_end);
        iv_apply_info_work_end = (ImageView) findViewById(R.id.iv_apply_info_work_end);
        // Same flow as the start-date picker, bound to the end-date field.
        iv_apply_info_work_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                //设置显示的时间
                if (!et_apply_info_work_end.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[2]));
                } else {
                    mNomalDialog.setDate(-1, -1, -1);
                }
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        if (month.length() < 2) {
                            month = "0" + month;
                        }
                        if (day.length() < 2) {
                            day = "0" + day;
                        }
                        et_apply_info_work_end.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });
        sp_info_from = (Spinner) findViewById(R.id.sp_info_from);
        // Same key/value split as the first spinner: from_value is shown, from_key is sent.
        ArrayAdapter<String> adapter_from = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, from_value);
        adapter_from.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_info_from.setAdapter(adapter_from);
        sp_info_from.setVisibility(View.VISIBLE);
        et_info_from_script = (EditText) findViewById(R.id.et_info_from_script);
        et_info_from_script.setOnKeyListener(onKey);
    }

    // 提供软键盘，点击完成，自动隐藏
    View.OnKeyListener onKey = new View.OnKeyListener() {
        // Shared by all text fields: on the Enter key it hides the soft keyboard.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Only keyCode is checked, so both the down and up events of Enter are consumed, which
            // keeps Enter from reaching the field.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v
                        .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                // Returning true marks the event as handled; every other key returns false and is
                // processed normally.
                flag = true;
            }
            return flag;
        }
    };

    /**
     * Fills params from the widgets and posts them; the same call serves both the initial load and
     * the save, and the shared response handler below refills the form.
     */
    public void getData(String url) {
        // Always sent, read from default preferences with "" when the key is absent.
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));
        // Without an id only the common params and recruitmentId go out, so the call acts as a
        // plain load.
        if (params.get("id") != null) {
            if (cb_en_level_tem_a.isChecked()) {
                params.put("recruitmentId", prefs.getString("recruitmentId", ""));
            }
            if (cb_en_level_tem_a.isChecked()) {
                // Slot i of enrollForeignLanguage always carries code i+1: slot 0 is "1", slot 2
                // is "3" and so on up to slot 9, code "10". The response switch maps the same
                // codes back to the same widgets.
                params.put("enrollForeignLanguage[0].foreignlanguages", "1");
            }
            if (cb_en_level_tem_b.isChecked()) {
                // An unchecked box adds nothing, so the indexed list the server gets can have
                // gaps, for example only slots 2 and 5.
                params.put("enrollForeignLanguage[1].foreignlanguages", "2");
            }
            if (cb_en_level_cet_a.isChecked()) {
                params.put("enrollForeignLanguage[2].foreignlanguages", "3");
                // The score text is sent only while its checkbox is ticked; text in an unticked
                // row is dropped.
                params.put("enrollForeignLanguage[2].scroll", String.valueOf(et_en_level_cet_a.getText()));
            }
            if (cb_en_level_cet_b.isChecked()) {
                params.put("enrollForeignLanguage[3].foreignlanguages", "4");
                params.put("enrollForeignLanguage[3].scroll", String.valueOf(et_en_level_cet_b.getText()));
            }
            if (cb_en_level_a.isChecked()) {
                params.put("enrollForeignLanguage[4].foreignlanguages", "5");
            }
            if (cb_en_level_ty.isChecked()) {
                params.put("enrollForeignLanguage[5].foreignlanguages", "6");
                params.put("enrollForeignLanguage[5].scroll", String.valueOf(et_en_level_ty.getText()));
            }
            if (cb_en_level_tf.isChecked()) {
                params.put("enrollForeignLanguage[6].foreignlanguages", "7");
                params.put("enrollForeignLanguage[6].scroll", String.valueOf(et_en_level_tf.getText()));
            }
            if (cb_en_level_ys.isChecked()) {
                params.put("enrollForeignLanguage[7].foreignlanguages", "8");
                params.put("enrollForeignLanguage[7].scroll", String.valueOf(et_en_level_ys.getText()));
            }
            if (cb_en_level_no.isChecked()) {
                params.put("enrollForeignLanguage[8].foreignlanguages", "9");
            }
            // Slot 9 depends on the free-text field being non-blank after trimming, not on a
            // checkbox.
            if (!et_en_level_others.getText().toString().trim().equals("")) {
                params.put("enrollForeignLanguage[9].foreignlanguages", "10");
                params.put("enrollForeignLanguage[9].scroll", String.valueOf(et_en_level_others.getText()));
            }
            params.put("foreignLanguages", String.valueOf(et_level_other.getText()));
            params.put("foreignLanguagesOther", String.valueOf(et_level_other_script.getText()));
            // The selected position indexes once_key; position 1 sends once_key[1], the code
            // behind the second visible entry.
            params.put("isworkathna", once_key[sp_apply_info_once.getSelectedItemPosition()]);
            params.put("hnapost", String.valueOf(ev_apply_info_once_position.getText()));
            // Both dates are sent exactly as the fields show them, empty text included.
            params.put("hnatime", String.valueOf(et_apply_info_work_start.getText()));
            params.put("endhnatime", String.valueOf(et_apply_info_work_end.getText()));
            params.put("informationFrom", from_key[sp_info_from.getSelectedItemPosition()]);
            params.put("informationFromDesc", String.valueOf(et_info_from_script.getText()));
        }
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed request is only printed to the log; the user sees no message and
                // is_commit stays as it was.
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                // An empty body shows a short server-unreachable toast and leaves the form
                // unchanged.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ApplyInfoEpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
                    }.getType();
                    // The reply is parsed into InfoJsonBean wrapping an EnrollWithBLOBs record,
                    // which carries the id, the language list and the other form values.
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, type);
                    // Result code "1000" selects the branch that stores the id, may navigate and
                    // refills the form; "3436" and any other code are handled below.
                    if (info.getResult().getResultCode().equals("1000")) {
                        if (info.getData().getId() != null) {
                            // Storing the id here is what lets a later button tap send the form
                            // fields.
                            params.put("id", info.getData().getId());
                        }
                        // Navigation happens only for a reply to a button tap; replies to the load
                        // in onStart just refill the form.
                        if (is_commit) {
                            Intent it = new Intent(ApplyInfoEpartActivity.this,
                                    ApplyInfoFpartActivity.class);
                            it.putExtra("id", params.get("id"));
                            it.putExtra("partnerId", info.getData().getParterId());
                            // Sends "0" as isAgree when the record has no statement value.
                            it.putExtra("isAgree", info.getData().getIsagreeStatement() != null ? info.getData().getIsagreeStatement() : "0");
                            startActivity(it);
                        }
                        // Ticks boxes and fills score fields from the saved list; boxes are only
                        // ever set to checked here, never cleared, so a row ticked on screen and
                        // absent from the list stays ticked.
                        if (info.getData().getEnrollForeignLanguageList() != null
                                && info.getData().getEnrollForeignLanguageList().size() > 0) {
                            int fListsize = info.getData().getEnrollForeignLanguageList().size();
                            for (int i = 0; i < fListsize; i++) {
                                // Codes outside "1" to "10" match no case and are skipped.
                                switch (info.getData().getEnrollForeignLanguageList().get(i).getForeignlanguages()) {
                                    case "1":
                                        cb_en_level_tem_a.setChecked(true);
                                        break;
                                    case "2":
                                        cb_en_level_tem_b.setChecked(true);
                                        break;
                                    case "3":
                                        cb_en_level_cet_a.setChecked(true);
                                        et_en_level_cet_a.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                    case "4":
                                        cb_en_level_cet_b.setChecked(true);
                                        et_en_level_cet_b.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                    case "5":
                                        cb_en_level_a.setChecked(true);
                                        break;
                                    case "6":
                                        cb_en_level_ty.setChecked(true);
                                        et_en_level_ty.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                    case "7":
                                        cb_en_level_tf.setChecked(true);
                                        et_en_level_tf.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                    case "8":
                                        cb_en_level_ys.setChecked(true);
                                        et_en_level_ys.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                    case "9":
                                        cb_en_level_no.setChecked(true);
                                        break;
                                    case "10":
                                        // Code "10" restores only the free-text field, matching
                                        // how getData sends slot 9.
                                        et_en_level_others.setText(info.getData().getEnrollForeignLanguageList().get(i).getScroll());
                                        break;
                                }
                            }
                        }
                        // Each of the following fields is overwritten only when the reply holds a
                        // non-null value, so nulls leave what is on screen.
                        if (info.getData().getForeignLanguages() != null) {
                            et_level_other.setText(info.getData().getForeignLanguages());
                        }
                        if (info.getData().getForeignLanguagesOther() != null) {
                            et_level_other_script.setText(info.getData().getForeignLanguagesOther());
                        }
                        if (info.getData().getIsworkathna() != null) {
                            // Utils.key2value turns the stored key into a spinner position within
                            // once_key.
                            sp_apply_info_once.setSelection(Utils.key2value(once_key, info.getData().getIsworkathna()), true);
                        }
                        if (info.getData().getHnapost() != null) {
                            ev_apply_info_once_position.setText(info.getData().getHnapost());
                        }
                        if (info.getData().getHnatime() != null) {
                            // Keeps the text before the first space, so a value with a trailing
                            // time part becomes just the date, giving the three hyphen-separated
                            // parts the picker parse expects.
                            et_apply_info_work_start.setText(info.getData().getHnatime().split(" ")[0]);
                        }
                        if (info.getData().getEndhnatime() != null) {
                            et_apply_info_work_end.setText(info.getData().getEndhnatime().split(" ")[0]);
                        }
                        if (info.getData().getInformationFrom() != null) {
                            // Same key-to-position lookup as above, against from_key.
                            sp_info_from.setSelection(Utils.key2value(from_key, info.getData().getInformationFrom()), true);
                        }
                        if (info.getData().getInformationFromDesc() != null) {
                            et_info_from_script.setText(info.getData().getInformationFromDesc());
                        }
                    } else if (info.getResult().getResultCode().equals("3436")) {
                        // This result code is handed to Utils.isCheckOut with this activity.
                        Utils.isCheckOut(ApplyInfoEpartActivity.this);
                    } else {
                        // Any other code shows the server's viewMessage as a toast.
                        Toast.makeText(ApplyInfoEpartActivity.this, info.getResult().getViewMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on every start so that the load below never navigates onward.
        is_commit = false;
        // Params are rebuilt from the shared defaults, so any id stored by an earlier response is
        // gone unless these defaults supply one.
        params = Utils.postCommentParams(ApplyInfoEpartActivity.this);
        //判断是否存在网络
        if (Utils.isConnected(this)) {
            // The start-up load; without a connection only a toast appears and the form keeps its
            // current contents.
            getData(url_init);
        } else {
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Clearing here drops the stored id and all field values; onStart builds a new map before
        // any further request.
        params.clear();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_info_epart, menu);
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
