/*
 * Shows a web page in a WebView: the intent's "title" extra fills the header, and the "url" extra
 * is loaded. The return label finishes the activity, which also registers with MyApplication's
 * activity list.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drabera.liekong.tools.MyApplication;

/**
 * 网页：打开横幅的链接（extra url），标题为 extra title
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        ((TextView) findViewById(R.id.tv_tab)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without a custom transition animation.
                finish();
            }
        });
        ((WebView) findViewById(R.id.wv_web)).loadUrl(getIntent().getStringExtra("url"));

        //加入list管理
        MyApplication.getInstance().addActivity(this);
    }
}
