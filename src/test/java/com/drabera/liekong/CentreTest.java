/*
 * Tests the personal-centre screens against the in-process backend: each test seeds the backend's
 * tables directly, signs a user in through shared preferences, starts screens under Robolectric
 * and drives the main looper until the views show the data. It then checks both the views and the
 * backend's tables. Pictures are one-colour PNGs, so a screen is judged by the colour at the
 * centre of an ImageView. Advancing the looper's clock with later or pull lets the screens'
 * delayed loads run. Picasso's memory cache is cleared before each test, after BackendTest has
 * reset the backend.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.liekong.fragments.CenterAssistantFragment;
import com.drabera.liekong.fragments.CenterChiefFragment;
import com.drabera.liekong.fragments.CenterFansFragment;
import com.drabera.liekong.models.CardInfo;
import com.drabera.liekong.models.PartnerAccount;
import com.drabera.liekong.models.PartnerAccountCharge;
import com.drabera.liekong.tools.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.picasso.Cache;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.State;
import backend.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre (我的): the centre by role, the cover, follows, followed posts, orders, coins, sign-ups. */
public class CentreTest extends BackendTest {

    /**
     * Tests seed and inspect the backend's data through this handle, bypassing the app's requests.
     */
    private static Table t(String name) {
        return backend.db.table(name);
    }

    private static Map<String, Object> fan() {
        // Wide "1" is the role that gets CenterFansFragment. The password is stored as its MD5
        // hash, and signIn copies that hash into preferences. The returned row carries the id the
        // table assigned, which follows and charges refer to.
        return t("account").insert(State.row("wide", "1", "phone", "13800000009", "password", State.md5("123456"),
                "userName", "小粉", "sex", "2", "birthday", "2000-01-02", "horoscope", "摩羯座", "home", "海口",
                "introduction", "爱飞行"));
    }

    private static void follow(Map<String, Object> fan, String flighterId) {
        // createTime orders the follows: screens list the latest follow first, so insertion order
        // decides the order shown.
        t("follow").insert(State.row("fanId", fan.get("id"), "flighterId", flighterId, "createTime", State.now()));
    }

