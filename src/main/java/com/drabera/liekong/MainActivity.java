/*
 * Hosts the app's five bottom tabs in one activity. 广场, 消息 and 我的 swap a fragment into fl_main,
 * while 票选 and 应聘 open their own activities and leave the fragment and highlight as they were. 消息
 * builds a ListFragment whose three rows are reloaded from the server on each resume, and 我的 picks
 * a centre fragment from the saved user role. Centre fragments hand over a cover id and a Handler
 * through setPid and setHandler; onActivityResult crops a picked image, uploadCover posts it, and
 * the handler receives the new cover. Every server reply passes through checkedReply.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabera.liekong.adapters.MessageAtmeListAdapter;
import com.drabera.liekong.adapters.MessageMainAdapter;
import com.drabera.liekong.fragments.CenterAssistantFragment;
import com.drabera.liekong.fragments.CenterChiefFragment;
import com.drabera.liekong.fragments.CenterFansFragment;
import com.drabera.liekong.fragments.SquareAssistantFragment;
import com.drabera.liekong.fragments.SquareHotFragment;
import com.drabera.liekong.fragments.SquareNewsFragment;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.NoticeResponseVo;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.models.SysCardNotice;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：底部五个标签（广场、票选、应聘、消息、我的）
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The order of these five labels gives the index selectTab switches on, 0 for 广场 through 4 for
     * 我的.
     */
    private TextView[] tabs;

    /** The cover's productPhoto.type (the avatar's is flighter_header_pic). */
    private static final String COVER_TYPE = "flighter_bg_pic";
    /** The cover picture's productPhoto id, "" when none: a cover upload replaces that picture. */
    private String pid = "";
    /** The showing centre fragment's handler: what=0 with "pic" shows the new cover. */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabs = new TextView[]{(TextView) findViewById(R.id.tv_main_square), (TextView) findViewById(R.id.tv_main_vote),
                (TextView) findViewById(R.id.tv_main_apply), (TextView) findViewById(R.id.tv_main_message),
                (TextView) findViewById(R.id.tv_main_me)};
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        // Starts on 广场, so fl_main holds a fragment from creation on.
        selectTab(0);

        //加入list管理
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.length; i++) {
            // Views are compared by identity with each tab label; a click from any other view does
            // nothing.
            if (v == tabs[i]) {
                selectTab(i);
            }
        }
    }

    /**
     * Fragment tabs use commitNow, so the new fragment's view exists when the call returns; the
     * highlight loop at the end runs only for these cases.
     */
    private void selectTab(int index) {
        switch (index) {
            case 0: // 广场
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, new SquareTabFragment()).commitNow();
                break;

            case 1: // 票选
                // Returns before the highlight loop, so the previously selected tab stays
                // highlighted and fl_main keeps its content when the user comes back.
                startActivity(new Intent(this, VoteCityListActivity.class));
                return;

            case 2: // 应聘
                startActivity(new Intent(this, ApplyStationsActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                return;

            case 3: // 消息
                showMessages();
                break;

            case 4: // 我的
                showCentre();
                break;
        }
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == index);
        }
    }

    /**
     * 消息: MessageMainAdapter's three rows (comments and @, private letters, system messages), filled from
     * ALLMESSAGECOUNT each time the list shows (again, after one of the lists it opens).
     */
    private void showMessages() {
        // The adapter holds this same list, and the list is refilled in place, so each refresh
        // needs only notifyDataSetChanged.
        final List<HashMap<String, String>> rows = new ArrayList<>();
        // A fresh NoticeResponseVo gives the three rows their initial values until the first reply
        // arrives.
        fillMessageRows(rows, new NoticeResponseVo());
        final MessageMainAdapter adapter = new MessageMainAdapter(this, rows);
        final ListFragment list = new ListFragment();
        list.setListAdapter(adapter);
        // Registered before the commit so the first resume is caught too; false limits it to
        // fragments of this manager, not their children. Every resume, for example on coming back
        // from the private-letter list, sends a new count request.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(FragmentManager fm, Fragment f) {
                if (f == list) {
                    loadMessageRows(rows, adapter);
                }
            }

            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f == list) {
                    // Each visit to 消息 registers a new callback object, so removing it when its
                    // own list is destroyed keeps old callbacks from piling up on the manager.
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
        // getListView() below needs the list's view, which exists only because commitNow runs the
        // transaction synchronously; with commit() the ListFragment would throw
        // IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, list).commitNow();
        list.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order in which fillMessageRows adds rows: 0 opens the
                // dialog, 1 opens the private-letter list, and any other position opens the
                // system-message list.
                if (position == 0) {
                    showAtNotices(rows, adapter);
                } else {
                    startActivity(new Intent(MainActivity.this,
                            position == 1 ? MessagePMListActivity.class : MessageSysListActivity.class));
                }
            }
        });
    }

    private void fillMessageRows(List<HashMap<String, String>> rows, NoticeResponseVo vo) {
        // Clearing first keeps exactly three rows however often this runs, in the order the click
        // handler relies on.
        rows.clear();
        rows.add(messageRow(R.drawable.ic_message_atme, R.string.message_atme, vo.getAtwhoFirstMessage(),
                vo.getAtwhoFirstMessageDate(), vo.getAtwhonotreadnum()));
        rows.add(messageRow(R.drawable.ic_message_pm, R.string.message_pm, vo.getPrivateletterFirstMessage(),
                vo.getPrivateletterFirstMessageDate(), vo.getPrivateletternotreadnum()));
        rows.add(messageRow(R.drawable.ic_message_sys, R.string.message_sys, vo.getSysmessageFirstMessage(),
                vo.getSysmessageFirstMessageDate(), vo.getSysmessagenotreadnum()));
    }

    /**
     * icon is stored as the decimal string of the drawable's resource id, since every value in the
     * row map is a String.
     */
    private HashMap<String, String> messageRow(int icon, int name, String message, String time, String num) {
        HashMap<String, String> row = new HashMap<>();
        row.put("icon", String.valueOf(icon));
        row.put("name", getString(name));
        row.put("message", message);
        row.put("time_show", time);
        row.put("num", num);
        return row;
    }

    private void loadMessageRows(final List<HashMap<String, String>> rows, final MessageMainAdapter adapter) {
        OkHttpClientManager.postAsyn(UrlServerConfig.ALLMESSAGECOUNT, Utils.postCommentParams(this),
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        InfoJsonBean<NoticeResponseVo> info = checkedReply(response,
                                new TypeToken<InfoJsonBean<NoticeResponseVo>>() { }.getType());
                        // A null from checkedReply leaves the current rows and adapter untouched.
                        if (info != null) {
                            fillMessageRows(rows, info.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /** The comments and @-replies to the user (the newest page), in a dialog over the rows; they are read then. */
    private void showAtNotices(final List<HashMap<String, String>> rows, final MessageMainAdapter adapter) {
        HashMap<String, String> params = Utils.postCommentParams(this);
        // Only the first page is requested; later pages are not fetched here.
        params.put("curPage", "1");
        OkHttpClientManager.postAsyn(UrlServerConfig.MYSYSCARDNOTICE, params,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        InfoJsonBean<PaginationSupport<SysCardNotice>> info = checkedReply(response,
                                new TypeToken<InfoJsonBean<PaginationSupport<SysCardNotice>>>() { }.getType());
                        if (info != null) {
                            List<SysCardNotice> items = info.getData().getItems();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(R.string.message_atme)
                                    .setAdapter(new MessageAtmeListAdapter(MainActivity.this, items), null);
                            // With an empty page the dialog shows the empty tip as its message
                            // above the empty list.
                            if (items.isEmpty()) {
                                dialog.setMessage(R.string.empty_tips_done);
                            }
                            dialog.show();
                            // Requests the three rows again after the dialog is shown, so their
                            // counts are fetched after this page was requested.
                            loadMessageRows(rows, adapter);
                        }
                    }
                });
    }

    /** A "1000" reply, or null after telling the user (empty body, "3436" logs out, other codes). */
    private <T> InfoJsonBean<T> checkedReply(String response, java.lang.reflect.Type type) {
        if (TextUtils.isEmpty(response)) {
            Toast.makeText(this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
            return null;
        }
        // The Type carries the generic argument that T loses to erasure, e.g.
        // InfoJsonBean<NoticeResponseVo>, so Gson can build the data object. Example: code "1000"
        // returns the bean; "3436" calls Utils.isCheckOut without a toast; "2000" shows its view
        // message; the last two return null.
        InfoJsonBean<T> info = new Gson().fromJson(response, type);
        if (info.getResult().getResultCode().equals("1000")) {
            return info;
        }
        if (info.getResult().getResultCode().equals("3436")) {
            Utils.isCheckOut(this);
        } else {
            Toast.makeText(this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /** 我的: the centre for the user's role (user_wide "3" attendant, "4" leader, otherwise fan). */
    private void showCentre() {
        // A missing key reads as "", which falls through to the fan centre; e.g. "3" gives
        // CenterAssistantFragment, "4" gives CenterChiefFragment, and "1" or "" gives
        // CenterFansFragment.
        String wide = PreferenceManager.getDefaultSharedPreferences(this).getString("user_wide", "");
        Fragment centre = "3".equals(wide) ? new CenterAssistantFragment()
                : "4".equals(wide) ? new CenterChiefFragment() : new CenterFansFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_main, centre).commitNow();
    }

    /**
     * Called by the shown centre fragment, so the next cover upload carries the existing picture's
     * id.
     */
    public void setPid(String id) {
        pid = id;
    }

    /**
     * Must be set before a cover upload succeeds, since uploadCover's reply sends its message
     * through this handler.
     */
    public void setHandler(Handler h) {
        handler = h;
    }

    /** The cover the centre fragments pick with Crop.pickImage(this): crop it to the cover's 10:6, then upload it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Each branch answers a different request code: the pick result starts the crop, and the
        // crop result starts the upload; a cancelled pick or crop matches no branch and does
        // nothing.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // The current time in milliseconds prefixes the name, so a crop at 12345 ms writes
            // 12345cover.jpg and does not overwrite earlier crops.
            Uri destination = Uri.fromFile(new File(Utils.getTempPath(), System.currentTimeMillis() + "cover.jpg"));
            // Aspect 10 by 6 means, for example, that a crop 1000 pixels wide is 600 pixels high.
            Crop.of(result.getData(), destination).withAspect(10, 6).start(this);
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            uploadCover(Crop.getOutput(result));
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadCover(final Uri cover) {
        // Only the four login fields are taken from this map and copied into multipart params,
        // next to the three photo fields.
        HashMap<String, String> params = Utils.postCommentParams(this);
        // pid "" sends an empty productPhoto.id; a known id names the cover being replaced.
        OkHttpClientManager.getUploadDelegate().postAsyn(UrlServerConfig.UPLOADAPP, "file", new File(cover.getPath()),
                new OkHttpClientManager.Param[]{
                        new OkHttpClientManager.Param("bi.mi", params.get("bi.mi")),
                        new OkHttpClientManager.Param("bi.loginName", params.get("bi.loginName")),
                        new OkHttpClientManager.Param("bi.password", params.get("bi.password")),
                        new OkHttpClientManager.Param("bi.loginType", params.get("bi.loginType")),
                        new OkHttpClientManager.Param("productPhoto.id", pid),
                        new OkHttpClientManager.Param("productPhoto.costomId", params.get("bi.mi")),
                        new OkHttpClientManager.Param("productPhoto.type", COVER_TYPE)},
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(com.squareup.okhttp.Request request, Exception e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(String response) {
                        InfoJsonBean<ProductPhoto> info = checkedReply(response,
                                new TypeToken<InfoJsonBean<ProductPhoto>>() { }.getType());
                        if (info != null) {
                            // Keeps the returned id, so a later upload in this activity sends it
                            // as productPhoto.id.
                            pid = info.getData().getId();
                            // what=0 carries the local cropped file's Uri under "pic", not a
                            // server address, for the centre fragment to show.
                            Message msg = handler.obtainMessage(0);
                            Bundle data = new Bundle();
                            data.putString("pic", cover.toString());
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }
                }, COVER_TYPE);
    }

    /** 广场: 动态 (关注/最新), 热门 and 空乘, switched by text tabs; 搜索 opens the attendant search. */
    public static class SquareTabFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.main_square, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // All three pages are added once and then only shown or hidden, so each keeps its view
            // and state while another is selected; heads[i] switches pages[i], so both arrays must
            // stay in the same order.
            final Fragment[] pages = {new SquareNewsFragment(), new SquareHotFragment(), new SquareAssistantFragment()};
            final TextView[] heads = {(TextView) view.findViewById(R.id.tv_square_news),
                    (TextView) view.findViewById(R.id.tv_square_hot),
                    (TextView) view.findViewById(R.id.tv_square_assistant)};
            FragmentTransaction add = getChildFragmentManager().beginTransaction();
            for (int i = 0; i < pages.length; i++) {
                add.add(R.id.fl_square, pages[i]);
                // Only page 0 (动态) is visible at first, matching the head selected just below.
                if (i > 0) {
                    add.hide(pages[i]);
                }
                final int page = i;
                heads[i].setSelected(i == 0);
                heads[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentTransaction t = getChildFragmentManager().beginTransaction();
                        for (int j = 0; j < pages.length; j++) {
                            heads[j].setSelected(j == page);
                            if (j == page) {
                                t.show(pages[j]);
                            } else {
                                t.hide(pages[j]);
                            }
                        }
                        // commit() is asynchronous, so the switch appears once the pending
                        // transaction runs.
                        t.commit();
                    }
                });
            }
            // Committed after the loop, so all three pages go in as one transaction.
            add.commit();
            view.findViewById(R.id.tv_square_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), SquareSearchAssistantActivity.class));
                }
            });
        }
    }
}
