/*
 * Shows the detail screen for one partner: a header with avatar, name, post and base, follow and
 * like buttons, and one list that mixes the partner's Pflighter entries with comments, plus a
 * popup box for writing or replying to comments. onCreate builds the views, the adapter and the
 * popup first, then InitData posts the detail request, and its callback fills the header, sets the
 * button tags and appends the list rows. Scrolling to the last row loads more comment pages, and
 * each button posts its own request and changes its icon only when the server answers with code
 * 1000. list_content and list_content_type are shared with the adapter and kept index-aligned,
 * while the params map is a shared field reused across requests.
 */
package com.drabera.liekong;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabera.liekong.adapters.SquareHotDetailAdapter;
import com.drabera.liekong.models.CommentInfo;
import com.drabera.liekong.models.HotDetailBean;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.models.PaginationSupport;
import com.drabera.liekong.tools.MyApplication;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.RoundImageView;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SquareHotDetailActivity extends FragmentActivity {
    TextView tv_return, empty_tips, tv_list_hot_detail_notice, tv_list_hot_detail_support, tv_list_hot_detail_comment, iv_send, iv_hot_subtitle, tv_tab;
    RoundImageView iv_hot_personal;
    ImageView tv_hot_pic_order;
    TextView iv_hot_title;
    PullToRefreshListView lv_list_hot_detail_photos;
    private Gson gson;
    /**
     * Starts at 1, so the first load-more request asks for page 2; it is raised before each
     * load-more request and lowered again when that page comes back empty.
     */
    int curPage = 1;
    PopupWindow mPopWin;
    EditText et_content;
    LinearLayout ll_list_hot_detail_ops;
    /**
     * Shared request map that most requests rebuild through Utils.postCommentParams. The send
     * handler does not rebuild it, so it adds its keys to whichever map was built last and also
     * carries that request's keys.
     */
    HashMap<String, String> params;
    SquareHotDetailAdapter sa_photos;
    /**
     * Rows handed to the adapter: the first num_photo entries come from the detail's Pflighter
     * list and the rest are CommentInfo objects, so the list is left untyped to hold both kinds.
     */
    List list_content;
    /**
     * Row kinds parallel to list_content, "1" for a Pflighter entry and "2" for a comment; the
     * adapter gets both lists, so every add or insert must touch both at the same index.
     */
    List list_content_type;
    /**
     * Count of leading non-comment rows, set once when the detail arrives and 0 before that; it is
     * the boundary for reply clicks and the insertion index for newly sent comments.
     */
    int num_photo;
    /**
     * Taken from the launching intent and sent as partnerId, flighterId or cardId depending on the
     * endpoint.
     */
    String partnerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_square_hot_detail);
        partnerId = getIntent().getStringExtra("partnerId");
        gson = new Gson();
        list_content = new ArrayList();
        list_content_type = new ArrayList();
        // InitViews must run before InitData, because the detail callback calls
        // sa_photos.notifyDataSetChanged and writes tags into views that InitViews creates.
        InitViews();
        InitData();
        MyApplication.getInstance().addActivity(this);
    }


    private void InitViews() {
        tv_return = (TextView) findViewById(R.id.tv_return);
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_tab = (TextView) findViewById(R.id.tv_tab);
        tv_tab.setText(R.string.main_square_title_hot_detail);

        iv_hot_personal = (RoundImageView) findViewById(R.id.iv_hot_item_personal);
        tv_hot_pic_order = (ImageView) findViewById(R.id.tv_hot_item_pic_order);
        iv_hot_title = (TextView) findViewById(R.id.iv_hot_item_title);
        iv_hot_subtitle = (TextView) findViewById(R.id.iv_hot_item_subtitle);
        ll_list_hot_detail_ops = (LinearLayout) findViewById(R.id.ll_list_hot_detail_ops);

        lv_list_hot_detail_photos = (PullToRefreshListView) findViewById(R.id.lv_list_hot_detail_photos);
        // Pull gestures are turned off; more rows load only through the last-item listener below,
        // and its onRefreshComplete calls just reset the widget's state.
        lv_list_hot_detail_photos.setMode(PullToRefreshBase.Mode.DISABLED);

        lv_list_hot_detail_photos
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        if (Utils.isConnected(SquareHotDetailActivity.this)) {
                            // The page is advanced before the request is sent. If the server
                            // returns no items it is rolled back, so a later scroll asks for the
                            // same page again; for example, from page 2 the code requests 3, gets
                            // nothing and returns to 2.
                            curPage++;
                            String url = UrlServerConfig.TOHOTDETAILCOMMENTS;
                            params = Utils.postCommentParams(SquareHotDetailActivity.this);
                            params.put("partnerId", partnerId);
                            params.put("curPage", curPage + "");
                            OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                                @Override
                                public void onError(Request request, Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(String response) {
                                    if (TextUtils.isEmpty(response)) {
                                        Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The anonymous TypeToken subclass keeps the full nested
                                        // generic type, so Gson builds CommentInfo objects inside
                                        // the pagination wrapper instead of plain maps.
                                        Type type = new TypeToken<InfoJsonBean<PaginationSupport<CommentInfo>>>() {
                                        }.getType();
                                        InfoJsonBean<PaginationSupport<CommentInfo>> info = gson.fromJson(response, type);
                                        // Code "1000" is success, "3436" is passed to
                                        // Utils.isCheckOut, and any other code shows the server's
                                        // view message.
                                        if (info.getResult().getResultCode().equals("1000")) {
                                            int new_comment = info.getData().getItems().size();
                                            if (new_comment > 0) {
                                                // One "2" tag is added per new comment so the two
                                                // lists grow by the same count before the adapter
                                                // redraws.
                                                for (int i = 0; i < new_comment; i++) {
                                                    list_content_type.add("2");
                                                }
                                                list_content.addAll(info.getData().getItems());
                                                sa_photos.notifyDataSetChanged();
                                            } else {
                                                curPage--;
                                                Toast.makeText(SquareHotDetailActivity.this, R.string.empty_tips_more, Toast.LENGTH_SHORT).show();
                                            }
                                            lv_list_hot_detail_photos.onRefreshComplete();
                                        }else if(info.getResult().getResultCode().equals("3436")){
                                            Utils.isCheckOut(SquareHotDetailActivity.this);
                                        } else {
                                            lv_list_hot_detail_photos.onRefreshComplete();
                                            Toast.makeText(SquareHotDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SquareHotDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                            lv_list_hot_detail_photos.onRefreshComplete();
                        }
                    }

                });

        // This view appears only while the adapter has no rows; InitData changes its text when the
        // detail has no comments.
        empty_tips = (TextView) findViewById(R.id.lv_list_hot_detail_photos_tips);
        lv_list_hot_detail_photos.setEmptyView(empty_tips);
        lv_list_hot_detail_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of list_content indexes, as position - 1 shows.
                // With num_photo 3, position 4 maps to index 3, the first comment, while positions
                // 1 to 3 are Pflighter rows and clicks on them are ignored.
                if (position > num_photo) {
                    mPopWin.showAtLocation((View) findViewById(R.id.fl_list_hot_detail_ops),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    openKeyboard();
                    // The box is prefilled with a reply prefix and the commenter's name, and the
                    // commenter's id goes into the tag, which the send handler posts as atwho.
                    et_content.setText("回复 " + ((CommentInfo) list_content.get(position - 1)).getCommenterName() + ":");
                    et_content.setTag(((CommentInfo) list_content.get(position - 1)).getCommenterId());
                    // The cursor is moved past the prefix so typing continues after it.
                    et_content.setSelection(et_content.getText().length());
                }
            }
        });

        sa_photos = new SquareHotDetailAdapter(this, list_content, list_content_type);
        lv_list_hot_detail_photos.setAdapter(sa_photos);

        tv_list_hot_detail_notice = (TextView) findViewById(R.id.tv_list_hot_detail_notice);
        tv_list_hot_detail_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is null until the detail response sets it to "0" or "1", so taps made
                // before the data loads are ignored.
                if (tv_list_hot_detail_notice.getTag() == null) return;
                if (Utils.isConnected(SquareHotDetailActivity.this)) {
                    // Tag "0" means not followed, so a follow request is sent; any other tag sends
                    // the unfollow request. The tag flips before the request is sent, so a second
                    // quick tap sends the opposite request, while the icon changes only when the
                    // server answers 1000.
                    if (tv_list_hot_detail_notice.getTag().equals("0")) {
                        tv_list_hot_detail_notice.setTag("1");
                        String url = UrlServerConfig.CAREFLIGHTER;
                        params = Utils.postCommentParams(SquareHotDetailActivity.this);
                        params.put("flighterId", partnerId);
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<String>>() {
                                    }.getType();
                                    InfoJsonBean<String> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        if (info.getData().equals("true")) {
                                        }
                                        Drawable drawable = getResources().getDrawable(R.mipmap.img_add_on);
                                        // setCompoundDrawables does not size the drawable itself,
                                        // so bounds are set to its intrinsic minimum size first;
                                        // without them the icon would not be drawn.
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tv_list_hot_detail_notice.setCompoundDrawables(drawable, null, null, null);
                                        tv_list_hot_detail_notice.setText(R.string.main_op_notice);
                                    }else if(info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(SquareHotDetailActivity.this);
                                    } else {
                                        Toast.makeText(SquareHotDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    } else {
                        tv_list_hot_detail_notice.setTag("0");
                        String url = UrlServerConfig.CANCELFOLLOWFLIGHTER;
                        params = Utils.postCommentParams(SquareHotDetailActivity.this);
                        params.put("flighterId", partnerId);
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<String>>() {
                                    }.getType();
                                    InfoJsonBean<String> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        if (info.getData().equals("true")) {
                                        }
                                        // On a confirmed unfollow the icon switches to the off
                                        // image while the label stays the same.
                                        Drawable drawable = getResources().getDrawable(R.mipmap.img_add_off);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tv_list_hot_detail_notice.setCompoundDrawables(drawable, null, null, null);
                                        tv_list_hot_detail_notice.setText(R.string.main_op_notice);
                                    }else if(info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(SquareHotDetailActivity.this);
                                    } else {
                                        Toast.makeText(SquareHotDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(SquareHotDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }

            }
        });
        tv_list_hot_detail_support = (TextView) findViewById(R.id.tv_list_hot_detail_support);
        tv_list_hot_detail_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_list_hot_detail_support.getTag() == null) return;
                if (Utils.isConnected(SquareHotDetailActivity.this)) {
                    // Liking works one way only: only tag "0" sends a request and tag "1" taps do
                    // nothing. InitData also makes the view unclickable when the partner is
                    // already liked.
                    if (tv_list_hot_detail_support.getTag().equals("0")) {
                        tv_list_hot_detail_support.setTag("1");
                        String url = UrlServerConfig.ZANWO;
                        params = Utils.postCommentParams(SquareHotDetailActivity.this);
                        params.put("partnerId", partnerId);
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<String>>() {
                                    }.getType();
                                    InfoJsonBean<String> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        if (info.getData().equals("true")) {
                                        }
                                        Drawable drawable = getResources().getDrawable(R.mipmap.img_support_on);
                                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                        tv_list_hot_detail_support.setCompoundDrawables(drawable, null, null, null);
                                    }else if(info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(SquareHotDetailActivity.this);
                                    } else {
                                        Toast.makeText(SquareHotDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(SquareHotDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }

            }
        });
        tv_list_hot_detail_comment = (TextView) findViewById(R.id.tv_list_hot_detail_comment);
        tv_list_hot_detail_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup for a new top-level comment, in the same way as the "type"
                // intent extra on load.
                showComment();
            }
        });

        // The comment popup is inflated once here and reused by showComment and by reply clicks;
        // et_content and iv_send live inside it, not in the activity layout.
        LayoutInflater pinflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popWindow = pinflater.inflate(
                R.layout.comm_comment,
                null, false);
        mPopWin = new PopupWindow(popWindow, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty background lets PopupWindow react to touches outside it, so together with
        // setOutsideTouchable a tap outside closes the box.
        mPopWin.setBackgroundDrawable(new BitmapDrawable());
        mPopWin.setOutsideTouchable(true);
        // Focusable lets the EditText inside the popup take keyboard input, and ADJUST_RESIZE
        // resizes the window so the box stays above the keyboard.
        mPopWin.setFocusable(true);
        mPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopWin.update();

        et_content = (EditText) popWindow.findViewById(R.id.et_content);
        iv_send = (TextView) popWindow.findViewById(R.id.iv_send);
        iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isConnected(SquareHotDetailActivity.this)) {
                    // Empty text is ignored without a message; text made only of spaces still
                    // counts as non-empty and is sent.
                    if (String.valueOf(et_content.getText()) != null && !String.valueOf(et_content.getText()).equals("")) {
                        String url = UrlServerConfig.SENDHOTCOMMENT;
                        // These keys are added to the shared params map instead of a fresh one, so
                        // the body also carries whatever keys the last built request left in it.
                        params.put("cardId", partnerId);
                        params.put("commentContent", String.valueOf(et_content.getText()));
                        // atwho is the replied-to commenter's id from a reply click, or the empty
                        // tag set by showComment for a plain comment.
                        params.put("atwho", String.valueOf(et_content.getTag()));
                        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(String response) {
                                if (TextUtils.isEmpty(response)) {
                                    Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                                } else {
                                    Type type = new TypeToken<InfoJsonBean<CommentInfo>>() {
                                    }.getType();
                                    InfoJsonBean<CommentInfo> info = gson.fromJson(response, type);
                                    if (info.getResult().getResultCode().equals("1000")) {
                                        Toast.makeText(SquareHotDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                                        // The returned comment is inserted at num_photo, the top
                                        // of the comment section, in both lists at the same index.
                                        // With 3 Pflighter rows and 5 comments it goes to index 3
                                        // and the old comments move to 4 to 8.
                                        list_content.add(num_photo, info.getData());
                                        list_content_type.add(num_photo, "2");
                                        sa_photos.notifyDataSetChanged();
                                        // Text is cleared and the popup closed only on success; on
                                        // an error code the typed text stays in the box for
                                        // another try.
                                        et_content.setText("");
                                        mPopWin.dismiss();
                                    }else if(info.getResult().getResultCode().equals("3436")){
                                        Utils.isCheckOut(SquareHotDetailActivity.this);
                                    } else {
                                        Toast.makeText(SquareHotDetailActivity.this, "评论出错", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(SquareHotDetailActivity.this, R.string.empty_tips_net, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Posts the detail request once from onCreate; its callback is the only place that sets
     * num_photo and the follow and like tags.
     */
    private void InitData() {
        String url = UrlServerConfig.TOHOTDETAIL;
        params = Utils.postCommentParams(this);
        params.put("partnerId", partnerId);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response) {
                if (TextUtils.isEmpty(response)) {
                    Toast.makeText(SquareHotDetailActivity.this, "服务器失联，请稍候", Toast.LENGTH_SHORT).show();
                    // An empty body stops here, and onError only logs, so in both cases the list
                    // stays empty and the tags stay null.
                    return;
                }
                Type type = new TypeToken<InfoJsonBean<HotDetailBean>>() {
                }.getType();
                InfoJsonBean<HotDetailBean> info = gson.fromJson(response, type);
                if (info.getResult().getResultCode().equals("1000")) {
                    Picasso.with(SquareHotDetailActivity.this).load(info.getData().getFlighter().getHeaderimagepath())
                            .into(iv_hot_personal);
                    iv_hot_title.setText(info.getData().getFlighter().getUserName());
                    iv_hot_subtitle.setText(info.getData().getFlighter().getPost() + " | " + info.getData().getFlighter().getAirportBase());
                    // IsFanInfo "1" shows the followed state with tag "1"; null or any other value
                    // counts as not followed with tag "0".
                    if (info.getData().getFlighter().getIsFanInfo() != null && info.getData().getFlighter().getIsFanInfo().equals("1")) {
                        tv_list_hot_detail_notice.setTag("1");
                        Drawable drawable = getResources().getDrawable(R.mipmap.img_add_on);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_list_hot_detail_notice.setCompoundDrawables(drawable, null, null, null);
                        tv_list_hot_detail_notice.setText("关注");
                    } else {
                        tv_list_hot_detail_notice.setTag("0");
                        Drawable drawable = getResources().getDrawable(R.mipmap.img_add_off);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_list_hot_detail_notice.setCompoundDrawables(drawable, null, null, null);
                    }

                    // When already liked the tag becomes "1" and the view is made unclickable, so
                    // no further like request can be sent.
                    if (info.getData().getFlighter().getIsZanInfo() != null && info.getData().getFlighter().getIsZanInfo().equals("1")) {
                        tv_list_hot_detail_support.setTag("1");
                        Drawable drawable = getResources().getDrawable(R.mipmap.img_support_on);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        tv_list_hot_detail_support.setCompoundDrawables(drawable, null, null, null);
                        tv_list_hot_detail_support.setClickable(false);
                    } else {
                        tv_list_hot_detail_support.setTag("0");
                    }

                    // Row kinds are added as all "1" tags then all "2" tags, and the rows are
                    // appended in the same order below, so index i of both lists always describes
                    // the same row.
                    num_photo = info.getData().getPflighterList().size();
                    int num_comment = info.getData().getPs().getItems().size();
                    for (int i = 0; i < num_photo; i++) {
                        list_content_type.add("1");
                    }
                    if (num_comment > 0) {
                        for (int i = 0; i < num_comment; i++) {
                            list_content_type.add("2");
                        }
                    } else {
                        empty_tips.setText("暂无相关评论");
                    }

                    list_content.addAll(info.getData().getPflighterList());
                    list_content.addAll(info.getData().getPs().getItems());
                    sa_photos.notifyDataSetChanged();
                    // When the screen is opened with a positive "type" extra, the comment box
                    // opens after the rows are loaded instead of at creation.
                    if (getIntent().getIntExtra("type", 0) > 0) {
                        showComment();
                    }
                }else if(info.getResult().getResultCode().equals("3436")){
                    Utils.isCheckOut(SquareHotDetailActivity.this);
                }else {
                    Toast.makeText(SquareHotDetailActivity.this, info.getResult().getViewMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 此处调用键盘
     */
    private void showComment() {
        // The reply target is cleared so a new comment is not sent to the last commenter whose row
        // was tapped.
        et_content.setTag("");
        mPopWin.showAtLocation((View) findViewById(R.id.fl_list_hot_detail_ops),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        openKeyboard();
    }

    // 延迟弹出键盘
    private void openKeyboard() {
        // Each call starts a new Timer whose task runs on the Timer's own thread after 100 ms,
        // giving the popup time to show and its EditText time to take focus. toggleSoftInput flips
        // the keyboard state, so it shows the keyboard only when it is hidden at that moment.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 100);
    }
}
