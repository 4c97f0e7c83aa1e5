/*
 * Runs the second page of a multi-step application form: it loads the applicant's saved data from
 * the server, fills the text fields and spinners with it, and on commit posts the edited form
 * back. Every start calls getData, which sends the form and applies the reply to the screen. The
 * commit button first checks connectivity, the local ID card format and a server check on the card
 * number. Only then does it call getData again with is_commit raised, so a successful reply opens
 * ApplyInfoCpartActivity. The id field carries the server record id between requests, and each
 * spinner sends the key at the same index as the label shown.
 */
package com.drabera.liekong;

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

import java.util.HashMap;

public class ApplyInfoBpartActivity extends AppCompatActivity {

    TextView tv_return;
    TextView tv_tab;
    Button bn_commit;
    /**
     * False after every onStart and set true only on the commit path; the getData reply handler
     * reads it to decide whether to move on to the next page, so a plain reload never navigates.
     */
    boolean is_commit;
    /**
     * Shared request map, rebuilt from Utils.postCommentParams before each post, so nothing
     * carries over from the previous request.
     */
    HashMap<String, String> params;
    Gson gson;
    SharedPreferences prefs;
    NomalDialog mNomalDialog;
    /**
     * Server record id; empty until a getData reply contains one, then sent as "id" on later posts
     * so the same record is addressed.
     */
    String url_init,id="";

    EditText ev_apply_info_name;
    EditText ev_apply_info_idcard;
    Spinner sp_apply_info_sex;
    EditText ev_apply_info_birthday;
    ImageView iv_apply_info_birthday;
    EditText ev_apply_info_nation;
    EditText ev_apply_info_hometown;
    Spinner sp_apply_info_marriage;
    EditText ev_apply_info_address;
    EditText ev_apply_info_expectation;
    Spinner sp_apply_info_follow;
    Spinner sp_apply_info_status;
    Spinner sp_apply_info_education_basic;
    EditText ev_apply_info_graduation;
    ImageView iv_apply_info_graduation;
    EditText ev_apply_info_ready_time;
    ImageView iv_apply_info_ready_time;
    EditText ev_apply_info_telephone;
    EditText ev_apply_info_cellphone;

    /**
     * Parallel arrays: each *_value array holds the labels shown in a spinner and the *_key array
     * at the same index holds the code sent to the server, e.g. position 1 in the sex spinner
     * sends sex_key[1]; each pair must have matching lengths.
     */
    String[] sex_key,sex_value,marriage_key,marriage_value,follow_key,follow_value,status_key,status_value,education_key,education_value;


    /**
     * Shared by the text fields: Enter hides the soft keyboard and returns true, so the key is
     * consumed instead of reaching the field; no key action is checked, so both press and release
     * take this path.
     */
    View.OnKeyListener onKey=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext()
                        .getSystemService(v.getContext().INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_bpart);

        // Default preferences supply the recruitmentId sent with every getData request.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        mNomalDialog=new NomalDialog(this);

        // Save endpoint used both for the initial load in onStart and for the final submit.
        url_init= UrlServerConfig.SAVEREGISTER;

