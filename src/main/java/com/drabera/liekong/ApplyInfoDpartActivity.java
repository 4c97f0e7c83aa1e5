/*
 * Shows one step of an application form that collects education and work-experience details and
 * saves them with the server endpoint `UrlServerConfig.SAVEREGISTER`. Each time the screen starts,
 * `onStart` builds a new `params` map and posts it through `getData`. That first post carries only
 * the common parameters plus `recruitmentId`, and a successful reply fills the fields and stores
 * the returned `id` in `params`. When the user presses commit with the required fields filled,
 * `getData` posts again; now that `id` is present, the form values are added. Because `is_commit`
 * is set, a success then opens `ApplyInfoEpartActivity`. `params` must exist before `getData`
 * runs, which holds because `onStart` comes after `onCreate`.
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

public class ApplyInfoDpartActivity extends AppCompatActivity {
    TextView tv_return;
    TextView tv_tab;
    Button bn_commit;

    EditText et_apply_info_school;
    Spinner sp_apply_info_education;
    EditText et_apply_info_subject;

    EditText et_apply_info_graduation_start;
    ImageView iv_apply_info_graduation_start;
    EditText et_apply_info_graduation_end;
    ImageView iv_apply_info_graduation_end;
    EditText et_apply_info_work_start;
    ImageView iv_apply_info_work_start;
    EditText et_apply_info_work_end;
    ImageView iv_apply_info_work_end;
    EditText et_apply_info_work_place;
    EditText et_apply_info_work_position;
    EditText et_apply_info_work_prove;

    /**
     * Parallel arrays: the spinner shows `education_value` labels, and the selected position
     * indexes `education_key` for the value sent to the server, so both resources must have the
     * same length and order.
     */
    String[] education_key;
    String[] education_value;

    SharedPreferences prefs;

    Gson gson;

    /**
     * The same URL serves both the initial load in `onStart` and the commit, and the state of
     * `params` and `is_commit` decides which one a call acts as.
     */
    String url_init;

    /**
     * Reset to false in `onStart` and set to true by the commit button; the response handler reads
     * it to decide whether a successful save moves on to the next step.
     */
    boolean is_commit;

    /**
     * Replaced in every `onStart`, then changed by `getData` and its response handler, which adds
     * `id` once the server returns one; form values are sent only after that.
     */
    HashMap<String, String> params;

    /**
     * Hides the soft keyboard on Enter and returns true so the field does not receive the key; the
     * action is not checked, so this runs for both key down and key up.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean handled = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    //隐藏输入法
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                handled = true;
            }
            return handled;
        }
    };

    /**
     * One dialog is shared by all four date pickers; each click re-registers the listener, so the
     * chosen date goes to the field whose icon was tapped last.
     */
    NomalDialog mNomalDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_dpart);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        gson = new Gson();
        mNomalDialog = new NomalDialog(this);

        //提交路径
        url_init = UrlServerConfig.SAVEREGISTER;

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_apply_info_d);

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.main_apply_next_step);
        bn_commit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Connectivity is checked before validation, so offline the user sees only the
                // network message.
                if (Utils.isConnected(ApplyInfoDpartActivity.this)) {
                    //比较必填项
                    if (String.valueOf(et_apply_info_school.getText()).trim().equals("")
                            || String.valueOf(et_apply_info_subject.getText()).trim().equals("")
                            || String.valueOf(et_apply_info_graduation_start.getText()).trim().equals("")
                            || String.valueOf(et_apply_info_graduation_end.getText()).trim().equals("")
                            ) {
                        // Only school, subject and the two graduation dates are required; work
                        // fields may be empty and the spinner always has a selection.
                        Toast.makeText(ApplyInfoDpartActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
                    } else {
                        // The request is queued first and the flag set right after; the response
                        // handler reads the flag when the reply arrives.
                        getData(url_init);

                        is_commit = true;
                    }
                } else {
                    Toast.makeText(ApplyInfoDpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Loaded before `initView`, because the spinner adapter built there reads
        // `education_value`.
        education_key = getResources().getStringArray(R.array.education_key);
        education_value = getResources().getStringArray(R.array.education_value);

        initView();

        // Registers this screen with the application-wide activity list kept by `MyApplication`.
        MyApplication.getInstance().addActivity(this);
    }

    public void initView() {
        et_apply_info_school = (EditText) findViewById(R.id.et_apply_info_school);
        et_apply_info_school.setOnKeyListener(onKey);

        sp_apply_info_education = (Spinner) findViewById(R.id.sp_apply_info_education);
        // The adapter shows the labels; only the position is used later to pick the matching key.
        ArrayAdapter<String> adapter_education = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, education_value);
        adapter_education.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_education.setAdapter(adapter_education);
        sp_apply_info_education.setVisibility(View.VISIBLE);

        et_apply_info_subject = (EditText) findViewById(R.id.et_apply_info_subject);
        et_apply_info_subject.setOnKeyListener(onKey);

        et_apply_info_graduation_start = (EditText) findViewById(R.id.et_apply_info_graduation_start);
        iv_apply_info_graduation_start = (ImageView) findViewById(R.id.iv_apply_info_graduation_start);
        iv_apply_info_graduation_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                // An existing value in `yyyy-MM-dd` form is split on dashes to preset the dialog,
                // so "2015-07-01" gives 2015, 7 and 1. An empty field passes -1 for each part
                // instead. Text that is not three dash-separated integers makes `parseInt` or the
                // array index throw.
                mNomalDialog.setMode(0);
                if(!et_apply_info_graduation_start.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_graduation_start.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_graduation_start.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_graduation_start.getText().toString().split("-")[2]));
                }else{
                    mNomalDialog.setDate(-1,-1,-1);
                }

                // Pads a one-digit month or day with a leading zero, so picking year 2015, month
                // 7, day 1 writes "2015-07-01". That is the same form the preset code above splits
                // back apart.
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String month_str = null;
                        String day_str = null;

                        if (month.length() < 2) {
                            month_str = "0" + month;
                        } else {
                            month_str = month;
                        }
                        if (day.length() < 2) {
                            day_str = "0" + day;
                        } else {
                            day_str = day;
                        }
                        et_apply_info_graduation_start.setText(year + "-" + month_str + "-" + day_str);
                    }
                });
            }
        });


        // Same picker flow as the graduation start date, writing to the graduation end field.
        et_apply_info_graduation_end = (EditText) findViewById(R.id.et_apply_info_graduation_end);
        iv_apply_info_graduation_end = (ImageView) findViewById(R.id.iv_apply_info_graduation_end);
        iv_apply_info_graduation_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                if(!et_apply_info_graduation_end.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_graduation_end.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_graduation_end.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_graduation_end.getText().toString().split("-")[2]));
                }else{
                    mNomalDialog.setDate(-1,-1,-1);
                }

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String month_str = null;
                        String day_str = null;

                        if (month.length() < 2) {
                            month_str = "0" + month;
                        } else {
                            month_str = month;
                        }
                        if (day.length() < 2) {
                            day_str = "0" + day;
                        } else {
                            day_str = day;
                        }
                        et_apply_info_graduation_end.setText(year + "-" + month_str + "-" + day_str);
                    }
                });
            }
        });

        // Same picker flow, for the work start date; this date is optional at commit.
        et_apply_info_work_start = (EditText) findViewById(R.id.et_apply_info_work_start);
        iv_apply_info_work_start = (ImageView) findViewById(R.id.iv_apply_info_work_start);
        iv_apply_info_work_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                if(!et_apply_info_work_start.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_work_start.getText().toString().split("-")[2]));
                }else{
                    mNomalDialog.setDate(-1,-1,-1);
                }

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String month_str = null;
                        String day_str = null;

                        if (month.length() < 2) {
                            month_str = "0" + month;
                        } else {
                            month_str = month;
                        }
                        if (day.length() < 2) {
                            day_str = "0" + day;
                        } else {
                            day_str = day;
                        }
                        et_apply_info_work_start.setText(year + "-" + month_str + "-" + day_str);
                    }
                });
            }
        });

        // Same picker flow, for the work end date.
        et_apply_info_work_end = (EditText) findViewById(R.id.et_apply_info_work_end);
        iv_apply_info_work_end = (ImageView) findViewById(R.id.iv_apply_info_work_end);
        iv_apply_info_work_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                if(!et_apply_info_work_end.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[0]),
                            Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[1]),
                            Integer.parseInt(et_apply_info_work_end.getText().toString().split("-")[2]));
                }else{
                    mNomalDialog.setDate(-1,-1,-1);
                }

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        String month_str = null;
                        String day_str = null;

                        if (month.length() < 2) {
                            month_str = "0" + month;
                        } else {
                            month_str = month;
                        }
                        if (day.length() < 2) {
                            day_str = "0" + day;
                        } else {
                            day_str = day;
                        }
                        et_apply_info_work_end.setText(year + "-" + month_str + "-" + day_str);
                    }
                });
            }
        });

        et_apply_info_work_place = (EditText) findViewById(R.id.et_apply_info_work_place);
        et_apply_info_work_place.setOnKeyListener(onKey);

        et_apply_info_work_position = (EditText) findViewById(R.id.et_apply_info_work_position);
        et_apply_info_work_position.setOnKeyListener(onKey);

        et_apply_info_work_prove = (EditText) findViewById(R.id.et_apply_info_work_prove);
        et_apply_info_work_prove.setOnKeyListener(onKey);
    }

    /**
     * `recruitmentId` is always sent, read from default preferences with an empty-string fallback.
     * The form values are added only when `params` already holds an `id`, so the first load after
     * `onStart` sends no field values.
     */
    public void getData(String url) {
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));

        if (params.get("id") != null) {
            params.put("eeducation.schoolName", String.valueOf(et_apply_info_school.getText()));
            // The spinner position maps to the stored key; position 2, for example, sends
            // `education_key[2]`.
            params.put("eeducation.educationLevel", education_key[sp_apply_info_education.getSelectedItemPosition()]);
            params.put("eeducation.professional", String.valueOf(et_apply_info_subject.getText()));
            params.put("eeducation.startDate", String.valueOf(et_apply_info_graduation_start.getText()));
            params.put("eeducation.endDate", String.valueOf(et_apply_info_graduation_end.getText()));
            params.put("workExperience.startDate", String.valueOf(et_apply_info_work_start.getText()));
            params.put("workExperience.endDate", String.valueOf(et_apply_info_work_end.getText()));
            params.put("workExperience.companyName", String.valueOf(et_apply_info_work_place.getText()));
            params.put("workExperience.post", String.valueOf(et_apply_info_work_position.getText()));
            params.put("workExperience.witness", String.valueOf(et_apply_info_work_prove.getText()));
        }

        // On failure the stack trace is only printed: no message is shown, `is_commit` stays as it
        // was, and the screen does not advance.
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {

                // An empty body is treated as the server being unreachable and shown as a fixed
                // toast.
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(ApplyInfoDpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {
                    Type type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
                    }.getType();

                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, type);
                    // Result code "1000" is success. Storing the returned `id` in `params` is what
                    // lets the next call include the form fields.
                    if (info.getResult().getResultCode().equals("1000")) {
                        if (info.getData().getId() != null) {
                            params.put("id", info.getData().getId());
                        }

                        // Navigation happens only for a commit. The initial load falls through to
                        // refilling the fields, and a commit refills them as well before leaving.
                        if (is_commit) {
                            Intent it = new Intent(ApplyInfoDpartActivity.this, ApplyInfoEpartActivity.class);
                            startActivity(it);
                        }

                        // Each field is overwritten only when the server supplies that value, so
                        // null parts leave what the user typed.
                        if (info.getData().getEeducation() != null) {
                            if (info.getData().getEeducation().getSchoolName() != null) {
                                et_apply_info_school.setText(String.valueOf(info.getData().getEeducation().getSchoolName()));
                            }
                            if (info.getData().getEeducation().getEducationLevel() != null) {
                                // The server's education key is turned into a spinner position by
                                // `Utils.key2value` over `education_key`.
                                sp_apply_info_education.setSelection(Utils.key2value(education_key, String.valueOf(info.getData().getEeducation().getEducationLevel())), true);
                            }
                            if (info.getData().getEeducation().getProfessional() != null) {
                                et_apply_info_subject.setText(String.valueOf(info.getData().getEeducation().getProfessional()));
                            }
                            if (info.getData().getEeducation().getStartDate() != null) {
                                // Server dates are cut at the first space, so "2015-07-01
                                // 00:00:00" becomes "2015-07-01", matching the format the date
                                // pickers parse.
                                et_apply_info_graduation_start.setText(String.valueOf(info.getData().getEeducation().getStartDate()).split(" ")[0]);
                            }
                            if (info.getData().getEeducation().getEndDate() != null) {
                                et_apply_info_graduation_end.setText(String.valueOf(info.getData().getEeducation().getEndDate()).split(" ")[0]);
                            }
                        }

                        if (info.getData().getWorkExperience() != null) {
                            if (info.getData().getWorkExperience().getStartDate() != null) {
                                et_apply_info_work_start.setText(String.valueOf(info.getData().getWorkExperience().getStartDate()).split(" ")[0]);
                            }
                            if (info.getData().getWorkExperience().getEndDate() != null) {
                                et_apply_info_work_end.setText(String.valueOf(info.getData().getWorkExperience().getEndDate()).split(" ")[0]);
                            }
                            if (info.getData().getWorkExperience().getCompanyName() != null) {
                                et_apply_info_work_place.setText(String.valueOf(info.getData().getWorkExperience().getCompanyName()));
                            }
                            if (info.getData().getWorkExperience().getPost() != null) {
                                et_apply_info_work_position.setText(String.valueOf(info.getData().getWorkExperience().getPost()));
                            }
                            if (info.getData().getWorkExperience().getWitness() != null) {
                                et_apply_info_work_prove.setText(String.valueOf(info.getData().getWorkExperience().getWitness()));
                            }
                        }
                    } else if (info.getResult().getResultCode().equals("3436")) {
                        Utils.isCheckOut(ApplyInfoDpartActivity.this);
                    }else{
                        Toast.makeText(ApplyInfoDpartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
    }

    /**
     * Runs on every return to this screen, including back navigation from the next step. Each time
     * it clears the commit flag and replaces `params`, dropping any stored `id` until the reload
     * response brings it back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        is_commit = false;

        // The base parameters come from `Utils.postCommentParams`; `getData` then adds
        // `recruitmentId` and, later, the form fields.
        params = Utils.postCommentParams(this);

        if (Utils.isConnected(this)) {
            getData(url_init);
        } else {
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_info_dpart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
