/*
 * Shows a feedback form whose typed text is posted to the server by commitAdvice, together with
 * the shared parameters from Utils.postCommentParams. The reply is parsed as an InfoJsonBean and
 * handled by its result code. The back label, the hardware Back key and a successful submit all
 * finish the screen with the same left-slide animation. Pressing Enter in the text field only
 * hides the soft keyboard. onCreate also registers the activity with MyApplication.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.HashMap;

public class AdviceReturnActivity extends Activity implements View.OnClickListener{

    private EditText et_advice_return;
    TextView tv_return,tv_tab;
    Button bn_commit;
    protected Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_advice);
        gson = new Gson();
        tv_return = (TextView) findViewById(R.id.tv_return);
        // Closing plays left_out and left_in, the same pair used by the Back key and by a
        // successful submit.
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_out, R.anim.left_in);
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText("意见反馈");
        bn_commit = (Button) findViewById(R.id.bn_commit);
        bn_commit.setText("提交");
        bn_commit.setOnClickListener(this);
        et_advice_return = (EditText) findViewById(R.id.et_advice_return);
        // The field is multi-line input, but this listener swallows Enter, so the user cannot type
        // a newline.
        et_advice_return.setOnKeyListener(onKey);
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Returns true for every event carrying the Enter key code, both press and release, which
     * consumes it and hides the keyboard if the input method is active. Every other key returns
     * false and reaches the field normally.
     */
    View.OnKeyListener onKey = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                return true;
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_commit:
                // TextUtils.isEmpty only rejects zero-length text, so a field holding just spaces
                // still passes and is sent.
                if( TextUtils.isEmpty(et_advice_return.getText().toString())){
                    Toast.makeText(AdviceReturnActivity.this,"请提交反馈内容",Toast.LENGTH_SHORT).show();
                }else {
                    commitAdvice();
                }
                break;
        }
    }

    private void commitAdvice() {
        String url = UrlServerConfig.COMMITADVICE;
        HashMap<String, String> params = Utils.postCommentParams(this);
        // The typed text is added as suggestContent to the common parameter map, which is built
        // fresh for each submit.
        params.put("suggestContent",et_advice_return.getText().toString());
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(AdviceReturnActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // An empty reply body gets a fixed toast, and the screen stays open so the user
                // can retry.
                if(TextUtils.isEmpty(response)){
                    Toast.makeText(AdviceReturnActivity.this,"服务器失联，请稍候",Toast.LENGTH_SHORT).show();
                }else{
                    Log.e("AdviceReturnActivity",response);
                    Type p_type = new TypeToken<InfoJsonBean>() {
                    }.getType();
                    InfoJsonBean info = gson.fromJson(response, p_type);
                    // Result code 1000 thanks the user and closes the screen. Code 3436 hands the
                    // activity to Utils.isCheckOut and then closes it. Any other code shows the
                    // server's viewMessage and keeps the typed text.
                    if("1000".equals(info.getResult().getResultCode())){
                        Toast.makeText(AdviceReturnActivity.this,"感谢你的反馈,我们会及时处理",Toast.LENGTH_SHORT).show();
                        AdviceReturnActivity.this.finish();
                        overridePendingTransition(R.anim.left_out, R.anim.left_in);
                    }else if (info.getResult().getResultCode().equals("3436")){
                        Utils.isCheckOut(AdviceReturnActivity.this);
                        AdviceReturnActivity.this.finish();
                    }else{
                        Toast.makeText(AdviceReturnActivity.this,info.getResult().getViewMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.left_in);
        }
        // Returns false for every key, so no key is reported as handled here, Back included.
        return false;
    }
}
