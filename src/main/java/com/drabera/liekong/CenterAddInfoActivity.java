/*
 * Lets the user fill in a profile (name, birthday, sex, horoscope, home and introduction) and save
 * it to the server, or skip straight to the main screen. The name field is prefilled from the
 * login name. The birthday comes from a date dialog, and the two spinners map their positions onto
 * resource arrays. Commit rebuilds the shared parameter map from the form and posts it. A success
 * code or code 3436 ends the screen; any other code shows the server's message and leaves the form
 * open.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.adapters.MyArrayAdapter;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class CenterAddInfoActivity extends AppCompatActivity {
    EditText et_a;
    EditText et_b;
    ImageView iv_picker;
    Spinner sp_c;
    Spinner sp_d;
    EditText et_e;
    EditText et_f;
    Button bn_commit;
    //弹出的生日选择框
    NomalDialog mNomalDialog;
    /**
     * The first copy only feeds the name prefill; each commit replaces the whole map.
     */
    HashMap<String, String> params;
    /**
     * Set just before postData is called, which posts to whatever this holds.
     */
    String url_save = "";

    String[] horoscope_name;
    /**
     * Read as parallel arrays: the sex spinner shows sex_value and the request sends sex_key at
     * the same position, so both need the same length and order.
     */
    String[] sex_key;
    String[] sex_value;
    Gson gson;


    TextView tv_tab;
    TextView tv_more;
    TextView tv_return;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center_mody_info);
        gson = new Gson();
        mNomalDialog = new NomalDialog(this);
        // Has to come before initView, which reads "bi.loginName" from this map.
        params = Utils.postCommentParams(this);

        horoscope_name = getResources().getStringArray(R.array.horoscope_name);
        sex_key = getResources().getStringArray(R.array.sex_key_inner);
        sex_value = getResources().getStringArray(R.array.sex_value_inner);

        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setVisibility(View.GONE);

        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("修改个人信息");

        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_more.setText("跳过");
        // Skipping leaves for the main screen without saving anything.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(CenterAddInfoActivity.this,
                        MainActivity.class);
                startActivity(it);
                finish();
            }
        });

        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("确认修改");

        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh map on each commit, so a retry sends only the current form and no values
                // from an earlier attempt.
                params = Utils.postCommentParams(CenterAddInfoActivity.this);
                params.put("userName", et_a.getText().toString());
                params.put("birthday", et_b.getText().toString());
                // Example: choosing the spinner's second entry sends sex_key[1], not the displayed
                // text.
                params.put("sex", sex_key[sp_c.getSelectedItemPosition()]);
                // Unlike sex, the horoscope is sent as the displayed name itself.
                params.put("horoscope", horoscope_name[sp_d.getSelectedItemPosition()]);
                params.put("home", et_e.getText().toString());
                params.put("introduction", et_f.getText().toString());

                url_save = UrlServerConfig.SAVEFANINFO;
                postData();


            }
        });
        initView();

        //加入list管理
        MyApplication.getInstance().addActivity(this);
    }

    public void initView() {
        et_a = (EditText) findViewById(R.id.et_a);
        // The default name is a fixed prefix plus the last four characters of the login name; for
        // "user8842" that adds "8842". The login name must have at least four characters for this
        // substring.
        et_a.setText("空新粉" + params.get("bi.loginName").toString().substring(params.get("bi.loginName").toString().length() - 4));

        et_b = (EditText) findViewById(R.id.et_b);
        iv_picker = (ImageView) findViewById(R.id.iv_picker);
        iv_picker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNomalDialog.show();
                mNomalDialog.setMode(0);

                // The pattern also accepts unpadded parts such as "1990-3-7", which parse to the
                // same numbers as the padded form.
                if (et_b.getText().toString().matches("\\d{1,4}-\\d{1,2}-\\d{1,2}")) {
                    // The field is read back as year-month-day, the format written by the birthday
                    // listener. For example, "1990-03-07" gives 1990, 3, 7. Any other text, typed
                    // into the field, opens the picker at today.
                    mNomalDialog.setDate(Integer.parseInt(et_b.getText().toString().split("-")[0]), Integer.parseInt(et_b.getText().toString().split("-")[1]), Integer.parseInt(et_b.getText().toString().split("-")[2]));
                } else {
                    mNomalDialog.setDate(-1, -1, -1);
                }

                mNomalDialog
                        .setBirthdayListener(new NomalDialog.OnBirthListener() {


                            @Override
                            public void onClick(String year, String month, String day) {
                                // Month and day are padded to two digits and the year is used as
                                // given: year "1990", month "3", day "7" become "1990-03-07",
                                // which the check above reads back the next time the dialog opens.
                                String mmonth, mday;
                                if (month.length() < 2) {
                                    mmonth = "0" + month;
                                } else {
                                    mmonth = month;
                                }

                                if (day.length() < 2) {
                                    mday = "0" + day;
                                } else {
                                    mday = day;
                                }
                                et_b.setText(year + "-" + mmonth + "-" + mday);
                            }


                        });
            }
        });

        sp_c = (Spinner) findViewById(R.id.sp_c);
        // The spinner shows sex_value; the commit listener turns the chosen position into the
        // matching sex_key.
        MyArrayAdapter adapter_sex = new MyArrayAdapter(CenterAddInfoActivity.this, sex_value);
        adapter_sex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_c.setAdapter(adapter_sex);
        sp_c.setVisibility(View.VISIBLE);

        sp_d = (Spinner) findViewById(R.id.sp_d);
        MyArrayAdapter adapter_constellation = new MyArrayAdapter(CenterAddInfoActivity.this, horoscope_name);
        adapter_constellation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_d.setAdapter(adapter_constellation);
        sp_d.setVisibility(View.VISIBLE);

        et_e = (EditText) findViewById(R.id.et_e);
        et_f = (EditText) findViewById(R.id.et_f);
    }

    /**
     * Posts params to url_save, so the caller has to set both first, as the commit listener does.
     */
    public void postData() {
        OkHttpClientManager.postAsyn(url_save, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(CenterAddInfoActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(CenterAddInfoActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                } else {

                    // Read as a raw InfoJsonBean because only the result part of the reply is
                    // used.
                    Type p_type = new TypeToken<InfoJsonBean>() {
                    }.getType();

                    InfoJsonBean info = gson.fromJson(response,
                            p_type);

                    // Code 1000 means the save succeeded; the screen then goes to the main screen
                    // and closes.
                    if (info.getResult().getResultCode().equals("1000")) {
                        //修改信息成功跳转到首页
                        Intent it = new Intent(CenterAddInfoActivity.this,
                                MainActivity.class);
                        startActivity(it);
                        finish();

                    } else {
                        //判断是不是非法用户
                        if (info.getResult().getResultCode().equals("3436")) {
                            // For code 3436 Utils.isCheckOut is called and this screen is closed
                            // as well.
                            Utils.isCheckOut(CenterAddInfoActivity.this);
                            finish();
                        } else {
                            // Any other code shows the server's message and keeps the form, so the
                            // user can edit and commit again.
                            Toast.makeText(CenterAddInfoActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }

                }


            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_center_mody_ps, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action; other items fall through to the
        // default handling.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