    /** A one-colour PNG file. */
    private static File png(String name, int rgb) throws IOException {
        // Eight by eight in a single colour, so the centre pixel that colour() reads keeps this
        // colour however the picture is scaled or cropped.
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        // Written to the app's cache directory so the app can open it through a file Uri; writing
        // the same name again overwrites it with identical bytes.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    /** A published post of the attendant with one photo of this colour; its id. */
    private static String post(String flighterId, String content, int rgb) throws IOException {
        Map<String, Object> card = t("card").insert(State.row("flighterId", flighterId, "cardContent", content,
                "flag", "1", "placeName", "海口", "createTime", State.now(), "readNum", "0"));
        // A colour of 0 means a post without a photo, which matches colour() returning 0 for an
        // ImageView showing nothing; black can't be used as a photo colour.
        if (rgb != 0) {
            // The photo row points at the card through costomId. The file name follows the
            // colour's decimal value, so 0x111111 gives "p1118481.png".
            t("productPhoto").insert(State.row("costomId", card.get("id"), "type", "card_pic", "path",
                    backend.db.store(Files.readAllBytes(png("p" + rgb + ".png", rgb).toPath()), "p.png")));
        }
        return (String) card.get("id");
    }

    /** Posts a form call of the signed-in user, as the app's other screens would; the reply's body. */
    private static String call(String path, String... more) throws IOException {
        // Starts from the same signed-in parameters the app adds to its own calls, then appends
        // the extra name/value pairs; more must have an even length.
        FormEncodingBuilder form = new FormEncodingBuilder();
        Utils.postCommentParams(RuntimeEnvironment.getApplication()).forEach(form::add);
        for (int i = 0; i < more.length; i += 2) {
            form.add(more[i], more[i + 1]);
        }
        // A new OkHttpClient is used, not the app's shared one, so interceptors set by
        // failRequests or answerEvery don't touch these setup calls. The call is synchronous, so
        // the backend has changed before this returns.
        return new OkHttpClient().newCall(new Request.Builder().url(backend.baseUrl() + path).post(form.build())
                .build()).execute().body().string();
    }

    private static void later(long ms) {
        // Advances the main looper's clock, running tasks posted with a delay up to that point,
        // such as a screen's postponed first load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The 我的 tab of a new MainActivity. */
    private static MainActivity me() {
        MainActivity main = start(MainActivity.class, null);
        // Switching to the 我的 tab is what puts the centre fragment into fl_main.
        main.findViewById(R.id.tv_main_me).performClick();
        return main;
    }

    private static Fragment centre(MainActivity main) {
        // Whatever fragment currently fills the main container; its class shows which role's
        // centre was chosen.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main);
    }

    /** Waits for the picture of this colour on the ImageView (Picasso hands its batches over after 200 ms). */
    private static void shows(View root, int id, int rgb) {
        // Each poll advances the clock 50 ms, so Picasso's 200 ms batch delay passes after four
        // polls. waitFor's ten-second real-time limit still applies.
        waitFor(() -> {
            later(50);
            return colour(root, id) == rgb;
        });
    }

    /** The colour in the middle of the picture an ImageView shows, or 0 while it shows none. */
    private static int colour(View root, int id) {
        ImageView iv = (ImageView) root.findViewById(id);
        // Null, or a drawable that is not a bitmap, counts as no picture.
        if (!(iv.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        // The alpha byte is masked off so the result compares with the plain RGB given to png().
        // For example, opaque red 0xffff0000 becomes 0xff0000.
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xffffff;
    }

    /** Pulls the list as the user does (down: page 1 again, up: the next page) and lets the delayed load run. */
    private static void pull(PullToRefreshListView ptr, boolean up) throws Exception {
        startPull(ptr, up);
        // Two seconds covers the delay the screens put before loading after a pull.
        later(2000);
    }

    /** The table's rows are gone; a pull-down then empties the list on screen as well. */
    private static void emptiedOnPullDown(PullToRefreshListView ptr, List<?> rows, String table) throws Exception {
        // Deletes every row by id. For "follow" this leaves the fan following no one, so the
        // followed-posts query comes back empty.
        t(table).all().forEach(r -> t(table).remove(State.id(r)));
        pull(ptr, false);
        waitFor(rows::isEmpty);
        ListView lv = ptr.getRefreshableView();
        // ListView keeps its own item count, updated when the adapter reports a change. Equal
        // counts show that the screen notified the adapter after clearing its list.
        assertEquals(lv.getAdapter().getCount(), lv.getCount());
    }

    /** Row i's view (0 the first item), bound by the list's adapter. */
    private static View row(PullToRefreshListView ptr, int i) {
        // Adapter position 0 is the loading header the pull-to-refresh list adds, so item i sits
        // at i + 1. For example, the first row is position 1.
        return ptr.getRefreshableView().getAdapter().getView(i + 1, null, ptr.getRefreshableView());
    }

    private static void click(PullToRefreshListView ptr, int i) {
        // Position and id are given with the same header offset that the screen's item listener
        // receives.
        ptr.getRefreshableView().performItemClick(row(ptr, i), i + 1, i + 1);
    }

    /** Picasso's memory emptied each test: the backend's upload paths start again at 1, so a kept picture would be stale. */
    @Before
    public void forgetPictures() throws Exception {
        // The cache is a private field, so it is cleared through reflection.
        Field f = Picasso.class.getDeclaredField("cache");
        f.setAccessible(true);
        ((Cache) f.get(Picasso.with(RuntimeEnvironment.getApplication()))).clear();
    }

    // ---- jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails are decoded for real
    public void meTabShowsTheCentreOfTheUsersRole() throws Exception {
        Map<String, Object> fan = fan();
        signIn(fan);
        follow(fan, "1");
        post("1", "早班", 0xff0000);
        post("2", "不关注的", 0x00ff00);
        // Two charges are seeded, yet the centre's order count is expected to read 1. The coupon
        // alone makes up the 30 coins shown.
        t("charge").insert(State.row("partnerId", fan.get("id"), "chargeAmount", "20", "status", "0"));
        t("charge").insert(State.row("partnerId", fan.get("id"), "chargeAmount", "50", "status", "1"));
        t("coupon").insert(State.row("partnerId", fan.get("id"), "amount", "30", "reason", "机票兑换"));
        MainActivity main = me();
        assertTrue(centre(main) instanceof CenterFansFragment);
        View v = centre(main).getView();
        waitFor(() -> "小粉".equals(text(v, R.id.tv_personal)));
        assertEquals("1", text(v, R.id.tv_order));
        assertEquals("30", text(v, R.id.tv_kkb));
        assertEquals("1", text(v, R.id.tv_follow));
        assertEquals("女", text(v, R.id.tv_info_gender));
        assertEquals("海口", text(v, R.id.tv_info_hometown));
        // Only the followed attendant's red post appears. The green post by an unfollowed
        // attendant leaves the second thumbnail empty.
        shows(v, R.id.iv_news_a, 0xff0000);
        assertEquals(0, colour(v, R.id.iv_news_b));

        // Account 1 from the backend's own data gets the assistant centre, which has a settings
        // button.
        signIn(t("account").find("1"));
        main = me();
        assertTrue(centre(main) instanceof CenterAssistantFragment);
        View a = centre(main).getView();
        waitFor(() -> "林小雨".equals(text(a, R.id.tv_personal)));
        assertEquals("1", text(a, R.id.tv_info_a));
        assertEquals("飞得更高，笑得更甜。", text(a, R.id.tv_info_signature));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_setting).getVisibility());
        a.findViewById(R.id.iv_setting).performClick();
        next(main, CenterSettingActivity.class);

        // Account 4 gets the chief centre, whose vote entry opens the stations to vote on.
        signIn(t("account").find("4"));
        main = me();
        assertTrue(centre(main) instanceof CenterChiefFragment);
        centre(main).getView().findViewById(R.id.ll_vote).performClick();
        next(main, VoteStationsActivity.class);
    }

    /** Picks and crops the image on the centre's cover; the upload's reply shows it. */
    private static void changeCover(MainActivity main, File image) throws IOException {
        centre(main).getView().findViewById(R.id.iv_cover).performClick();
        // The cover click starts a content pick for a result; the test answers it with the PNG's
        // file Uri.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The app then asks for a crop that writes to EXTRA_OUTPUT. The test plays the cropper by
        // copying the image there before returning the result.
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(image.toPath(), new File(out.getPath()).toPath());
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the cover is decoded for real
    public void coverIsPickedCroppedUploadedShownAndComesBack() throws Exception {
        signIn(fan());
        MainActivity main = me();
        View v = centre(main).getView();
        waitFor(() -> "小粉".equals(text(v, R.id.tv_personal)));
        // A new fan has no cover, so nothing is shown at first.
        assertEquals(0, colour(v, R.id.iv_cover));
        changeCover(main, png("blue.png", 0x0000ff));
        shows(v, R.id.iv_cover, 0x0000ff);
        // The stored upload is byte for byte the picked PNG, so the crop step passed the file on
        // unchanged.
        Map<String, Object> cover = t("productPhoto").first("type", "flighter_bg_pic");
        assertArrayEquals(Files.readAllBytes(png("blue.png", 0x0000ff).toPath()),
                backend.db.file((String) cover.get("path")));

        // A fresh MainActivity loads the cover back from the backend, not from the earlier screen.
        MainActivity again = me();
        View w = centre(again).getView();
        shows(w, R.id.iv_cover, 0x0000ff);
        changeCover(again, png("red.png", 0xff0000));
        shows(w, R.id.iv_cover, 0xff0000);
        // Changing the cover again replaces the stored row instead of adding a second one.
        assertEquals(1, t("productPhoto").where("type", "flighter_bg_pic").size()); // the reloaded id was replaced
    }

    @Test
    public void myFollowsArePagedFilteredOpenTheAttendantAndUnfollow() throws Exception {
        Map<String, Object> fan = fan();
        signIn(fan);
        // Ten new attendants are followed first, then 2 and 1, giving twelve follows. Page one
        // shows ten, starting with the latest follow (account 1).
        for (int i = 1; i <= 10; i++) {
            follow(fan, (String) t("account").insert(State.row("wide", "3", "userName", "乘务" + i)).get("id"));
        }
        follow(fan, "2");
        follow(fan, "1");
        CenterMyFollowedActivity a = start(CenterMyFollowedActivity.class, null);
        later(1000);
        waitFor(() -> a.list.size() == 10);
        assertEquals("林小雨", a.list.get(0).getUserName()); // the latest follow first
        // The pull-up loads the remaining two, ending with the oldest follow, 乘务1.
        pull(a.listview, true);
        waitFor(() -> a.list.size() == 12);
        assertEquals("乘务1", a.list.get(11).getUserName());
        a.et_search_content.setText("无此人");
        // Clicking tv_search_cancel runs the search with the typed text. A name that matches no
        // one shows the empty tips.
        a.tv_search_cancel.performClick();
        later(2000);
        waitFor(() -> a.empty_tips.getVisibility() == View.VISIBLE);
        a.et_search_content.setText("思琪");
        a.tv_search_cancel.performClick();
        later(2000);
        waitFor(() -> a.list.size() == 1 && "陈思琪".equals(a.list.get(0).getUserName()));

        // The single match, account 2, opens its assistant page with partnerId 2.
        click(a.listview, 0);
        assertEquals("2", next(a, CenterAssistantActivity.class).getStringExtra("partnerId"));
        // Unfollowing removes the row on screen and in the backend, leaving eleven follows and
        // none of account 2.
        row(a.listview, 0).findViewById(R.id.iv_unfollow).performClick();
        waitFor(() -> a.list.isEmpty());
        assertEquals(11, t("follow").where("fanId", fan.get("id")).size());
        assertTrue(t("follow").where(f -> "2".equals(f.get("flighterId"))).isEmpty());
    }

    @Test
    public void followedPostsArePagedAndOpenThePost() throws Exception {
        Map<String, Object> fan = fan();
        signIn(fan);
        follow(fan, "1");
        // A post by an attendant the fan doesn't follow must never appear among followed posts.
        post("2", "没关注", 0);
        for (int i = 1; i <= 11; i++) {
            post("1", "动态" + i, 0);
        }
        CenterMyNoticeNewsActivity a = start(CenterMyNoticeNewsActivity.class, null);
        later(1000);
        // Eleven posts fill page one with ten, newest first (动态11). A pull-up then adds the last,
        // 动态1.
        waitFor(() -> a.list_news.size() == 10);
        assertEquals("动态11", a.list_news.get(0).getCardContent());
        pull(a.listView_news, true);
        waitFor(() -> a.list_news.size() == 11);
        assertEquals("动态1", a.list_news.get(10).getCardContent());
        click(a.listView_news, 0);
        // The post's id goes to the detail screen as cardId.
        assertEquals(a.list_news.get(0).getId(), next(a, SquareNewsDetailActivity.class).getStringExtra("cardId"));
        emptiedOnPullDown(a.listView_news, a.list_news, "follow");
    }

    @Test
    public void myOrdersShowAmountTimeAndState() throws Exception {
        signIn(fan());
        // The charges are saved through the backend as the app would, so ids and times come from
        // the backend.
        call("kongjie/json/charge/saveCharge.json", "chargeAmount", "20");
        call("kongjie/json/charge/saveCharge.json", "chargeAmount", "50");
        CenterMyOrderActivity a = start(CenterMyOrderActivity.class, null);
        later(1000);
        waitFor(() -> a.list.size() == 2);
        PartnerAccountCharge newest = a.list.get(0);
        View r = row(a.listview, 0);
        // The newest charge, 50, is listed first. A new charge shows as 未支付.
        assertEquals("充值50元（订单号" + newest.getId() + "）", text(r, R.id.tv_record_name));
        assertEquals(newest.getCreateTime(), text(r, R.id.tv_record_time));
        assertEquals("未支付", text(r, R.id.tv_record_state));
    }

    @Test
    public void myCoinsMatchTheExchangeAndTheVote() throws Exception {
        Map<String, Object> fan = fan();
        signIn(fan);
        Map<String, Object> entry = t("enroll").insert(State.row("parterId", "1", "recruitmentId", "2",
                "isagreeStatement", "1", "voteCode", "001", "nickname", "小雨", "tiketNum", "0", "zanNum", "0"));
        // The flight exchange grants 30 coins. Voting 2 on the entry costs 6, so the balance is 30
        // - 6 = 24.
        call("kongjie/json/flight/flightExchange.json", "cardId", "460100199804120027", "pxName", "张三");
        call("kongjie/json/vote/voteTiket.json", "enrollId", (String) entry.get("id"), "num", "2", "pollType", "1");
        CenterMyKkbActivity a = start(CenterMyKkbActivity.class, null);
        later(1000);
        waitFor(() -> a.list.size() == 2);
        assertEquals("24", a.iv_left.getText().toString());
        PartnerAccount vote = a.list.get(0);
        assertEquals("投票", vote.getReason());
        // The vote, being newer, is row 0 with -6; the exchange is row 1 with +30.
        assertEquals("-6", text(row(a.listview, 0), R.id.tv_record_state));
        assertEquals("+30", text(row(a.listview, 1), R.id.tv_record_state));

        View v = centre(me()).getView();
        // The centre's coin count matches the list's balance.
        waitFor(() -> "24".equals(text(v, R.id.tv_kkb)));
    }

    @Test
    public void mySignUpsOpenTheEntrysPage() {
        Map<String, Object> fan = fan();
        signIn(fan);
        // The sign-up links the fan to recruitment 2, which the list names 三亚站.
        Map<String, Object> entry = t("enroll").insert(State.row("parterId", fan.get("id"), "recruitmentId", "2",
                "isagreeStatement", "1"));
        CenterMyStationsActivity a = start(CenterMyStationsActivity.class, null);
        later(1000);
        waitFor(() -> a.list_stations.size() == 1);
        assertEquals("三亚站", text(a.list_apply_station.getAdapter().getView(0, null, a.list_apply_station),
                R.id.tv_apply_station_info));
        // This plain list has no header, so position 0 is the first sign-up.
        a.list_apply_station.performItemClick(null, 0, 0);
        Intent it = next(a, ApplySuccessInfoActivity.class);
        assertEquals(entry.get("id"), it.getStringExtra("id"));
        assertEquals(fan.get("id"), it.getStringExtra("partnerId"));
        assertEquals("1", it.getStringExtra("isAc"));
        // Opening the entry also stores its recruitment id in preferences.
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(a).getString("recruitmentId", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails are decoded for real
    public void attendantsOwnPageFromHerAvatarHasFourThumbnailsEditAndPost() throws Exception {
        signIn(t("account").find("1"));
        // Five posts with one photo each; only the four newest fit the page, so 0x111111 never
        // shows.
        int[] colours = {0x111111, 0x222222, 0x333333, 0x444444, 0x555555};
        for (int c : colours) {
            post("1", "动态", c);
        }
        MainActivity main = me();
        centre(main).getView().findViewById(R.id.iv_personal).performClick();
        // next returns the intent each screen started, and start replays it, so each screen gets
        // exactly the extras it was sent with.
        MyCenterActivity my = start(MyCenterActivity.class, next(main, MyCenterActivity.class));
        AttendantCenterActivity a = start(AttendantCenterActivity.class, next(my, AttendantCenterActivity.class));
        waitFor(() -> "林小雨".equals(text(a.getWindow().getDecorView(), R.id.tv_apply_info_nickname)));
        View v = a.getWindow().getDecorView();
        shows(v, R.id.iv_apply_personal_a, 0x555555); // the newest post first, one picture each
        shows(v, R.id.iv_apply_personal_b, 0x444444);
        shows(v, R.id.iv_apply_personal_c, 0x333333);
        shows(v, R.id.iv_apply_personal_d, 0x222222);
        // On her own page the owner has the edit button and the publish entry, but not the buttons
        // shown to visitors.
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_title_right).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_bns).getVisibility());
        v.findViewById(R.id.iv_title_right).performClick();
        assertEquals("1", next(a, AttendantDetailActivity.class).getStringExtra("id"));
        v.findViewById(R.id.ll_self).performClick();
        SquareNewsPubActivity pub = start(SquareNewsPubActivity.class, next(a, SquareNewsPubActivity.class));
        pub.ev_pub_content.setText("今天飞三亚");
        pub.tv_send.performClick();
        waitFor(pub::isFinishing);
        // A post published from her page is stored under her id.
        assertEquals("1", t("card").first("cardContent", "今天飞三亚").get("flighterId"));
        v.findViewById(R.id.iv_apply_personal_b).performClick();
        AttendantDynamicActivity d = start(AttendantDynamicActivity.class, next(a, AttendantDynamicActivity.class));
        // Her own dynamic list has a publish button that opens the post screen.
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_title_right_content).getVisibility());
        d.findViewById(R.id.tv_title_right_content).performClick();
        next(d, SquareNewsPubActivity.class);
    }