        tv_return = (TextView)findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab=(TextView)findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_apply_info_b);
        bn_commit = (Button)findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.main_apply_next_step);
        bn_commit.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                    // Commit runs in order: network check, local ID card check, server card check,
                    // required-field check, then the save post; each failure shows its own toast
                    // and stops the chain.
                    if (Utils.isConnected(ApplyInfoBpartActivity.this)) {

                        // The card number is validated locally before any request, so a badly
                        // formed number never reaches the server.
                        if(Utils.checkIDCard(ev_apply_info_idcard.getText().toString())) {
                            String url = UrlServerConfig.ISRECARD;
                            params = Utils.postCommentParams(ApplyInfoBpartActivity.this);
                            // id may still be empty here if no earlier reply has supplied a record
                            // id.
                            params.put("id", id);
                            params.put("cardid", ev_apply_info_idcard.getText().toString());
                            //获得数据
                            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {

                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (TextUtils.isEmpty(response))
                                        Toast.makeText(ApplyInfoBpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                    else {
                                        // The reply is parsed as a wrapper whose data is a plain
                                        // string, unlike the record-typed reply in getData.
                                        java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<String>>() {
                                        }.getType();
                                        InfoJsonBean<String> info = gson.fromJson(response, p_type);
                                        // "1000" is treated as success, "3436" is handed to
                                        // Utils.isCheckOut, and any other code shows the server's
                                        // viewMessage.
                                        if (info.getResult().getResultCode().equals("1000")) {
                                            // The save proceeds only when the data string equals
                                            // "1"; any other value shows the apply_info_repeat_tip
                                            // message.
                                            if (info.getData().equals("1")) {
                                                // Ten text fields must be non-empty after trimming;
                                                // the fixed-line telephone is optional, and spinners
                                                // are not checked because they always hold a
                                                // selection.
                                                if (!String.valueOf(ev_apply_info_name.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_idcard.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_birthday.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_nation.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_hometown.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_address.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_expectation.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_graduation.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_ready_time.getText()).trim().equals("") &&
                                                        !String.valueOf(ev_apply_info_cellphone.getText()).trim().equals("")) {
                                                    // is_commit is raised right after issuing the post;
                                                    // the reply handler reads it when the reply comes
                                                    // back, and a true value opens the next page.
                                                    getData(url_init);
                                                    is_commit = true;
                                                } else
                                                    Toast.makeText(ApplyInfoBpartActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
                                            } else
                                                Toast.makeText(ApplyInfoBpartActivity.this, R.string.apply_info_repeat_tip, Toast.LENGTH_SHORT).show();
                                        } else if (info.getResult().getResultCode().equals("3436")) {
                                            Utils.isCheckOut(ApplyInfoBpartActivity.this);
                                        } else {
                                            Toast.makeText(ApplyInfoBpartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                        else
                            Toast.makeText(ApplyInfoBpartActivity.this, R.string.apply_info_id_tip, Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(ApplyInfoBpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }
        });

        // The arrays are loaded before initView because the spinner adapters there are built from
        // the *_value arrays.
        sex_key =getResources().getStringArray(R.array.sex_key);
        sex_value =getResources().getStringArray(R.array.sex_value);
        marriage_key =getResources().getStringArray(R.array.marriage_key);
        marriage_value =getResources().getStringArray(R.array.marriage_value);
        follow_key =getResources().getStringArray(R.array.follow_key);
        follow_value =getResources().getStringArray(R.array.follow_value);
        status_key =getResources().getStringArray(R.array.status_key);
        status_value =getResources().getStringArray(R.array.status_value);
        education_key =getResources().getStringArray(R.array.education_key);
        education_value =getResources().getStringArray(R.array.education_value);

        initView();
        // Registers this screen with the application-wide activity list kept by MyApplication.
        MyApplication.getInstance().addActivity(this);
    }

    public void initView(){
        ev_apply_info_name =(EditText)findViewById(R.id.ev_apply_info_name);
        ev_apply_info_name.setOnKeyListener(onKey);
        ev_apply_info_idcard =(EditText)findViewById(R.id.ev_apply_info_idcard);
        ev_apply_info_idcard.setOnKeyListener(onKey);
        sp_apply_info_sex=(Spinner)findViewById(R.id.sp_apply_info_sex);
        // The spinner shows the labels from sex_value; getData maps the chosen position back
        // through sex_key.
        ArrayAdapter<String> adapter_sex=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sex_value);
        adapter_sex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_sex.setAdapter(adapter_sex);
        sp_apply_info_sex.setVisibility(View.VISIBLE);
        ev_apply_info_birthday =(EditText)findViewById(R.id.ev_apply_info_birthday);
        iv_apply_info_birthday =(ImageView)findViewById(R.id.iv_apply_info_birthday);
        iv_apply_info_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown in mode 1 for the birthday, which is stored as year and
                // month only.
                mNomalDialog.show();
                mNomalDialog.setMode(1);
                // Seeds the picker from "yyyy-MM" text with the day fixed at 1, e.g. "1990-05"
                // gives setDate(1990, 5, 1); empty text passes -1 for all three parts.
                if(!ev_apply_info_birthday.getText().toString().trim().equals("")) {
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_birthday.getText().toString().split("-")[0]), Integer.parseInt(ev_apply_info_birthday.getText().toString().split("-")[1]), 1);
                }
                else {
                    mNomalDialog.setDate(-1, -1, -1);
                }

                // A new listener replaces the previous one on each click, so the shared dialog
                // writes only to the field that opened it.
                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Pads a one-digit month and drops the day, so year "1990", month "5"
                        // becomes "1990-05".
                        if(month.length()<2)
                            month="0"+month;
                        ev_apply_info_birthday.setText(year + "-" + month);
                    }
                });
            }
        });
        ev_apply_info_nation =(EditText)findViewById(R.id.ev_apply_info_nation);
        ev_apply_info_nation.setOnKeyListener(onKey);
        ev_apply_info_hometown =(EditText)findViewById(R.id.ev_apply_info_hometown);
        ev_apply_info_hometown.setOnKeyListener(onKey);
        sp_apply_info_marriage=(Spinner)findViewById(R.id.sp_apply_info_marriage);
        ArrayAdapter<String> adapter_marriage=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, marriage_value);
        adapter_marriage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_marriage.setAdapter(adapter_marriage);
        sp_apply_info_marriage.setVisibility(View.VISIBLE);
        ev_apply_info_address =(EditText)findViewById(R.id.ev_apply_info_address);
        ev_apply_info_address.setOnKeyListener(onKey);
        ev_apply_info_expectation =(EditText)findViewById(R.id.ev_apply_info_expectation);
        ev_apply_info_expectation.setOnKeyListener(onKey);
        sp_apply_info_follow=(Spinner)findViewById(R.id.sp_apply_info_follow);
        ArrayAdapter<String> adapter_follow=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, follow_value);
        adapter_follow.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_follow.setAdapter(adapter_follow);
        sp_apply_info_follow.setVisibility(View.VISIBLE);
        sp_apply_info_status=(Spinner)findViewById(R.id.sp_apply_info_status);
        ArrayAdapter<String> adapter_status=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, status_value);
        adapter_status.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_status.setAdapter(adapter_status);
        sp_apply_info_status.setVisibility(View.VISIBLE);
        sp_apply_info_education_basic=(Spinner)findViewById(R.id.sp_apply_info_education_basic);
        ArrayAdapter<String> adapter_education=new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, education_value);
        adapter_education.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_education_basic.setAdapter(adapter_education);
        sp_apply_info_education_basic.setVisibility(View.VISIBLE);
        ev_apply_info_graduation =(EditText)findViewById(R.id.ev_apply_info_graduation);
        iv_apply_info_graduation =(ImageView)findViewById(R.id.iv_apply_info_graduation);
        iv_apply_info_graduation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                // Mode 0 is used for full dates; the text is expected as "yyyy-MM-dd" and split
                // into three numbers, e.g. "2015-07-01" gives setDate(2015, 7, 1).
                mNomalDialog.setMode(0);
                if(!ev_apply_info_graduation.getText().toString().trim().equals(""))
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_graduation.getText().toString().split("-")[0]),Integer.parseInt(ev_apply_info_graduation.getText().toString().split("-")[1]),Integer.parseInt(ev_apply_info_graduation.getText().toString().split("-")[2]));
                else
                    mNomalDialog.setDate(-1, -1, -1);

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        // Pads month and day to two digits, so 2015/7/1 is written as
                        // "2015-07-01", the same form the split above reads back.
                        if(month.length()<2)
                            month="0"+month;
                        if(day.length()<2)
                            day="0"+day;
                        ev_apply_info_graduation.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });

        // The reporting date uses the same full-date picker pattern as the graduation date,
        // writing into its own field.
        ev_apply_info_ready_time =(EditText)findViewById(R.id.ev_apply_info_ready_time);
        iv_apply_info_ready_time =(ImageView)findViewById(R.id.iv_apply_info_ready_time);
        iv_apply_info_ready_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);
                if(!ev_apply_info_ready_time.getText().toString().trim().equals(""))
                    mNomalDialog.setDate(Integer.parseInt(ev_apply_info_ready_time.getText().toString().split("-")[0]),Integer.parseInt(ev_apply_info_ready_time.getText().toString().split("-")[1]),Integer.parseInt(ev_apply_info_ready_time.getText().toString().split("-")[2]));
                else
                    mNomalDialog.setDate(-1, -1, -1);

                mNomalDialog.setBirthdayListener(new NomalDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day) {
                        if(month.length()<2)
                            month="0"+month;
                        if(day.length()<2)
                            day="0"+day;
                        ev_apply_info_ready_time.setText(year + "-" + month + "-" + day);
                    }
                });
            }
        });

        // The fixed-line number is the one text field not required by the commit check.
        ev_apply_info_telephone =(EditText)findViewById(R.id.ev_apply_info_telephone);
        ev_apply_info_telephone.setOnKeyListener(onKey);
        ev_apply_info_cellphone =(EditText)findViewById(R.id.ev_apply_info_cellphone);
        ev_apply_info_cellphone.setOnKeyListener(onKey);
    }

    /**
     * Sends the current form to the given url and, on a success reply, stores the record id, opens
     * the next page if committing, and copies every non-null field of the returned record back
     * into the form.
     */
    public void getData(String url){
        //标准参数
        params = Utils.postCommentParams(ApplyInfoBpartActivity.this);
        // Missing preference yields an empty recruitmentId rather than leaving the key out.
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));
        // The id is added only once known; form fields follow only if the map then has an "id"
        // entry, which may also come from the common params.
        if(!id.equals(""))
            params.put("id", id);
        if(params.get("id")!=null){
            params.put("name", String.valueOf(ev_apply_info_name.getText()));
            params.put("cardid", String.valueOf(ev_apply_info_idcard.getText()));
            // Each spinner position is turned into its server key through the matching *_key
            // array.
            params.put("sex", sex_key[sp_apply_info_sex.getSelectedItemPosition()]);
            params.put("birthday", String.valueOf(ev_apply_info_birthday.getText()));
            params.put("nation", String.valueOf(ev_apply_info_nation.getText()));
            params.put("origin", String.valueOf(ev_apply_info_hometown.getText()));
            params.put("ismary", marriage_key[sp_apply_info_marriage.getSelectedItemPosition()]);
            params.put("cityid", String.valueOf(ev_apply_info_address.getText()));
            params.put("workplace", String.valueOf(ev_apply_info_expectation.getText()));
            params.put("orderpart", follow_key[sp_apply_info_follow.getSelectedItemPosition()]);
            params.put("politics", status_key[sp_apply_info_status.getSelectedItemPosition()]);
            params.put("education", education_key[sp_apply_info_education_basic.getSelectedItemPosition()]);
            params.put("workplace", String.valueOf(ev_apply_info_expectation.getText()));
            params.put("graduationDate", String.valueOf(ev_apply_info_graduation.getText()));
            params.put("reportingDate", String.valueOf(ev_apply_info_ready_time.getText()));
            params.put("fixedLine", String.valueOf(ev_apply_info_telephone.getText()));
            params.put("telphone", String.valueOf(ev_apply_info_cellphone.getText()));
        }
        //获得数据
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>(){

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response))
                    Toast.makeText(ApplyInfoBpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                else {
                    // The reply is parsed as a wrapper around an EnrollWithBLOBs record.
                    java.lang.reflect.Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {}.getType();
                    InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
                    if (info.getResult().getResultCode().equals("1000")) {
                        // Keeping the returned id means later saves from this screen send the same
                        // record id.
                        if(info.getData().getId()!=null)
                            id=info.getData().getId();
                        // Navigation happens before the fields are refilled; the refill still runs
                        // on this activity while the next page starts.
                        if(is_commit){
                            Intent it = new Intent(ApplyInfoBpartActivity.this, ApplyInfoCpartActivity.class);
                            startActivity(it);
                        }
                        if (info.getData().getName()!= null) {
                            ev_apply_info_name.setText(info.getData().getName());
                        }
                        if(info.getData().getCardid()!= null) {
                            ev_apply_info_idcard.setText(info.getData().getCardid());
                        }
                        if(info.getData().getSex()!= null) {
                            // Utils.key2value is given the key array and the server's key, and its
                            // result is used as the spinner position; the second argument animates
                            // the change.
                            sp_apply_info_sex.setSelection(Utils.key2value(sex_key, info.getData().getSex()), true);
                        }
                        if(info.getData().getBirthday()!= null) {
                            // Keeps only year and month of the date part, e.g. "1990-05-12
                            // 00:00:00" becomes "1990-05", matching the birthday picker's format.
                            ev_apply_info_birthday.setText(info.getData().getBirthday().split(" ")[0].split("-")[0] + "-"+info.getData().getBirthday().split(" ")[0].split("-")[1]);
                        }
                        if(info.getData().getNation()!= null) {
                            ev_apply_info_nation.setText(info.getData().getNation());
                        }
                        if(info.getData().getOrigin()!= null) {
                            ev_apply_info_hometown.setText(info.getData().getOrigin());
                        }
                        if(info.getData().getIsmary()!= null) {
                            sp_apply_info_marriage.setSelection(Utils.key2value(marriage_key, info.getData().getIsmary()), true);
                        }
                        if(info.getData().getCityid()!= null) {
                            ev_apply_info_address.setText(info.getData().getCityid());
                        }
                        if(info.getData().getWorkplace()!= null) {
                            ev_apply_info_expectation.setText(info.getData().getWorkplace());
                        }
                        if(info.getData().getOrderpart()!= null) {
                            sp_apply_info_follow.setSelection(Utils.key2value(follow_key, info.getData().getOrderpart()), true);
                        }
                        if(info.getData().getPolitics()!= null) {
                            sp_apply_info_status.setSelection(Utils.key2value(status_key, info.getData().getPolitics()), true);
                        }
                        if(info.getData().getEducation()!= null) {
                            sp_apply_info_education_basic.setSelection(Utils.key2value(education_key, info.getData().getEducation()), true);
                        }
                        if(info.getData().getGraduationDate()!= null) {
                            // Keeps the part before the first space, e.g. "2015-07-01 00:00:00"
                            // becomes "2015-07-01", which the date picker can split back into
                            // three numbers.
                            ev_apply_info_graduation.setText(info.getData().getGraduationDate().split(" ")[0]);
                        }
                        if(info.getData().getReportingDate()!= null) {
                            ev_apply_info_ready_time.setText(info.getData().getReportingDate().split(" ")[0]);
                        }
                        if(info.getData().getFixedLine()!= null) {
                            ev_apply_info_telephone.setText(info.getData().getFixedLine());
                        }
                        if(info.getData().getTelphone()!= null) {
                            ev_apply_info_cellphone.setText(info.getData().getTelphone());
                        }


                    } else if (info.getResult().getResultCode().equals("3436")) {
                        // Same "3436" handling as the card check, delegated to Utils.isCheckOut.
                        Utils.isCheckOut(ApplyInfoBpartActivity.this);
                    } else {
                        Toast.makeText(ApplyInfoBpartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Runs on each return to this screen, including coming back from the next page, so the form
     * reloads from the server; is_commit is cleared first so this reload never navigates.
     */
    @Override
    protected void onStart() {
        super.onStart();
        is_commit=false;
        if (Utils.isConnected(this)) {
            getData(url_init);
        } else
            Toast.makeText(this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
    }

    /**
     * Inflates menu_apply_info_bpart into the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_info_bpart, menu);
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
            // The settings item is consumed without any action; other items go to the default
            // handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
