/*
 * Hosts a two-page pager: the full vote list is page 0 and the hot page is page 1. The type field
 * holds the current page index, and the header shows types[type] as the title and the other entry
 * as a link that flips pages. Fragments can also ask for a page through callbackFun. That call
 * stores the index and posts a delayed message, and the handler then updates both labels and the
 * pager. A reflected scroller makes page changes animate quickly.
 */
package com.drabera.liekong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.google.gson.Gson;
import com.drabera.liekong.adapters.SquareAdapter;
import com.drabera.liekong.fragments.SquareHotFragment;
import com.drabera.liekong.fragments.VotelistAllFragment;
import com.drabera.liekong.interfaces.FragmentCallBack;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.views.FixedSpeedScroller;
import com.drabera.liekong.views.MyViewPager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/***
 * 两个分页的主界面
 */
public class VoteListActivity extends AppCompatActivity implements FragmentCallBack {
    /**
     * Message code the handler matches in order to apply a delayed page switch.
     */
    private static final int REFRESH_COMPLETE = 0X110;
    TextView tv_return, tv_tab, tv_more;
    String[] types;
    /**
     * Index of the current page, 0 or 1; it picks the title from types and the link text from the
     * other entry.
     */
    int type = 0;
    FixedSpeedScroller mScroller;
    private MyViewPager mPager;
    private ArrayList<Fragment> fragmentsList;
    Fragment allFragment, hotFragment;
    Gson gson;
    HashMap<String, String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vote_list);
        // The array must have at least two entries, because both index 0 and index 1 are read.
        types = getResources().getStringArray(R.array.vote_list_type);
        tv_return = (TextView) findViewById(R.id.tv_return);  //返回键
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_more = (TextView) findViewById(R.id.tv_more);
        tv_tab.setText(types[type]);
        // 1 - type gives the other index: 0 maps to 1 and 1 maps to 0.
        tv_more.setText(types[1 - type]);
        // Switches to the other page; the title and the link swap.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = 1 - type;
                tv_tab.setText(types[type]);
                tv_more.setText(types[1 - type]);
                mPager.setCurrentItem(type);
            }
        });
        initView();
        MyApplication.getInstance().addActivity(this);
    }

    private void initView() {
        mPager = (MyViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        // The order in the list sets the page order, so the all list is page 0 and the hot
        // fragment is page 1, matching the values of type.
        allFragment = new VotelistAllFragment();
        hotFragment = new SquareHotFragment();
        fragmentsList.add(allFragment);
        fragmentsList.add(hotFragment);
        mPager.setAdapter(new SquareAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(type);
        try {
            Field mField;
            // Reflection reaches ViewPager's private mScroller field; if it is missing or
            // inaccessible, the exception is printed and the pager keeps its own scroller.
            mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new FixedSpeedScroller(mPager.getContext(),
                    new AccelerateInterpolator());
            // Passes 5 as the scroller duration, so page changes made with setCurrentItem animate
            // very briefly.
            mScroller.setmDuration(5);
            mField.set(mPager, mScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_vote_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled, with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /***
     * fragment跳转
     * @param type
     */
    @Override
    public void callbackFun(final int type) {
        // The parameter hides the type field; switchFragment is what writes the new value into the
        // field.
        switchFragment(type);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    tv_tab.setText(types[type]);
                    tv_more.setText(types[1 - type]);
                    mPager.setCurrentItem(type);
                    break;
            }
        }
    };

    private void switchFragment(int type) {
        this.type = type;
        // The page changes one second later on the main-thread handler. Several calls within that
        // second each queue a message, and every message reads whichever type was stored last.
        mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 1000);
    }
}