    @Test
    public void myCentreOpensTheCentreOfTheUsersRole() {
        signIn(fan());
        // A fan is sent to FansCenterActivity, which hosts the fan centre without the main tabs.
        FansCenterActivity fans = start(FansCenterActivity.class, next(start(MyCenterActivity.class, null),
                FansCenterActivity.class));
        assertTrue(centre(fans) instanceof CenterFansFragment);
        assertEquals(View.GONE, fans.findViewById(R.id.ll_main_tabs).getVisibility());
        // Changing only the stored role to "2" still leads to the fan centre for this account.
        PreferenceManager.getDefaultSharedPreferences(fans).edit().putString("user_wide", "2").commit();
        next(start(MyCenterActivity.class, null), FansCenterActivity.class);

        signIn(t("account").find("2"));
        // An attendant goes to her own page with her id as flighterId.
        assertEquals("2", next(start(MyCenterActivity.class, null), AttendantCenterActivity.class)
                .getStringExtra("flighterId"));

        signIn(t("account").find("4"));
        // Account 4 goes to the leader centre, which must start without failing.
        start(LeaderCenterActivity.class, next(start(MyCenterActivity.class, null), LeaderCenterActivity.class));
    }

    // ---- rules ----

    @Test
    public void anotherAttendantsPageAndPostsAreHersAloneWithoutTheOwnersControls() throws Exception {
        signIn(fan());
        post("1", "小雨的", 0);
        post("2", "思琪的", 0);
        // Opening attendant 2's page while signed in as a fan shows her data without the owner's
        // controls.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), AttendantCenterActivity.class)
                .putExtra("flighterId", "2");
        AttendantCenterActivity a = start(AttendantCenterActivity.class, it);
        View v = a.getWindow().getDecorView();
        waitFor(() -> "陈思琪".equals(text(v, R.id.tv_apply_info_nickname)));
        assertEquals(View.GONE, v.findViewById(R.id.iv_title_right).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.ll_self).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ll_bns).getVisibility());

        v.findViewById(R.id.iv_apply_personal_a).performClick();
        AttendantDynamicActivity d = start(AttendantDynamicActivity.class, next(a, AttendantDynamicActivity.class));
        assertEquals(View.GONE, d.findViewById(R.id.tv_title_right_content).getVisibility());
        PullToRefreshListView lv = (PullToRefreshListView) d.findViewById(R.id.lv_dynamic);
        later(1000);
        // The adapter holds the loading header and footer plus one post, so 3 means only her post
        // loaded.
        waitFor(() -> lv.getRefreshableView().getAdapter().getCount() == 3); // the loading header and footer, a post
        assertEquals("思琪的", ((CardInfo) lv.getRefreshableView().getAdapter().getItem(1)).getCardContent());
    }

    @Test
    public void unfollowingTwoRowsQuicklyRemovesThoseTwo() {
        Map<String, Object> fan = fan();
        signIn(fan);
        // Follows 3, 2, 1 are listed 1, 2, 3, newest first.
        follow(fan, "3");
        follow(fan, "2");
        follow(fan, "1");
        CenterMyFollowedActivity a = start(CenterMyFollowedActivity.class, null);
        later(1000);
        waitFor(() -> a.list.size() == 3);
        // Both row views are bound before either click, and both clicks happen before any reply
        // arrives.
        View first = row(a.listview, 0);
        View second = row(a.listview, 1);
        first.findViewById(R.id.iv_unfollow).performClick();
        second.findViewById(R.id.iv_unfollow).performClick();
        waitFor(() -> a.list.size() == 1);
        // Only account 3, 王梓涵, remains on screen and in the backend.
        assertEquals("王梓涵", a.list.get(0).getUserName());
        assertEquals("3", t("follow").first("fanId", fan.get("id")).get("flighterId"));
    }

    /** On each paged list, the first load and then a pull-up fail: each says so, the pull stops, page 1 is kept. */
    @SuppressWarnings("unchecked")
    private static void everyListSaysStopsAndKeepsThePage(String says) throws Exception {
        signIn(fan());
        Intent dynamic = new Intent(RuntimeEnvironment.getApplication(), AttendantDynamicActivity.class)
                .putExtra("flighterId", "1");
        // Each entry gives a screen class, its starting intent (null for a plain one) and its
        // pull-to-refresh list id.
        Object[][] screens = {{CenterMyFollowedActivity.class, null, R.id.list_flier},
                {CenterMyKkbActivity.class, null, R.id.list_orders}, {CenterMyOrderActivity.class, null, R.id.list_orders},
                {CenterMyNoticeNewsActivity.class, null, R.id.list_news},
                {AttendantDynamicActivity.class, dynamic, R.id.lv_dynamic}};
        for (Object[] s : screens) {
            Activity a = start((Class<Activity>) s[0], (Intent) s[1]);
            PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById((Integer) s[2]);
            // The first load runs after the delay and fails, raising the expected toast; toast()
            // then resets it, so the same text can be awaited after the pull.
            later(1000);
            toast(says);
            pull(ptr, true);
            toast(says);
            assertFalse(ptr.isRefreshing());
            // curPage is read from the screen's own class, so each listed screen must declare that
            // field itself. Page 1 kept means the failed pull-up didn't advance it.
            Field page = a.getClass().getDeclaredField("curPage");
            page.setAccessible(true);
            assertEquals(1, page.getInt(a));
        }
    }

    @Test
    public void pagedListsSayWhenOffline() throws Exception {
        // Only the app's shared client fails, so the backend still holds the seeded data.
        failRequests();
        everyListSaysStopsAndKeepsThePage(RuntimeEnvironment.getApplication().getString(R.string.empty_tips_net));
    }

    @Test
    public void pagedListsSayWhenRepliesComeBackEmpty() throws Exception {
        emptyReplies();
        // A 502 with an empty body reaches the screens as an empty reply, with this message.
        everyListSaysStopsAndKeepsThePage("服务器失联，请稍候");
    }

    @Test
    public void aNewFanHasNoPicturesAndAnIllegalUserIsLoggedOut() {
        Map<String, Object> fan = fan();
        signIn(fan);
        MainActivity main = me();
        View v = centre(main).getView();
        waitFor(() -> "小粉".equals(text(v, R.id.tv_personal)));
        // A new fan has no orders and no coins.
        assertEquals("0", text(v, R.id.tv_order));
        assertEquals("0", text(v, R.id.tv_kkb));
        // shown without a head picture, which only settings can set
        assertEquals(View.VISIBLE, v.findViewById(R.id.iv_setting).getVisibility());
        v.findViewById(R.id.iv_setting).performClick();
        // The settings screen gets an empty picture URL when there is no head picture.
        assertEquals("", next(main, CenterSettingActivity.class).getStringExtra("p_url"));
        assertNull(((ImageView) v.findViewById(R.id.iv_cover)).getDrawable());

        fan.put("password", State.md5("changed")); // signed in elsewhere with a new password
        // On its next request the order screen finishes, opens the login screen and clears the
        // stored user id.
        CenterMyOrderActivity orders = start(CenterMyOrderActivity.class, null);
        later(1000);
        waitFor(orders::isFinishing);
        next(orders, LoginActivity.class);
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(orders).getString("user_id", ""));
    }
}
