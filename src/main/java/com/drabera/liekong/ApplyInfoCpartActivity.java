/*
 * An application-form step that loads and saves a person's height, weight, left and right vision,
 * color blindness, medical history with a description, and mentality level. Each onStart rebuilds
 * the request parameters and posts them to one save endpoint. The response fills the form and
 * stores the record id in params. Pressing the button checks the required fields and posts again
 * with is_commit set, so a successful response opens ApplyInfoDpartActivity. The blindness,
 * history and extent spinners display their value arrays but send the key at the same index, while
 * the vision spinners display and send the same strings.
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
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ApplyInfoCpartActivity extends AppCompatActivity {
    TextView tv_return, tv_tab;
    Button bn_commit;
    SharedPreferences prefs;
    String url_init;
    Gson gson;
    /**
     * Reset to false in onStart and set by the button; it decides whether a successful response
     * moves on to the next screen or only fills the form.
     */
    boolean is_commit;
    EditText et_apply_info_tall;
    EditText ev_apply_info_weight;
    Spinner sp_apply_info_vision_left, sp_apply_info_vision_right;
    /**
     * Shown and sent as they stand; the button treats position 0 of either vision spinner as
     * nothing chosen.
     */
    String[] vision_left, vision_right;
    Spinner sp_apply_info_blindness;
    /**
     * Paired by index: the spinner lists blindness_value, and getData sends blindness_key at the
     * selected position, so both arrays need the same length and order. The history and extent
     * pairs work the same way.
     */
    String[] blindness_key, blindness_value;
    Spinner sp_apply_info_history;
    String[] history_key, history_value;
    EditText ev_apply_info_history;
    Spinner sp_apply_info_extent;
    String[] extent_key, extent_value;
    /**
     * Rebuilt in every onStart, then filled by getData and by the response callback; its "id"
     * entry controls whether a submit is allowed and whether form fields are sent.
     */
    HashMap<String, String> params;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_info_cpart);
        // Read only for the stored recruitmentId that each request carries.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        gson = new Gson();
        // The same URL serves both the initial load from onStart and the save from the button.
        url_init = UrlServerConfig.SAVEREGISTER;
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_apply_info_c);
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText(R.string.main_apply_next_step);
        bn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Utils.isConnected(ApplyInfoCpartActivity.this)){
                    // Returns without any message while no id has been stored, for example before
                    // the first response arrives or after an offline onStart skipped the load.
                    if (params.get("id") == null) return;
                    // Only height, weight and both vision choices are required; blindness,
                    // history, description and mentality are sent as they are.
                    if (!et_apply_info_tall.getText().toString().trim().equals("")&&!ev_apply_info_weight.getText().toString().trim().equals("")
                            && sp_apply_info_vision_left.getSelectedItemPosition() != 0 && sp_apply_info_vision_right.getSelectedItemPosition() != 0) {
                        getData(url_init);
                        // onResponse reads this flag when the answer arrives, and only a true
                        // value leads to the next screen.
                        is_commit = true;
                    } else {
                        Toast.makeText(ApplyInfoCpartActivity.this, R.string.apply_info_tip, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ApplyInfoCpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }  
            }
        });
        // The arrays must be loaded before initView, because the spinner adapters are built from
        // them.
        vision_left = getResources().getStringArray(R.array.vision_left);
        vision_right = getResources().getStringArray(R.array.vision_right);
        blindness_key = getResources().getStringArray(R.array.blindness_key);
        blindness_value = getResources().getStringArray(R.array.blindness_value);
        history_key = getResources().getStringArray(R.array.history_key);
        history_value = getResources().getStringArray(R.array.history_value);
        extent_key = getResources().getStringArray(R.array.extent_key);
        extent_value = getResources().getStringArray(R.array.extent_value);
        initView();

        // Registers this screen in the application-wide activity list.
        MyApplication.getInstance().addActivity(this);

    }


    /**
     * Binds the form views, attaches the shared Enter-key listener to the three text fields, and
     * gives each spinner a simple ArrayAdapter over its display array.
     */
    public void initView() {
        et_apply_info_tall = (EditText) findViewById(R.id.et_apply_info_tall);
        et_apply_info_tall.setOnKeyListener(onKey);
        ev_apply_info_weight = (EditText) findViewById(R.id.ev_apply_info_weight);
        ev_apply_info_weight.setOnKeyListener(onKey);
        sp_apply_info_vision_left = (Spinner) findViewById(R.id.sp_apply_info_vision_left);
        ArrayAdapter<String> adapter_vision_left = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vision_left);
        adapter_vision_left.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_vision_left.setAdapter(adapter_vision_left);
        sp_apply_info_vision_left.setVisibility(View.VISIBLE);
        sp_apply_info_vision_right = (Spinner) findViewById(R.id.sp_apply_info_vision_right);
        ArrayAdapter<String> adapter_vision_right = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, vision_right);
        adapter_vision_right.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_vision_right.setAdapter(adapter_vision_right);
        sp_apply_info_vision_right.setVisibility(View.VISIBLE);
        sp_apply_info_blindness = (Spinner) findViewById(R.id.sp_apply_info_blindness);
        // Shows the value strings; getData and the response map the selected position back through
        // blindness_key.
        ArrayAdapter<String> adapter_blindness = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, blindness_value);
        adapter_blindness.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_blindness.setAdapter(adapter_blindness);
        sp_apply_info_blindness.setVisibility(View.VISIBLE);
        sp_apply_info_history = (Spinner) findViewById(R.id.sp_apply_info_history);
        ArrayAdapter<String> adapter_history = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, history_value);
        adapter_history.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_history.setAdapter(adapter_history);
        sp_apply_info_history.setVisibility(View.VISIBLE);
        ev_apply_info_history = (EditText) findViewById(R.id.ev_apply_info_history);
        ev_apply_info_history.setOnKeyListener(onKey);
        sp_apply_info_extent = (Spinner) findViewById(R.id.sp_apply_info_extent);
        ArrayAdapter<String> adapter_extent = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, extent_value);
        adapter_extent.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_apply_info_extent.setAdapter(adapter_extent);
        sp_apply_info_extent.setVisibility(View.VISIBLE);

    }


    public void getData(String url) {
        // Always added, with an empty string when no recruitmentId is stored.
        params.put("recruitmentId", prefs.getString("recruitmentId", ""));
        // Form values are attached only once an id is known. The first load from onStart with an
        // empty params therefore sends only the base parameters plus recruitmentId.
        if (params.get("id") != null) {
            // Text is sent untrimmed, even though the button check trims it.
            params.put("height", String.valueOf(et_apply_info_tall.getText()));
            params.put("weight", String.valueOf(ev_apply_info_weight.getText()));
            // The selected position indexes the same array the adapter shows, so it stays in
            // range.
            params.put("visionleft", vision_left[sp_apply_info_vision_left.getSelectedItemPosition()]);
            params.put("visionright", vision_right[sp_apply_info_vision_right.getSelectedItemPosition()]);
            // The position comes from the value-array adapter but indexes the key array, which
            // relies on the two arrays lining up.
            params.put("isColorBlindness", blindness_key[sp_apply_info_blindness.getSelectedItemPosition()]);
            params.put("medicalHistory", history_key[sp_apply_info_history.getSelectedItemPosition()]);
            params.put("medicalHistoryDesc", String.valueOf(ev_apply_info_history.getText()));
            params.put("mentality", extent_key[sp_apply_info_extent.getSelectedItemPosition()]);

        }
        OkHttpClientManager.postAsyn(url, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // Failures are only printed; no toast is shown and is_commit keeps its
                        // value.
                        e.printStackTrace();

                    }

                    @Override
                    public void onResponse(String response) {
                        if (TextUtils.isEmpty(response)) {
                            Toast.makeText(ApplyInfoCpartActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                        } else {
                            // TypeToken keeps the generic argument so that Gson builds
                            // EnrollWithBLOBs for the data field.
                            Type p_type = new TypeToken<InfoJsonBean<EnrollWithBLOBs>>() {
                            }.getType();
                            InfoJsonBean<EnrollWithBLOBs> info = gson.fromJson(response, p_type);
                            // Result code "1000" is the only branch that updates params and the
                            // form.
                            if (info.getResult().getResultCode().equals("1000")) {
                                if (info.getData().getId() != null) {
                                    // Storing the id lets later button presses pass the id check
                                    // and makes getData include the form fields.
                                    params.put("id", info.getData().getId());
                                }
                                // The next screen starts before the fields below are refilled, so
                                // this screen still shows the saved values when the user comes
                                // back.
                                if (is_commit) {
                                    Intent it = new Intent(ApplyInfoCpartActivity.this, ApplyInfoDpartActivity.class);
                                    startActivity(it);
                                }
                                // Each field is set only when the server returned a value, so
                                // missing values leave the current input untouched.
                                if (info.getData().getHeight() != null)
                                    et_apply_info_tall.setText(String.valueOf(info.getData().getHeight()));
                                if (info.getData().getWeight() != null)
                                    ev_apply_info_weight.setText(String.valueOf(info.getData().getWeight()));
                                if (info.getData().getVisionleft() != null)
                                    sp_apply_info_vision_left.setSelection(Utils.key2value(vision_left, String.valueOf(info.getData().getVisionleft())), true);
                                if (info.getData().getVisionright() != null)
                                    sp_apply_info_vision_right.setSelection(Utils.key2value(vision_right, String.valueOf(info.getData().getVisionright())), true);
                                if (info.getData().getIsColorBlindness() != null)
                                    sp_apply_info_blindness.setSelection(Utils.key2value(blindness_key, String.valueOf(info.getData().getIsColorBlindness())), true);
                                if (info.getData().getMedicalHistory() != null)
                                    sp_apply_info_history.setSelection(Utils.key2value(history_key, String.valueOf(info.getData().getMedicalHistory())), true);
                                if (info.getData().getMedicalHistoryDesc() != null)
                                    ev_apply_info_history.setText(String.valueOf(info.getData().getMedicalHistoryDesc()));
                                if (info.getData().getMentality() != null)
                                    sp_apply_info_extent.setSelection(Utils.key2value(extent_key, String.valueOf(info.getData().getMentality())), true);
                            } else if (info.getResult().getResultCode().equals("3436")) {
                                // Result code "3436" is handed to Utils.isCheckOut.
                                Utils.isCheckOut(ApplyInfoCpartActivity.this);
                            } else {
                                // Any other result code shows the server's viewMessage.
                                Toast.makeText(ApplyInfoCpartActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                });

    }

    /**
     * Shared by the height, weight and history-description fields.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returning true for Enter consumes the event, so the field gets no newline or focus
            // move. Other keys pass through with false. Both key-down and key-up events are
            // handled, because the action is not checked.
            boolean flag = false;
            // 按键是否为enter键
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 获得系统输入法
                InputMethodManager imm = (InputMethodManager)
                        v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard only when the input method reports itself active.
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                flag = true;
            }
            return flag;
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared so that returning from the next screen reloads the form without moving forward
        // again.
        is_commit = false;
        // The previous id is dropped here; the load response below restores it.
        params=Utils.postCommentParams(this);
        if(Utils.isConnected(this)){
            // While offline, no load runs and params has no id. Later button presses then return
            // silently until the next onStart succeeds.
            getData(url_init);
        }else{
            Toast.makeText(ApplyInfoCpartActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
        }

     
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_apply_info_cpart, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
