/*
 * Exercises the square screens against the test backend. These include the latest and followed
 * feeds, likes, post detail with comments and replies, following, the hot ranking and its detail,
 * the attendant directory and search, an attendant's own posts, publishing and sharing. It also
 * checks how each paged list behaves on failures, refusals, empty replies and an emptied first
 * page. Data is seeded straight into backend tables through t(), and a fan is signed in with
 * signInFan. The screens post their loads with a delay, so later() advances the main looper before
 * waitFor polls the adapter items gathered by rows(). Pulls and last-item events are fired on the
 * PullToRefreshListView directly, the last one through its private listener field.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.CommentInfo;
import com.drabera.liekong.models.FlighterBean;
import com.drabera.liekong.models.ProductPhoto;
import com.drabera.liekong.tools.UrlServerConfig;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.State;
import backend.Table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SquareTest extends BackendTest {

    /** A 48x24 PNG. */
    private static final File PNG = new File("src/main/res/mipmap-mdpi/img_follow.png").getAbsoluteFile();

    private static Table t(String name) {
        return backend.db.table(name);
    }

    /**
     * The new fan row (wide 1) copies account 1's password hash, so it signs in with the same
     * password as the seeded accounts.
     */
    private static Map<String, Object> signInFan() {
        Map<String, Object> fan = t("account").insert(State.row("wide", "1", "phone", "13800000009",
                "password", t("account").find("1").get("password"), "userName", "小粉"));
        signIn(fan);
        return fan;
    }

    /** A published post of the attendant with some photos; its id. */
    private static String post(String flighterId, String content, int photos) throws IOException {
        // flag 1 makes the card visible in the feeds. Each photo is a card_pic row whose costomId
        // is the card id and whose path points at a stored copy of the PNG.
        Map<String, Object> card = t("card").insert(State.row("flighterId", flighterId, "cardContent", content,
                "flag", "1", "placeName", "海口", "createTime", "2026-12-01 10:00:00", "readNum", "0"));
        for (int i = 0; i < photos; i++) {
            t("productPhoto").insert(State.row("costomId", card.get("id"), "type", "card_pic",
                    "path", backend.db.store(Files.readAllBytes(PNG.toPath()), "p.png")));
        }
        return (String) card.get("id");
    }

    /**
     * Comments are numbered from 1, so a list showing the last one first starts at 评论n. table and
     * key choose between card comments and hot comments.
     */
    private static void comments(String table, String key, String id, String commenterId, int n) {
        for (int i = 1; i <= n; i++) {
            t(table).insert(State.row(key, id, "commenterId", commenterId, "commentContent", "评论" + i,
                    "atwho", "", "createTime", "2026-12-01 10:00:00"));
        }
    }

    /** Runs what the screens post with a delay (they wait 1-2 s before loading). */
    private static void later(long ms) {
        // idleFor runs every main-looper task due within the span, including the loads the screens
        // post with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Only items of the given type are kept, so mixed lists such as photos plus comments can be
     * read per type. A list with no adapter yet gives an empty result.
     */
    private static <T> List<T> rows(PullToRefreshListView ptr, Class<T> type) {
        ListAdapter a = ptr.getRefreshableView().getAdapter();
        List<T> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (type.isInstance(a.getItem(i))) {
                out.add(type.cast(a.getItem(i)));
            }
        }
        return out;
    }

    /** The view of list row i (0 is the first item), bound by the list's adapter. */
    private static View row(PullToRefreshListView ptr, int i) {
        // The pull-to-refresh ListView has its header at position 0, so item i is bound at
        // position i + 1.
        return ptr.getRefreshableView().getAdapter().getView(i + 1, null, ptr.getRefreshableView());
    }

    private static PullToRefreshListView list(View root, int frame, int id) {
        return (PullToRefreshListView) root.findViewById(frame).findViewById(id);
    }

    private static PullToRefreshListView list(Activity a, int id) {
        return (PullToRefreshListView) a.findViewById(id);
    }

    /**
     * Reads a private field by reflection, for state the widgets and the share service do not
     * expose.
     */
    private static Object field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * up true asks for the next page and false reloads the first. The 2000 ms idle lets the
     * delayed load run.
     */
    private static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
        startPull(ptr, up);
        later(2000);
    }

    /**
     * Calls the list's private last-item listener as scrolling to the end would, then idles a
     * second for the next page.
     */
    private static void lastItemVisible(PullToRefreshListView ptr) throws Exception {
        ((PullToRefreshBase.OnLastItemVisibleListener) field(PullToRefreshAdapterViewBase.class, ptr,
                "mOnLastItemVisibleListener")).onLastItemVisible();
        later(1000);
    }

    /**
     * An Enter key-down submits the search field, and the following second lets the search load
     * run.
     */
    private static void enter(EditText et, String text) {
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        later(1000);
    }

    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Picks the test image through the grid's add button. */
    private static void pick(SquareNewsPubActivity a) {
        // The grid's last cell holds the add button. Its click must start ACTION_PICK, which is
        // answered with the PNG's file Uri.
        ListAdapter grid = a.gv.getAdapter();
        grid.getView(grid.getCount() - 1, null, a.gv).findViewById(R.id.tv_add).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PNG)));
    }

    /** Picks the test image; waits for the n-th upload. */
    private static void pickPhoto(SquareNewsPubActivity a, int n) {
        pick(a);
        // Each picked photo is uploaded as a card_pic row, so the count reaching n shows the n-th
        // upload is done.
        waitFor(() -> t("productPhoto").where("type", "card_pic").size() == n);
    }

    /** The paged lists: latest and followed posts, the directory, an attendant's posts, the search. */
    private static List<PullToRefreshListView> pagedLists(MainActivity main, Activity personal, Activity search) {
        // Order matters: tests pick lists by index. 0 is latest, 1 followed, 2 the directory, 3 an
        // attendant's posts, 4 the search.
        View fl = main.findViewById(R.id.fl_main);
        return Arrays.asList(list(fl, R.id.fl_square_latest_news, R.id.list_news),
                list(fl, R.id.fl_square_noticed_news, R.id.list_news), list(main, R.id.list_assistants),
                list(personal, R.id.list_news), list(search, R.id.list_search_assistants));
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One second lets the tabs' delayed first loads run before tests look at them.
        later(1000);
        return main;
    }

    private static int follows(String fanId, String flighterId) {
        // Counts follow rows for this exact pair; 0 means not following.
        return t("follow").where(f -> fanId.equals(f.get("fanId")) && flighterId.equals(f.get("flighterId"))).size();
    }

    @Test
    public void latestFeedPagesNewestFirstOpensAPostAndShowsTheCacheOffline() throws Exception {
        signInFan();
        // Twelve posts alternate between attendants 2 and 1. The first page holds 10, newest
        // first, so post 12, by attendant 1, leads.
        for (int i = 1; i <= 12; i++) {
            post(i % 2 == 0 ? "1" : "2", "动态" + i, 0);
        }
        MainActivity main = main();
        PullToRefreshListView latest = list(main.findViewById(R.id.fl_main), R.id.fl_square_latest_news, R.id.list_news);
        waitFor(() -> rows(latest, CardInfo.class).size() == 10);
        assertEquals("动态12", rows(latest, CardInfo.class).get(0).getCardContent());
        assertEquals("林小雨", rows(latest, CardInfo.class).get(0).getFlighter().getUserName());
        // Pulling up brings page 2 with the last two posts, so post 1 ends at index 11.
        pull(latest, true);
        waitFor(() -> rows(latest, CardInfo.class).size() == 12);
        assertEquals("动态1", rows(latest, CardInfo.class).get(11).getCardContent());

        // Position 1 is the first card because the header takes 0, and the detail receives that
        // card's id.
        latest.getRefreshableView().performItemClick(null, 1, 0);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(SquareNewsDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(rows(latest, CardInfo.class).get(0).getId(), it.getStringExtra("cardId"));

        // Offline, a new main screen must show the 10 cards of the first page, not the 12 loaded
        // before.
        offline();
        MainActivity cached = main();
        assertEquals(10, rows(list(cached.findViewById(R.id.fl_main), R.id.fl_square_latest_news, R.id.list_news),
                CardInfo.class).size());
    }

    @Test
    public void followedFeedListsOnlyFollowedAttendantsPosts() throws Exception {
        Map<String, Object> fan = signInFan();
        post("1", "小雨的动态", 0);
        post("2", "思琪的动态", 0);
        // The fan follows attendant 2 only, so the followed feed must hold one post.
        t("follow").insert(State.row("fanId", fan.get("id"), "flighterId", "2"));
        MainActivity main = main();
        // tv_news_tab_1 switches to the followed-feed frame.
        main.findViewById(R.id.tv_news_tab_1).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_square_noticed_news).getVisibility());
        PullToRefreshListView noticed = list(main.findViewById(R.id.fl_main), R.id.fl_square_noticed_news, R.id.list_news);
        waitFor(() -> rows(noticed, CardInfo.class).size() == 1);
        assertEquals("思琪的动态", rows(noticed, CardInfo.class).get(0).getCardContent());
    }

    @Test
    public void likeFromFeedAndDetailCountsOncePerUser() throws Exception {
        signInFan();
        String id = post("1", "赞我", 0);
        MainActivity main = main();
        PullToRefreshListView latest = list(main.findViewById(R.id.fl_main), R.id.fl_square_latest_news, R.id.list_news);
        waitFor(() -> rows(latest, CardInfo.class).size() == 1);
        TextView like = (TextView) row(latest, 0).findViewById(R.id.support_show);
        // The first tap adds a like. A second tap by the same user must not add another.
        like.performClick();
        waitFor(() -> "1".equals(like.getText().toString()));
        like.performClick();
        // The sleep and idle let any second like request finish before the count is read.
        Thread.sleep(300);
        later(100);
        assertEquals("1", like.getText().toString());
        assertEquals(1, t("cardZan").where("cardId", id).size());

        // The fan who liked sees a count of 1 and a like view that is no longer clickable.
        SquareNewsDetailActivity mine = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        waitFor(() -> "1".equals(mine.support_show.getText().toString()));
        assertFalse(mine.support_show.isClickable());

        // Account 2 has not liked, so its like stays clickable and raises the count to 2.
        signIn(t("account").find("2"));
        SquareNewsDetailActivity a = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        waitFor(() -> a.support_show.isClickable());
        a.support_show.performClick();
        waitFor(() -> "2".equals(a.support_show.getText().toString()));
        assertEquals(2, t("cardZan").where("cardId", id).size());
    }

    @Test
    public void postDetailShowsThePostPagesCommentsAndAddsCommentsAndReplies() throws Exception {
        Map<String, Object> fan = signInFan();
        String id = post("1", "今天的航班", 2);
        // Twelve comments by account 2 on the new post.
        comments("cardComment", "cardId", id, "2", 12);
        SquareNewsDetailActivity a = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        PullToRefreshListView lv = a.lv_list_news_detail_comments;
        waitFor(() -> "林小雨".equals(a.iv_news_item_title.getText().toString()));
        assertEquals("今天的航班", a.iv_news_item_content.getText().toString());
        assertEquals("乘务员 | 海口美兰国际机场", a.iv_news_item_subtitle.getText().toString());
        // The post was stored with readNum 0, and opening the detail counts one read.
        assertEquals("阅读 1", a.read_show.getText().toString());
        assertEquals("12", a.comment_show.getText().toString());
        assertEquals("0", a.support_show.getText().toString());
        assertEquals("海口", a.place_show.getText().toString());
        assertEquals(2, a.gv_photos.getAdapter().getCount());
        // Tapping photo 1 opens the viewer dialog on page 1.
        a.gv_photos.performItemClick(null, 1, 1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ViewPager vp = (ViewPager) ShadowDialog.getLatestDialog().findViewById(R.id.viewPager);
        assertEquals(1, vp.getCurrentItem());
        waitFor(() -> { // the page in view gets its photo (Picasso hands its batches over after 200 ms)
            later(50);
            for (int c = 0; c < vp.getChildCount(); c++) {
                View page = vp.getChildAt(c);
                if (page.getLeft() == vp.getScrollX()
                        && ((ImageView) page.findViewById(R.id.photo_item)).getDrawable() != null) {
                    return true;
                }
            }
            return false;
        });

        // Comments come 10 per page, and reaching the last item loads the other 2.
        assertEquals(10, rows(lv, CommentInfo.class).size());
        assertEquals("评论12", rows(lv, CommentInfo.class).get(0).getCommentContent());
        lastItemVisible(lv);
        waitFor(() -> rows(lv, CommentInfo.class).size() == 12);

        // The empty send adds nothing, so the next send makes the 13th comment, shown first with
        // the fan as commenter.
        a.et_content.setText("");
        a.iv_send.performClick();
        a.et_content.setText("真好看");
        a.iv_send.performClick();
        waitFor(() -> rows(lv, CommentInfo.class).size() == 13);
        assertEquals("真好看", rows(lv, CommentInfo.class).get(0).getCommentContent());
        assertEquals("小粉", rows(lv, CommentInfo.class).get(0).getCommenterName());

        // Position 3 is an older comment by account 2. Tapping it fills the input with a reply
        // prefix naming its author.
        lv.getRefreshableView().performItemClick(null, 3, 0);
        assertEquals("回复 陈思琪:", a.et_content.getText().toString());
        a.et_content.append("谢谢");
        a.iv_send.performClick();
        waitFor(() -> rows(lv, CommentInfo.class).size() == 14);
        assertEquals(14, t("cardComment").where("cardId", id).size());
        // The reply is stored with its full prefixed text and with atwho set to the account
        // replied to. The plain comment sent after it has an empty atwho.
        Map<String, Object> reply = t("cardComment").all().get(13);
        assertEquals("回复 陈思琪:谢谢", reply.get("commentContent"));
        assertEquals("2", reply.get("atwho"));
        assertEquals(fan.get("id"), reply.get("commenterId"));
        a.et_content.setText("再来一条");
        a.iv_send.performClick();
        waitFor(() -> rows(lv, CommentInfo.class).size() == 15);
        assertEquals("", t("cardComment").all().get(14).get("atwho"));
        // the author hears of every comment, the one replied to of the reply only
        assertEquals(3, t("atNotice").where("toUserId", "1").size());
        assertEquals(1, t("atNotice").where("toUserId", "2").size());
    }

    @Test
    public void followAndUnfollowFromPostHotListHotDetailAndAttendantPage() throws Exception {
        String fan = (String) signInFan().get("id");
        String id = post("1", "关注我", 0);
        SquareNewsDetailActivity detail = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        // The follow view's tag is "2" while not followed and "1" once followed. Each click
        // toggles it and adds or removes the follow row.
        waitFor(() -> "2".equals(detail.iv_news_item_follow.getTag()));
        detail.iv_news_item_follow.performClick();
        waitFor(() -> "1".equals(detail.iv_news_item_follow.getTag()));
        assertEquals(1, follows(fan, "1"));
        detail.iv_news_item_follow.performClick();
        waitFor(() -> "2".equals(detail.iv_news_item_follow.getTag()));
        assertEquals(0, follows(fan, "1"));

        MainActivity main = main();
        // Row 0 of the hot ranking is attendant 1 here, and its follow button adds that follow.
        main.findViewById(R.id.tv_square_hot).performClick();
        PullToRefreshListView hot = list(main, R.id.list_hot);
        waitFor(() -> rows(hot, FlighterBean.class).size() == 3);
        row(hot, 0).findViewById(R.id.tv_hot_item_notice).performClick();
        waitFor(() -> follows(fan, "1") == 1);

        SquareHotDetailActivity hotDetail = Robolectric.buildActivity(SquareHotDetailActivity.class,
                new Intent().putExtra("partnerId", "2")).setup().get();
        // On the hot detail, tag "0" means not followed.
        waitFor(() -> "0".equals(hotDetail.tv_list_hot_detail_notice.getTag()));
        hotDetail.tv_list_hot_detail_notice.performClick();
        waitFor(() -> follows(fan, "2") == 1);

        CenterAssistantActivity page = Robolectric.buildActivity(CenterAssistantActivity.class,
                new Intent().putExtra("partnerId", "3")).setup().get();
        waitFor(() -> "王梓涵".equals(page.tv_personal.getText().toString()));
        page.bn_followed.performClick();
        waitFor(() -> "已关注".equals(page.bn_followed.getText().toString()));
        assertEquals(1, follows(fan, "3"));
        CenterAssistantActivity again = Robolectric.buildActivity(CenterAssistantActivity.class,
                new Intent().putExtra("partnerId", "3")).setup().get();
        // The reopened page shows one fan in tv_info_a, and its button now unfollows.
        waitFor(() -> "1".equals(again.tv_info_a.getText().toString()));
        again.bn_followed.performClick();
        waitFor(() -> "加关注".equals(again.bn_followed.getText().toString()));
        assertEquals(0, follows(fan, "3"));

        // The fan now follows attendants 1 and 2, so a pull-down of the followed feed shows this
        // new post along with the earlier one.
        post("2", "思琪关注后可见", 0);
        PullToRefreshListView noticed = list(main.findViewById(R.id.fl_main), R.id.fl_square_noticed_news, R.id.list_news);
        pull(noticed, false);
        waitFor(() -> rows(noticed, CardInfo.class).size() == 2);
    }

    @Test
    public void hotRankingLikesFollowsAndOpensTheDetailWithPhotosAndComments() throws Exception {
        signInFan();
        // Attendant 3 gets two likes and attendant 2 one, so the ranking puts 3 first and 2
        // second.
        post("3", "子涵的照片", 1);
        t("zanwo").insert(State.row("fanId", "1", "flighterId", "3"));
        t("zanwo").insert(State.row("fanId", "2", "flighterId", "3"));
        t("zanwo").insert(State.row("fanId", "3", "flighterId", "2"));
        comments("hotComment", "partnerId", "3", "1", 12);
        MainActivity main = main();
        main.findViewById(R.id.tv_square_hot).performClick();
        PullToRefreshListView hot = list(main, R.id.list_hot);
        waitFor(() -> rows(hot, FlighterBean.class).size() == 3);
        List<FlighterBean> ranking = rows(hot, FlighterBean.class);
        assertEquals("王梓涵", ranking.get(0).getUserName());
        assertEquals("陈思琪", ranking.get(1).getUserName());
        assertEquals("48", ranking.get(0).getHotImagefirst().getWidth());
        assertEquals("24", ranking.get(0).getHotImagefirst().getHeight());

        // Row 2 is attendant 1, with no likes yet; its like button must add a zanwo row.
        row(hot, 2).findViewById(R.id.tv_hot_item_support).performClick();
        waitFor(() -> t("zanwo").where("flighterId", "1").size() == 1);

        // Tapping row 0's cover opens the hot detail for attendant 3.
        row(hot, 0).findViewById(R.id.tv_hot_item_pic_cover).performClick();
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(SquareHotDetailActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("3", it.getStringExtra("partnerId"));
        SquareHotDetailActivity a = Robolectric.buildActivity(SquareHotDetailActivity.class, it).setup().get();
        PullToRefreshListView lv = a.lv_list_hot_detail_photos;
        // The detail mixes the one photo with 10 comments on the first page. The next page brings
        // the other 2, and a further request answers with empty_tips_more.
        waitFor(() -> rows(lv, CommentInfo.class).size() == 10);
        assertEquals(1, rows(lv, ProductPhoto.class).size());
        assertEquals("王梓涵", a.iv_hot_title.getText().toString());
        lastItemVisible(lv);
        waitFor(() -> rows(lv, CommentInfo.class).size() == 12);
        lastItemVisible(lv);
        toast(a.getString(R.string.empty_tips_more));

        a.tv_list_hot_detail_comment.performClick();
        assertTrue(a.mPopWin.isShowing());
        a.et_content.setText("加油");
        a.iv_send.performClick();
        waitFor(() -> rows(lv, CommentInfo.class).size() == 13);
        // The new comment sits at adapter position 2, after the header and the photo.
        assertEquals("加油", ((CommentInfo) lv.getRefreshableView().getAdapter().getItem(2)).getCommentContent());
        assertEquals(13, t("hotComment").where("partnerId", "3").size());
    }

    @Test
    public void directoryPagesAndFiltersSearchFindsAndTheAttendantPageShowsProfile() throws Exception {
        signInFan();
        for (int i = 1; i <= 10; i++) {
            // Ten more attendants (wide 3) join the three seeded ones. The directory then holds
            // 13: 10 on page one and 3 on page two.
            t("account").insert(State.row("wide", "3", "phone", "1390000010" + (i % 10), "userName", "空乘" + i));
        }
        MainActivity main = main();
        main.findViewById(R.id.tv_square_assistant).performClick();
        PullToRefreshListView dir = list(main, R.id.list_assistants);
        waitFor(() -> rows(dir, FlighterBean.class).size() == 10);
        pull(dir, true);
        waitFor(() -> rows(dir, FlighterBean.class).size() == 13);
        EditText search = (EditText) main.findViewById(R.id.fl_main).findViewById(R.id.et_search_content);
        // The search narrows the directory to one match, and cancelling brings back the 10 of the
        // first page.
        enter(search, "陈");
        waitFor(() -> rows(dir, FlighterBean.class).size() == 1);
        main.findViewById(R.id.tv_search_cancel).performClick();
        later(1000);
        waitFor(() -> rows(dir, FlighterBean.class).size() == 10);

        main.findViewById(R.id.tv_square_search).performClick();
        SquareSearchAssistantActivity s = Robolectric.buildActivity(SquareSearchAssistantActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView found = list(s, R.id.list_search_assistants);
        enter(s.et_search_assistants_content, "王");
        waitFor(() -> rows(found, FlighterBean.class).size() == 1);
        // The row's avatar opens that attendant's page, passing partnerId.
        row(found, 0).findViewById(R.id.iv_hot_item_personal).performClick();
        Intent it = shadowOf(s).getNextStartedActivity();
        assertEquals("3", it.getStringExtra("partnerId"));

        CenterAssistantActivity page = Robolectric.buildActivity(CenterAssistantActivity.class, it).setup().get();
        waitFor(() -> "王梓涵".equals(page.tv_personal.getText().toString()));
        assertEquals("女", page.tv_info_gender.getText().toString());
        assertEquals("1999-11-25", page.tv_info_birthday.getText().toString());
        assertEquals("用微笑服务每一位旅客。", page.tv_info_signature.getText().toString());
        assertEquals("1", page.tv_info_d.getText().toString());
        // The message button starts a letter to this attendant, passing both the id and the name.
        page.bn_message.performClick();
        Intent letter = shadowOf(page).getNextStartedActivity();
        assertEquals(MessageToUserActivity.class.getName(), letter.getComponent().getClassName());
        assertEquals("3", letter.getStringExtra("pid"));
        assertEquals("王梓涵", letter.getStringExtra("pname"));
    }

    @Test
    public void attendantsPostsArePagedOnTheirOwnList() throws Exception {
        signInFan();
        for (int i = 1; i <= 12; i++) {
            post("1", "小雨" + i, 0);
        }
        // A post by another attendant must never appear on attendant 1's list, which the loop
        // below checks card by card.
        post("2", "思琪", 0);
        CenterAssistantActivity page = Robolectric.buildActivity(CenterAssistantActivity.class,
                new Intent().putExtra("partnerId", "1")).setup().get();
        page.tr_news.performClick();
        SquareNewsPersonalActivity a = Robolectric.buildActivity(SquareNewsPersonalActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        later(1000);
        PullToRefreshListView lv = list(a, R.id.list_news);
        waitFor(() -> rows(lv, CardInfo.class).size() == 10);
        assertEquals("小雨12", rows(lv, CardInfo.class).get(0).getCardContent());
        pull(lv, true);
        waitFor(() -> rows(lv, CardInfo.class).size() == 12);
        for (CardInfo c : rows(lv, CardInfo.class)) {
            assertEquals("1", c.getFlighterId());
        }
    }

    @Test
    public void attendantPublishesTextCityAndPhotoAndItLeadsTheLatestFeed() throws Exception {
        signIn(t("account").find("1"));
        // The publish screen shows the city set in liekong.city at start. The property is cleared
        // in finally, so later tests do not see it.
        System.setProperty("liekong.city", "三亚");
        SquareNewsPubActivity a;
        try {
            a = Robolectric.buildActivity(SquareNewsPubActivity.class).setup().get();
            later(10);
        } finally {
            System.clearProperty("liekong.city");
        }
        assertEquals("三亚", a.tv_location.getText().toString());
        // The counter shows what remains of 150, so five characters leave 145.
        assertEquals("150/150字", a.tv_left.getText().toString());
        a.ev_pub_content.setText("今天飞三亚");
        assertEquals("145/150字", a.tv_left.getText().toString());
        pickPhoto(a, 1);
        // One photo plus the add cell makes 2 grid items.
        assertEquals(2, a.gv.getAdapter().getCount());
        // Picking the photo already created the draft's card. This later post must still come
        // second once the draft is sent.
        post("2", "草稿之后发的动态", 0);

        a.tv_send.performClick();
        waitFor(a::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        MainActivity main = main();
        PullToRefreshListView latest = list(main.findViewById(R.id.fl_main), R.id.fl_square_latest_news, R.id.list_news);
        waitFor(() -> rows(latest, CardInfo.class).size() == 2);
        CardInfo first = rows(latest, CardInfo.class).get(0);
        assertEquals("今天飞三亚", first.getCardContent());
        assertEquals("三亚", first.getPlaceName());
        assertEquals(1, first.getProductPhotoList().size());
    }

    @Test
    public void shareRunsTheShareWithThePostsLink() throws Exception {
        signInFan();
        String id = post("1", "分享我", 0);
        SquareNewsDetailActivity a = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        waitFor(() -> "分享我".equals(a.iv_news_item_content.getText().toString()));
        a.tv_more.performClick();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(board.isShowing());
        shadowOf(board).clickOnItem(0);
        assertEquals("未连接微信，内容未发送", ShadowToast.getTextOfLatestToast());
        Map<?, ?> contents = (Map<?, ?>) field(UMServiceFactory.getUMSocialService("com.umeng.share").getClass(),
                UMServiceFactory.getUMSocialService("com.umeng.share"), "contents");
        assertEquals(UrlServerConfig.SHAREDYNAMICINFO + "?cardId=" + id,
                field(BaseShareContent.class, contents.get(SHARE_MEDIA.WEIXIN), "targetUrl"));
    }

    // ---- rules ----

    @Test
    public void publishingIsRefusedWhenEmptyTooLongOrNotAnAttendantAndPhotosStopAtNine() throws Exception {
        signIn(t("account").find("1"));
        SquareNewsPubActivity a = Robolectric.buildActivity(SquareNewsPubActivity.class).setup().get();
        a.tv_send.performClick();
        assertEquals("请添加动态内容", ShadowToast.getTextOfLatestToast());
        // 151 characters is one over the 150 limit, so nothing may be stored.
        a.ev_pub_content.setText(new String(new char[151]).replace('\0', '字'));
        a.tv_send.performClick();
        assertEquals("内容太长啦", ShadowToast.getTextOfLatestToast());
        assertEquals(0, t("card").size());

        // At nine photos the add cell is gone. The grid holds exactly 9 items, each a picked file
        // Uri.
        for (int i = 1; i <= 9; i++) {
            pickPhoto(a, i);
        }
        GridView grid = a.gv;
        assertEquals(9, grid.getAdapter().getCount());
        for (int i = 0; i < 9; i++) {
            assertTrue(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("photoUri")).startsWith("file:"));
        }
        // The only card is the draft created by the photo uploads.
        assertEquals(1, t("card").size());

        // A fan's send is refused, and the button stays clickable.
        signInFan();
        SquareNewsPubActivity fan = Robolectric.buildActivity(SquareNewsPubActivity.class).setup().get();
        fan.ev_pub_content.setText("粉丝也想发");
        fan.tv_send.performClick();
        toast("只有空乘可以发布动态");
        assertTrue(fan.tv_send.isClickable());
    }

    @Test
    public void squareTabsShowTheirCachedFirstPagesOffline() throws Exception {
        signInFan();
        MainActivity main = main();
        PullToRefreshListView dir = list(main, R.id.list_assistants);
        PullToRefreshListView hot = list(main, R.id.list_hot);
        waitFor(() -> rows(dir, FlighterBean.class).size() == 3 && rows(hot, FlighterBean.class).size() == 3);
        // The search narrows the live directory to one, yet the offline screen below must show the
        // unfiltered first page of 3.
        enter((EditText) main.findViewById(R.id.fl_main).findViewById(R.id.et_search_content), "陈");
        waitFor(() -> rows(dir, FlighterBean.class).size() == 1);

        offline();
        MainActivity cached = main();
        assertEquals(3, rows(list(cached, R.id.list_assistants), FlighterBean.class).size());
        assertEquals(3, rows(list(cached, R.id.list_hot), FlighterBean.class).size());
    }

    @Test
    public void rankingCountsCommentRefusalAndIllegalUser() throws Exception {
        signInFan();
        // A follow and a like from fan id 9 shape the ranking: attendant 2 shows fanNum 1,
        // attendant 3 ranks first, and the third row has rank 3.
        t("follow").insert(State.row("fanId", "9", "flighterId", "2"));
        t("zanwo").insert(State.row("fanId", "9", "flighterId", "3"));
        MainActivity main = main();
        main.findViewById(R.id.tv_square_assistant).performClick();
        PullToRefreshListView dir = list(main, R.id.list_assistants);
        waitFor(() -> rows(dir, FlighterBean.class).size() == 3);
        List<FlighterBean> list = rows(dir, FlighterBean.class);
        assertEquals("王梓涵", list.get(0).getUserName());
        assertEquals("陈思琪", list.get(1).getUserName());
        assertEquals("1", list.get(1).getFanNum());
        assertEquals("3", list.get(2).getRank());

        String id = post("1", "评论规则", 0);
        SquareNewsDetailActivity a = Robolectric.buildActivity(SquareNewsDetailActivity.class,
                new Intent().putExtra("cardId", id)).setup().get();
        waitFor(() -> "评论规则".equals(a.iv_news_item_content.getText().toString()));
        // Blank text is refused with the comment-error toast, and no comment is stored.
        a.et_content.setText("   ");
        a.iv_send.performClick();
        toast("评论出错");
        assertEquals(0, t("cardComment").size());

        signIn(t("account").find("1"));
        // Changing the server's password makes the signed-in user illegal, so the personal list
        // must finish and open login.
        t("account").find("1").put("password", "changed");
        SquareNewsPersonalActivity p = Robolectric.buildActivity(SquareNewsPersonalActivity.class,
                new Intent().putExtra("partnerId", "1")).setup().get();
        later(1000);
        waitFor(p::isFinishing);
        assertEquals(LoginActivity.class.getName(), started(p));
    }

    // ---- failures ----

    @Test
    public void failedRequestsStopTheIndicatorKeepThePageAndSayNoNetwork() throws Exception {
        Map<String, Object> fan = signInFan();
        t("follow").insert(State.row("fanId", fan.get("id"), "flighterId", "1"));
        // Twelve posts and twelve attendants give each paged list more than one page.
        for (int i = 1; i <= 12; i++) {
            post("1", "动态" + i, 0);
            t("account").insert(State.row("wide", "3", "phone", "139000001" + (10 + i), "userName", "空乘" + i));
        }
        MainActivity main = main();
        SquareNewsPersonalActivity personal = start(SquareNewsPersonalActivity.class,
                new Intent().putExtra("partnerId", "1"));
        SquareSearchAssistantActivity search = start(SquareSearchAssistantActivity.class, null);
        later(1000);
        enter(search.et_search_assistants_content, "空乘");
        List<PullToRefreshListView> lists = pagedLists(main, personal, search);
        for (PullToRefreshListView lv : lists) {
            waitFor(() -> rows(lv, Object.class).size() == 10);
        }
        String net = main.getString(R.string.empty_tips_net);
        // While requests fail, every pull-up, including on the hot list, must stop the refresh
        // indicator and toast empty_tips_net.
        failRequests();
        List<PullToRefreshListView> all = new ArrayList<>(lists);
        all.add(list(main, R.id.list_hot));
        for (PullToRefreshListView lv : all) {
            pull(lv, true);
            waitFor(() -> !lv.isRefreshing());
            toast(net);
        }
        // Publishing fails the same way and leaves the send button clickable.
        SquareNewsPubActivity pub = start(SquareNewsPubActivity.class, null);
        pub.ev_pub_content.setText("发不出去");
        pub.tv_send.performClick();
        toast(net);
        assertTrue(pub.tv_send.isClickable());

        sendRequests();
        // a refused pull-up of the latest posts keeps the page as well
        answerEvery(200, "{\"result\":{\"resultCode\":\"1001\",\"viewMessage\":\"拒绝\"}}");
        pull(lists.get(0), true);
        toast("拒绝");
        sendRequests();
        for (PullToRefreshListView lv : lists) { // the next pull-up brings page 2, not page 3
            pull(lv, true);
            waitFor(() -> rows(lv, Object.class).size() > 10);
        }

        offline();
        // Offline, the search list's pull-up must not be left refreshing.
        pull(lists.get(4), true);
        assertFalse(lists.get(4).isRefreshing());
    }

    @Test
    public void emptyRepliesSayTheServerIsLostAndTapsBeforeALoadAreIgnored() throws Exception {
        signIn(t("account").find("1"));
        String id = post("1", "空回复", 0);
        MainActivity main = main();
        SquareNewsPersonalActivity personal = start(SquareNewsPersonalActivity.class,
                new Intent().putExtra("partnerId", "1"));
        SquareSearchAssistantActivity search = start(SquareSearchAssistantActivity.class, null);
        SquareNewsPubActivity pub = start(SquareNewsPubActivity.class, null);
        pickPhoto(pub, 1);
        later(1000);
        List<PullToRefreshListView> all = new ArrayList<>(pagedLists(main, personal, search));
        all.add(list(main, R.id.list_hot));
        // Waits on the latest, personal, directory and hot lists, which have loaded something by
        // now.
        for (PullToRefreshListView lv : Arrays.asList(all.get(0), all.get(3), all.get(2), all.get(5))) {
            waitFor(() -> rows(lv, Object.class).size() > 0);
        }
        // From here each pull, screen load and upload below must end with the lost-server toast.
        emptyReplies();
        for (PullToRefreshListView lv : all) {
            pull(lv, true);
            waitFor(() -> !lv.isRefreshing());
            toast("服务器失联，请稍候");
        }

        SquareHotDetailActivity hot = start(SquareHotDetailActivity.class, new Intent().putExtra("partnerId", "2"));
        toast("服务器失联，请稍候");
        // These taps come before the screen has its data and must have no effect.
        hot.tv_list_hot_detail_notice.performClick();
        hot.tv_list_hot_detail_support.performClick();
        SquareNewsDetailActivity detail = start(SquareNewsDetailActivity.class, new Intent().putExtra("cardId", id));
        toast("服务器失联，请稍候");
        detail.iv_news_item_follow.performClick();

        // The first photo's card already exists, so this pick only tries the upload.
        pick(pub); // the upload of a second photo
        toast("服务器失联，请稍候");
        // A new draft has no card yet, so its first pick hits the card request.
        pick(start(SquareNewsPubActivity.class, null)); // a new draft's card
        toast("服务器失联，请稍候");
    }

    @Test
    public void anEmptyFirstPageEmptiesTheListsOnScreen() throws Exception {
        Map<String, Object> fan = signInFan();
        t("follow").insert(State.row("fanId", fan.get("id"), "flighterId", "1"));
        post("1", "会被撤下", 0);
        MainActivity main = main();
        SquareNewsPersonalActivity personal = start(SquareNewsPersonalActivity.class,
                new Intent().putExtra("partnerId", "1"));
        SquareSearchAssistantActivity search = start(SquareSearchAssistantActivity.class, null);
        later(1000);
        enter(search.et_search_assistants_content, "");
        List<PullToRefreshListView> all = new ArrayList<>(pagedLists(main, personal, search));
        all.add(list(main, R.id.list_hot));
        for (PullToRefreshListView lv : all) {
            waitFor(() -> rows(lv, Object.class).size() > 0);
        }
        // Setting flag 0 on every card and wide 9 on every attendant leaves each list's first page
        // empty.
        for (Map<String, Object> card : t("card").all()) {
            card.put("flag", "0");
        }
        for (Map<String, Object> attendant : t("account").where("wide", "3")) {
            attendant.put("wide", "9");
        }
        for (PullToRefreshListView lv : all) {
            // The search list is refreshed by submitting the empty search again; the others by a
            // pull-down.
            if (lv == all.get(4)) {
                enter(search.et_search_assistants_content, "");
            } else {
                pull(lv, false);
            }
            waitFor(() -> rows(lv, Object.class).isEmpty());
            ListView shown = lv.getRefreshableView();
            // The ListView's count must match its adapter's, so the emptied data is what is shown.
            assertEquals(shown.getAdapter().getCount(), shown.getCount());
        }
    }

    @Test
    public void aLikeRepliedAfterTheRowMovedOnCountsOnTheLikedPostOnly() throws Exception {
        signInFan();
        String liked = post("1", "甲", 0);
        String other = post("2", "乙", 0);
        // Post 乙 starts with five likes from other users.
        for (int i = 0; i < 5; i++) {
            t("cardZan").insert(State.row("cardId", other, "userId", "x" + i));
        }
        MainActivity main = main();
        PullToRefreshListView latest = list(main.findViewById(R.id.fl_main), R.id.fl_square_latest_news, R.id.list_news);
        waitFor(() -> rows(latest, CardInfo.class).size() == 2);
        ListView lv = latest.getRefreshableView();
        // Newest first with the header at 0, position 2 binds 甲, the older post.
        View row = lv.getAdapter().getView(2, null, lv); // 甲, with no likes
        TextView like = (TextView) row.findViewById(R.id.support_show);
        like.performClick();
        lv.getAdapter().getView(1, row, lv); // the view is reused for 乙 before the reply
        // Index 1 is 甲. Its item must turn liked with a count of 1, while the reused view keeps
        // 乙's 5 and only 甲 gets the new like row.
        waitFor(() -> "1".equals(rows(latest, CardInfo.class).get(1).getIszan()));
        assertEquals("1", rows(latest, CardInfo.class).get(1).getZanNum());
        assertEquals("5", like.getText().toString());
        assertEquals(1, t("cardZan").where("cardId", liked).size());
    }
}
