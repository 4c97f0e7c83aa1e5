/*
 * Drives the applicant screens under Robolectric against the in-memory backend held by the parent
 * test class. Each test seeds rows in backend.db tables (account, enroll, productPhoto), starts
 * screens, clicks their views, and then checks both the screen and the stored rows. The screen
 * side covers toasts, texts, tags and the next started intent. The enroll helper writes
 * recruitmentId "2" to the default shared preferences, which the screens read to pick the station,
 * so it has to run before a screen that needs that enrollment starts. The tests read e and me
 * after screens act, so these maps are expected to show the backend's later writes.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.State;

import com.drabera.liekong.models.EnrollWithBLOBs;
import com.drabera.liekong.tools.OkHttpClientManager;
import com.drabera.liekong.tools.UrlServerConfig;
import com.drabera.liekong.tools.Utils;
import com.google.gson.Gson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 应聘 area: stations, notice, checklist and its forms, agreement, public profile and page, review sign-in. */
public class ApplyTest extends BackendTest {

    /**
     * The basic-information form accepts this number. Changing only its last character, as in
     * 110105199003071248, makes the same form refuse it.
     */
    private static final String CARD = "110105199003071247"; // 北京, 1990-03, female
    /**
     * Account row of the applicant who is signed in for the whole test. It is rebuilt before each
     * test.
     */
    private Map<String, Object> me;

    /**
     * Runs before each test so every screen starts signed in as 13800000001. Tests that need a
     * second person create that account and sign it in themselves.
     */
    @Before
    public void applicant() {
        me = account("13800000001");
        signIn(me);
    }

    // ---- helpers ----

    static Map<String, Object> account(String phone) {
        // The account gets wide "1" and the hash of "123456". Its userName takes the phone from
        // index 7 on, so "13800000001" gives "粉丝0001", and a phone shorter than 7 characters
        // throws.
        return backend.db.table("account").insert(State.row("wide", "1", "phone", phone,
                "password", State.md5("123456"), "userName", "粉丝" + phone.substring(7)));
    }

    /** An enrollment of the account in the open station 三亚站 (id "2"), chosen as the current station. */
    static Map<String, Object> enroll(Map<String, Object> who, Object... fields) {
        // Fields are read as key/value pairs, as in the account call. parterId and recruitmentId
        // are set afterwards, so they override those keys if the caller passed them.
        Map<String, Object> e = State.row(fields);
        e.put("parterId", who.get("id"));
        e.put("recruitmentId", "2");
        // commit writes synchronously, so the current station is stored before any later screen
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("recruitmentId", "2").commit();
        return backend.db.table("enroll").insert(e);
    }

    /** A stored photo of the enrollment in a slot (what an earlier upload left). */
    private static void photo(Map<String, Object> e, String type) {
        // The path points at three stored bytes named p.png. The tests that use this only need the
        // slot to count as filled.
        backend.db.table("productPhoto").insert(State.row("costomId", e.get("id"), "type", type,
                "path", backend.db.store(new byte[]{1, 2, 3}, "p.png")));
    }

    /**
     * Fails at once if the screen started nothing for a result, so callers can read requestCode
     * and intent without a null check.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(r);
        return r;
    }

    /** A picture file on the device, as the gallery hands it back. */
    private static Intent picked() throws Exception {
        // Each call makes a new temp file holding a 40×30 PNG, so two picks never share a file.
        // The returned intent carries only a file Uri as its data.
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(f));
    }

    /** True once Picasso has put a picture in (it batches its results on a delay, so the clock is moved on). */
    private static boolean shown(android.widget.ImageView v) {
        // Moves the main looper 250 ms ahead before looking at the view. Callers poll this inside
        // waitFor until the drawable appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return v.getDrawable() != null;
    }

    /**
     * Matches the photo type and the enrollment id, using State.str so that a non-string id still
     * compares. When several uploads hit one slot, the last match in list order is returned, and
     * null means the slot is empty.
     */
    private static Map<String, Object> slot(Map<String, Object> e, String type) {
        List<Map<String, Object>> found = backend.db.table("productPhoto")
                .where(p -> type.equals(p.get("type")) && State.str(e.get("id")).equals(p.get("costomId")));
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    // ---- jobs ----

    @Test
    public void stationsTabListsStationsAndOpensTheNotice() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.tv_main_apply).performClick();
        ApplyStationsActivity s = start(ApplyStationsActivity.class, next(main, ApplyStationsActivity.class));
        // A second of looper time lets the station request deliver its callbacks before the test
        // waits for all three stations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> s.list_stations.size() == 3);
        // Builds the row for position 1 (三亚站) straight from the adapter, without laying out the
        // list.
        View row = s.sa_list.getView(1, null, s.list_apply_station);
        assertEquals("三亚站", ((TextView) row.findViewById(R.id.tv_apply_station_info)).getText().toString());
        assertEquals("活动时间：2026-11-01至2027-05-31", ((TextView) row.findViewById(R.id.tv_apply_station_time)).getText().toString());
        assertEquals("报名截止时间：2027-01-31", ((TextView) row.findViewById(R.id.tv_apply_station_end)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_apply_state)).getDrawable());
        String banner = s.list_stations.get(1).getProductPhoto().getPath();
        // The banner path is a full URL. Stripping the backend base URL leaves the storage key,
        // which must name a stored file.
        assertNotNull(backend.db.file(banner.substring(backend.baseUrl().length())));

        // The toasts show the three positions: 2 has not opened yet, 0 has closed, and only 1 is
        // open. Only the open station starts the notice and stores recruitmentId "2".
        s.list_apply_station.performItemClick(row, 2, 2);
        assertEquals("报名还未开始，敬请期待", ShadowToast.getTextOfLatestToast());
        s.list_apply_station.performItemClick(row, 0, 0);
        assertEquals("报名已经结束，感谢关注", ShadowToast.getTextOfLatestToast());
        s.list_apply_station.performItemClick(row, 1, 1);
        Intent notice = next(s, ApplySureActivity.class);
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(s).getString("recruitmentId", ""));

        ApplySureActivity sure = start(ApplySureActivity.class, notice);
        waitFor(() -> text(sure, R.id.tv_apply_sure_info).startsWith("三亚站空乘招募大赛"));
        sure.findViewById(R.id.bn_commit).performClick();
        next(sure, ApplyInfoListActivity.class);

        // Once an agreed enrollment exists for this station, reopening the notice toasts and turns
        // commit off instead of leading to the forms.
        enroll(me, "isagreeStatement", "1");
        ApplySureActivity again = start(ApplySureActivity.class, notice);
        toast("您已提交本站点报名信息，如需修改请前往 个人中心-我的报名 进行修改");
        assertFalse(again.findViewById(R.id.bn_commit).isClickable());
    }

    @Test
    public void stationRowReusedForAStationWithoutBannerShowsNoOldBanner() throws Exception {
        backend.db.table("productPhoto").remove("3"); // 北京站 has no banner
        ApplyStationsActivity s = start(ApplyStationsActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> s.list_stations.size() == 3);
        // One row view is bound first to position 1, then rebound to position 2, whose station has
        // no banner here. This checks that an image load still pending for the old position does
        // not land on the reused row.
        View row = s.sa_list.getView(1, null, s.list_apply_station);
        android.widget.ImageView banner = row.findViewById(R.id.iv_apply_station);
        s.sa_list.getView(2, row, s.list_apply_station); // before 三亚站's banner came
        // Real time passes so a background image load can finish before the looper is advanced.
        Thread.sleep(300);
        assertFalse(shown(banner));
        s.sa_list.getView(1, row, s.list_apply_station);
        // Rebinding to 三亚站 must show its banner, and binding back to position 2 must clear it
        // rather than keep 三亚站's picture.
        waitFor(() -> shown(banner));
        s.sa_list.getView(2, row, s.list_apply_station);
        assertNull(banner.getDrawable());
    }

    @Test
    public void basicInformationChecksTheCardFillsFromItAndSaves() {
        enroll(me);
        ApplyInfoListActivity list = start(ApplyInfoListActivity.class, null);
        // The list screen is ready once params holds the id of the enrollment that enroll created.
        waitFor(() -> list.params.get("id") != null);
        list.findViewById(R.id.info_b).performClick();
        ShadowActivity.IntentForResult r = nextForResult(list);
        // The list opens part A for result code 11001 and later uses that result to mark the part
        // done.
        assertEquals(11001, r.requestCode);
        ApplyInfoListAitemActivity a = start(ApplyInfoListAitemActivity.class, r.intent);
        // The form is loaded once its id is set. Its phone field is prefilled from the signed-in
        // account.
        waitFor(() -> !a.id.isEmpty());
        assertEquals("13800000001", text(a, R.id.ev_apply_info_phone));

        // Typing a valid card alone fills sex, birthday and native place; the other fields stay
        // empty, so the save below is refused with the tip.
        type(a, R.id.ev_apply_info_card, CARD);
        assertEquals("女", ((Spinner) a.findViewById(R.id.sp_apply_info_sex)).getSelectedItem());
        assertEquals("1990-03", text(a, R.id.ev_apply_info_birthday));
        assertEquals("北京", text(a, R.id.ev_apply_info_native));
        a.findViewById(R.id.tv_more).performClick();
        toast(a.getString(R.string.apply_info_tip));

        type(a, R.id.ev_apply_info_name, "李小芳");
        type(a, R.id.ev_apply_info_emergency, "13900001111");
        type(a, R.id.et_apply_info_tall, "168");
        type(a, R.id.ev_apply_info_weight, "50");
        // Changing the card after the other fields are filled must still block the save, not only
        // fail while typing.
        type(a, R.id.ev_apply_info_card, "110105199003071248"); // edited into a wrong check character
        ShadowToast.reset();
        a.findViewById(R.id.tv_more).performClick();
        assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());
        type(a, R.id.ev_apply_info_card, CARD);
        a.findViewById(R.id.tv_more).performClick();
        // A good save finishes the form with RESULT_OK and writes the fields to the row. The sex 女
        // is stored as "woman".
        waitFor(a::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Map<String, Object> e = backend.db.table("enroll").find(list.params.get("id"));
        assertEquals("李小芳", e.get("name"));
        assertEquals(CARD, e.get("cardid"));
        assertEquals("woman", e.get("sex"));
        assertEquals("1990-03", e.get("birthday"));
        assertEquals("13800000001", e.get("telphone"));

        // Feeding the form's result back to the list marks part A with the text 已完成 and tag "1".
        // Later tests read that tag to know the part is complete.
        shadowOf(list).receiveResult(r.intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("已完成", text(list, R.id.tv_complete_a));
        assertEquals("1", list.findViewById(R.id.tv_complete_a).getTag());
    }

    @Test
    public void educationPersonalAndWorkLoadRefuseAndSave() {
        Map<String, Object> e = enroll(me);
        ApplyInfoListBitemActivity b = start(ApplyInfoListBitemActivity.class, null);
        waitFor(() -> !b.id.isEmpty());
        b.findViewById(R.id.tv_more).performClick();
        assertEquals(b.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());
        type(b, R.id.ev_apply_info_school, "海南大学");
        type(b, R.id.ev_apply_info_subject, "旅游管理");
        type(b, R.id.ev_apply_info_time_start, "2008-09-01");
        type(b, R.id.ev_apply_info_time_end, "2012-07-01");
        ((Spinner) b.findViewById(R.id.sp_apply_info_en_level)).setSelection(3);
        type(b, R.id.ev_apply_info_en_level_description, "520");
        b.findViewById(R.id.tv_more).performClick();
        waitFor(b::isFinishing);
        // Education is stored as a nested map under eeducation, not as flat fields.
        assertEquals("海南大学", ((Map<?, ?>) e.get("eeducation")).get("schoolName"));
        // A fresh screen has to reload each saved value, including the spinner position 3 and its
        // description.
        ApplyInfoListBitemActivity b2 = start(ApplyInfoListBitemActivity.class, null);
        waitFor(() -> "旅游管理".equals(text(b2, R.id.ev_apply_info_subject)));
        assertEquals(3, ((Spinner) b2.findViewById(R.id.sp_apply_info_en_level)).getSelectedItemPosition());
        assertEquals("520", text(b2, R.id.ev_apply_info_en_level_description));

        ApplyInfoListCitemActivity c = start(ApplyInfoListCitemActivity.class, null);
        waitFor(() -> !c.id.isEmpty());
        type(c, R.id.ev_apply_info_nation, "黎族");
        type(c, R.id.ev_apply_info_time_arrive, "2027-03-01");
        c.findViewById(R.id.tv_more).performClick();
        waitFor(c::isFinishing);
        ApplyInfoListCitemActivity c2 = start(ApplyInfoListCitemActivity.class, null);
        waitFor(() -> "黎族".equals(text(c2, R.id.ev_apply_info_nation)));
        assertEquals("2027-03-01", text(c2, R.id.ev_apply_info_time_arrive));

        ApplyInfoListDitemActivity d = start(ApplyInfoListDitemActivity.class, null);
        waitFor(() -> !d.id.isEmpty());
        // Part D names its first missing field, the company, in the toast instead of showing the
        // general tip.
        d.findViewById(R.id.tv_more).performClick();
        assertEquals("请填写公司名称", ShadowToast.getTextOfLatestToast());
        type(d, R.id.ev_apply_info_company, "三亚凤凰国际机场");
        type(d, R.id.ev_apply_info_position, "地勤");
        d.findViewById(R.id.tv_more).performClick();
        waitFor(d::isFinishing);
        ApplyInfoListDitemActivity d2 = start(ApplyInfoListDitemActivity.class, null);
        waitFor(() -> "地勤".equals(text(d2, R.id.ev_apply_info_position)));
        assertEquals("三亚凤凰国际机场", text(d2, R.id.ev_apply_info_company));
    }

    @Test
    public void cardPhotoIsUploadedAndNextNeedsItAndBothParts() throws Exception {
        Map<String, Object> e = enroll(me);
        ApplyInfoListActivity list = start(ApplyInfoListActivity.class, null);
        waitFor(() -> list.params.get("id") != null);
        // Commit is refused while parts A and B and the card photo are all missing.
        list.findViewById(R.id.bn_commit).performClick();
        assertEquals(list.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());

        list.findViewById(R.id.riv_add_pic).performClick();
        ShadowActivity.IntentForResult pick = nextForResult(list);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file goes straight to upload with no crop. The screen keeps the new
        // card_image2 row id in p_id.
        shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        waitFor(() -> !list.p_id.isEmpty());
        assertEquals(list.p_id, slot(e, "card_image2").get("id"));
        byte[] f = backend.db.file(State.str(slot(e, "card_image2").get("path")));
        waitFor(() -> shown(list.riv_add_pic));
        // The photo alone is not enough, because parts A and B are still incomplete.
        list.findViewById(R.id.bn_commit).performClick();
        assertEquals(list.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());

        // Writing name and education straight into the row is enough for a fresh list screen to
        // tag parts A and B "1". It also restores the stored photo into p_id.
        e.put("name", "李小芳");
        e.put("eeducation", State.row("schoolName", "海南大学"));
        ApplyInfoListActivity again = start(ApplyInfoListActivity.class, null);
        waitFor(() -> "1".equals(again.tv_complete_b.getTag()) && !again.p_id.isEmpty());
        assertEquals("1", again.tv_complete_a.getTag());
        again.findViewById(R.id.bn_commit).performClick();
        // With both parts done and the photo present, commit opens the agreement. It passes the
        // enrollment id, the partner id, and isAgree "0" for a first agreement.
        Intent it = next(again, ApplyInfoFpartActivity.class);
        assertEquals(e.get("id"), it.getStringExtra("id"));
        assertEquals(me.get("id"), it.getStringExtra("partnerId"));
        assertEquals("0", it.getStringExtra("isAgree"));
    }

    @Test
    public void agreementRecordsTheApplicantAndOffersTheProfile() {
        Map<String, Object> e = enroll(me, "name", "李小芳");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"))
                .putExtra("isAgree", "0");
        ApplyInfoFpartActivity f = start(ApplyInfoFpartActivity.class, in);
        waitFor(() -> text(f, R.id.tv_apply_sure_info_a).startsWith("三亚站火热报名中"));
        // Commit stays unclickable until the agreement box is ticked.
        assertFalse(f.findViewById(R.id.bn_commit).isClickable());
        ((android.widget.CheckBox) f.findViewById(R.id.cb_apply_sure)).setChecked(true);
        f.findViewById(R.id.bn_commit).performClick();
        // The dialog opens only after the backend has confirmed the agreement.
        waitFor(() -> f.dialog.isShowing());
        // Agreeing marks the enrollment and raises the account's wide to "2". It also copies that
        // value to the user_wide preference, which other screens can read without a request.
        assertEquals("1", e.get("isagreeStatement"));
        assertEquals("2", me.get("wide"));
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(f).getString("user_wide", ""));

        // "Now" continues to the public profile with type "now"; "later" goes back to the stations
        // list.
        f.tv_now.performClick();
        Intent now = next(f, ApplyInfoApartActivity.class);
        assertEquals(e.get("id"), now.getStringExtra("id"));
        assertEquals("now", now.getStringExtra("type"));
        f.tv_later.performClick();
        next(f, ApplyStationsActivity.class);
    }

    @Test
    public void publicProfileChecksPhotosAndTextAndOpensThePage() throws Exception {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"))
                .putExtra("type", "now");
        ApplyInfoApartActivity a = start(ApplyInfoApartActivity.class, in);
        waitFor(() -> a.params.get("id") != null);
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals(a.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());

        // Slot a runs a pick and then a crop through the Crop library, using the library's request
        // codes, unlike the plain pick of other slots.
        a.findViewById(R.id.riv_add_pic_a).performClick(); // pick, then crop
        ShadowActivity.IntentForResult pick = nextForResult(a);
        assertEquals(Crop.REQUEST_PICK, pick.requestCode);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked());
        ShadowActivity.IntentForResult crop = nextForResult(a);
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A fresh picture is moved to the Uri the screen gave the crop step for its output, so a
        // cropped file exists when the crop result arrives.
        assertTrue(new File(picked().getData().getPath()).renameTo(new File(out.getPath())));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        toast("图片上传成功");
        // Slot c is uploaded without a crop. p_ids index 2 belongs to slot c, and its placeholder
        // icon hides once the slot is filled.
        a.findViewById(R.id.riv_add_pic_c).performClick();
        shadowOf(a).receiveResult(nextForResult(a).intent, Activity.RESULT_OK, picked());
        waitFor(() -> !a.p_ids[2].isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.iv_add_pic_c).getVisibility());

        type(a, R.id.ev_apply_info_nickname, "小芳");
        a.findViewById(R.id.bn_commit).performClick();
        // A nickname with both photos is still refused, because the declaration and home fields
        // are empty.
        assertEquals(a.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());
        type(a, R.id.ev_apply_info_declaration, "梦想在蓝天");
        type(a, R.id.ev_apply_info_home, "海口");
        ((Spinner) a.findViewById(R.id.sp_apply_info_constellation)).setSelection(4);
        shadowOf(a).clearNextStartedActivities(); // the gallery and crop screens opened above are not the page
        // Saving writes the profile fields to the row, opens the public page for the same
        // enrollment, and gives voteCode "001" to this first entry of the station.
        a.findViewById(R.id.bn_commit).performClick();
        Intent page = next(a, ApplySuccessInfoActivity.class);
        assertEquals(e.get("id"), page.getStringExtra("id"));
        assertEquals("小芳", e.get("nickname"));
        assertEquals("狮子座", e.get("horoscope"));
        assertEquals("海口", e.get("cityid"));
        assertEquals("梦想在蓝天", e.get("introduce"));
        assertEquals("001", e.get("voteCode"));
        assertNotNull(slot(e, "show_image1"));

        // a photo added after saving still goes to this enrollment
        a.findViewById(R.id.riv_add_pic_d).performClick();
        shadowOf(a).receiveResult(nextForResult(a).intent, Activity.RESULT_OK, picked());
        waitFor(() -> !a.p_ids[3].isEmpty());
        // After the save, slot d (p_ids index 3) is stored as life_image4 on the same enrollment.
        assertEquals(a.p_ids[3], slot(e, "life_image4").get("id"));
    }

    @Test
    public void photoPickedWhileTheProfileReloadsGoesToTheEnrollment() throws Exception {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"));
        // A controller is built so the test can drive the lifecycle by hand.
        ActivityController<ApplyInfoApartActivity> c = Robolectric.buildActivity(ApplyInfoApartActivity.class, in).setup();
        ApplyInfoApartActivity a = c.get();
        waitFor(() -> a.params.get("id") != null);
        a.findViewById(R.id.riv_add_pic_c).performClick();
        Intent pick = nextForResult(a).intent;
        c.pause().stop().restart(); // back from the gallery, the screen reloads before it gets the photo
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, picked());
        waitFor(() -> !a.p_ids[2].isEmpty());
        // The photo for slot c is stored as head_image3 even though the result arrived after the
        // reload.
        assertEquals(a.p_ids[2], slot(e, "head_image3").get("id"));
    }

    @Test
    public void photoPickedOnAScreenStartedOfflineIsNotSent() throws Exception {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1");
        // offline() returns the action that brings the connection back. Both screens start while
        // offline, so neither of them loads the enrollment.
        Runnable online = offline();
        ApplyInfoListActivity list = start(ApplyInfoListActivity.class, null);
        ApplyInfoApartActivity a = start(ApplyInfoApartActivity.class, new Intent().putExtra("id", (String) e.get("id")));
        online.run();
        list.findViewById(R.id.riv_add_pic).performClick();
        // Picks made after reconnecting reach screens that never loaded an enrollment, and nothing
        // may be stored for them.
        shadowOf(list).receiveResult(nextForResult(list).intent, Activity.RESULT_OK, picked());
        a.findViewById(R.id.riv_add_pic_c).performClick();
        shadowOf(a).receiveResult(nextForResult(a).intent, Activity.RESULT_OK, picked());
        // Real time and then a drained main looper give any upload a chance to land before the
        // test checks that neither slot was written.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(slot(e, "card_image2"));
        assertNull(slot(e, "head_image3"));
    }

    @Test
    public void publicPageShowsTheEntryAndLetsTheOwnerEditAndShare() {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1", "sex", "woman", "nickname", "小芳",
                "horoscope", "狮子座", "cityid", "海口", "introduce", "梦想在蓝天", "voteCode", "007",
                "tiketNum", "12", "zanNum", "5", "rank", "3");
        // One show photo and two life photos. The viewer below pages only through the life photos.
        photo(e, "show_image1");
        photo(e, "life_image4");
        photo(e, "life_image5");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"))
                .putExtra("type", "now");
        ApplySuccessInfoActivity p = start(ApplySuccessInfoActivity.class, in);
        // The vote code is shown as "No." followed by its value, so "007" becomes "No.007".
        waitFor(() -> "No.007".equals(text(p, R.id.tv_apply_no)));
        assertEquals("小芳", text(p, R.id.tv_apply_personal));
        assertEquals("12", text(p, R.id.tv_apply_ticket));
        assertEquals("3", text(p, R.id.tv_apply_order));
        assertEquals("5", text(p, R.id.tv_apply_support));
        assertTrue(text(p, R.id.tv_success_info).contains("三亚站"));
        assertEquals("梦想在蓝天", text(p, R.id.tv_apply_info_declaration));

        // Tapping the second personal picture opens a viewer dialog at index 1 of the two life
        // photos.
        p.findViewById(R.id.iv_apply_personal_b).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_more).getVisibility());
        p.findViewById(R.id.tv_more).performClick();
        // The owner's edit button opens the edit menu with isFirst "2" and the enrollment id.
        Intent menu = next(p, ApplyInfoModyActivity.class);
        assertEquals(e.get("id"), menu.getStringExtra("id"));
        assertEquals("2", menu.getStringExtra("isFirst"));

        p.findViewById(R.id.bn_commit).performClick();
        // The test picks the first share choice. With no messaging app connected in the test, the
        // screen reports that nothing was sent.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        assertEquals("未连接微信，内容未发送", ShadowToast.getTextOfLatestToast());

        Map<String, Object> other = account("13800000002");
        // Signed in as a different account, the same page loads but hides the edit button.
        signIn(other);
        ApplySuccessInfoActivity seen = start(ApplySuccessInfoActivity.class, in);
        waitFor(() -> "No.007".equals(text(seen, R.id.tv_apply_no)));
        assertEquals(View.GONE, seen.findViewById(R.id.tv_more).getVisibility());
    }

    @Test
    public void reviewSignInGivesTeamAndNumberOnce() {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1", "enrollCheck", "1");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"))
                .putExtra("isFirst", "2");
        ApplyInfoModyActivity menu = start(ApplyInfoModyActivity.class, in);
        // Item c of the menu opens the first-round sign-in screen, which shows the round and its
        // time and place.
        menu.findViewById(R.id.info_c).performClick();
        Intent it = next(menu, ApplyInfoSignCheckActivity.class);
        ApplyInfoSignCheckActivity check = start(ApplyInfoSignCheckActivity.class, it);
        assertEquals("您目前可参与 初审考核 现场签到", text(check, R.id.tv_tip_type));
        assertEquals("时间： 2027-02-20 09:00 三亚凤凰国际机场综合楼三层", text(check, R.id.tv_tip_time));
        // Signing in finishes the screen and passes the team and number as "1组 - 1号" to the done
        // screen. It also records firstSignCheck "1" and a sign-in time.
        check.findViewById(R.id.bn_commit).performClick();
        it = next(check, ApplyInfoSignCheckedActivity.class);
        assertTrue(check.isFinishing());
        assertEquals("1组 - 1号", it.getStringExtra("num"));
        assertEquals("1", e.get("firstSignCheck"));

        ApplyInfoSignCheckedActivity done = start(ApplyInfoSignCheckedActivity.class, it);
        assertEquals("1组 - 1号", text(done, R.id.tv_tip_num));
        String signedAt = (String) e.get("firstSigninDate");
        // Refreshing the done screen reloads the place, but the number and firstSigninDate must
        // stay the same, so a second sign-in is not counted.
        done.findViewById(R.id.bn_commit).performClick();
        waitFor(() -> text(done, R.id.tv_tip_time).contains("三亚凤凰国际机场"));
        assertEquals("1组 - 1号", text(done, R.id.tv_tip_num));
        assertEquals(signedAt, e.get("firstSigninDate"));

        // Once signed in, the menu skips the sign-in screen and opens the done screen directly.
        menu.findViewById(R.id.info_c).performClick();
        assertEquals("1组 - 1号", next(menu, ApplyInfoSignCheckedActivity.class).getStringExtra("num"));
        menu.findViewById(R.id.info_d).performClick();
        // Item d, the second round, is refused because this enrollment has no leaderCheck.
        toast("您暂未进入复审名单，请留意通知");
    }

    // ---- rules ----

    @Test
    public void formRefusesWrongCardsAndOneAnotherApplicantUsed() {
        // Another applicant already holds this valid card. The duplicate check below refuses it.
        enroll(account("13800000009"), "cardid", "460002199804121289");
        Map<String, Object> e = enroll(me);
        ApplyInfoListAitemActivity a = start(ApplyInfoListAitemActivity.class, null);
        waitFor(() -> !a.id.isEmpty());
        type(a, R.id.ev_apply_info_name, "李小芳");
        type(a, R.id.ev_apply_info_emergency, "13900001111");
        type(a, R.id.et_apply_info_tall, "168");
        type(a, R.id.ev_apply_info_weight, "50");
        for (String wrong : new String[]{"110105199003071248", "110105199013071240", "11010519900230124X",
                "110105203003071246", "990105199003071240"}) { // check character, month, day, future, province
            ShadowToast.reset();
            type(a, R.id.ev_apply_info_card, wrong);
            // Passing wrong as the message names the failing case. Each wrong card is refused
            // while typing, before any save.
            assertEquals(wrong, "身份证信息有误", ShadowToast.getTextOfLatestToast());
        }
        // No refused card fills the birthday field.
        assertEquals("", text(a, R.id.ev_apply_info_birthday));
        a.findViewById(R.id.tv_more).performClick();
        assertEquals("身份证信息有误", ShadowToast.getTextOfLatestToast());

        // The card itself is valid, since native becomes 海南, but because it is taken the save
        // shows the repeat tip and leaves cardid empty.
        type(a, R.id.ev_apply_info_card, "460002199804121289");
        assertEquals("海南", text(a, R.id.ev_apply_info_native));
        a.findViewById(R.id.tv_more).performClick();
        toast(a.getString(R.string.apply_info_repeat_tip));
        assertNull(e.get("cardid"));
    }

    @Test
    public void agreeingAgainReturnsToTheEditMenu() {
        Map<String, Object> e = enroll(me, "isagreeStatement", "1");
        Intent in = new Intent().putExtra("id", (String) e.get("id")).putExtra("partnerId", (String) me.get("id"))
                .putExtra("isAgree", "1");
        // isAgree "1" marks a repeat agreement. Commit then returns to the edit menu with the
        // success toast instead of showing the dialog.
        ApplyInfoFpartActivity f = start(ApplyInfoFpartActivity.class, in);
        ((android.widget.CheckBox) f.findViewById(R.id.cb_apply_sure)).setChecked(true);
        f.findViewById(R.id.bn_commit).performClick();
        ApplyInfoModyActivity menu = start(ApplyInfoModyActivity.class, next(f, ApplyInfoModyActivity.class));
        assertEquals(f.getString(R.string.info_mody_success), ShadowToast.getTextOfLatestToast());
        menu.findViewById(R.id.info_a).performClick();
        next(menu, ApplyInfoListActivity.class);
        menu.findViewById(R.id.info_b).performClick();
        // Menu item b opens the public profile for this enrollment, and item a opens the
        // checklist.
        assertEquals(e.get("id"), next(menu, ApplyInfoApartActivity.class).getStringExtra("id"));
    }

    @Test
    public void signInNumbersTenToATeamAndNeedsAdmission() {
        // Ten other applicants have already signed in for the first round of the same station.
        for (int i = 0; i < 10; i++) {
            enroll(account("1370000000" + i), "isagreeStatement", "1", "enrollCheck", "1", "firstSignCheck", "1");
        }
        enroll(me, "isagreeStatement", "1", "enrollCheck", "1");
        // The type extra selects the round: 0 is the first round, 1 the second.
        ApplyInfoSignCheckActivity first = start(ApplyInfoSignCheckActivity.class, new Intent().putExtra("type", 0));
        first.findViewById(R.id.bn_commit).performClick();
        // As the eleventh person signed in, the applicant gets number 11. Numbering ten to a team
        // puts number 11 in team 2.
        assertEquals("2组 - 11号", next(first, ApplyInfoSignCheckedActivity.class).getStringExtra("num"));

        ApplyInfoSignCheckActivity second = start(ApplyInfoSignCheckActivity.class, new Intent().putExtra("type", 1));
        assertEquals("您目前可参与 复审考核 现场签到", text(second, R.id.tv_tip_type));
        // The second round needs leaderCheck "1". After it is set, numbering starts again at "1组 -
        // 1号", because nobody has signed in for that round yet.
        second.findViewById(R.id.bn_commit).performClick();
        toast("您暂未进入复审名单，请留意通知");
        backend.db.table("enroll").first("parterId", me.get("id")).put("leaderCheck", "1");
        second.findViewById(R.id.bn_commit).performClick();
        assertEquals("1组 - 1号", next(second, ApplyInfoSignCheckedActivity.class).getStringExtra("num"));
    }

    @Test
    public void enrollmentIsMadeOnceOnlyWhereOpenAndKeepsEveryKeySent() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("recruitmentId", "2").commit();
        // Two list screens started while no enrollment exists must end with one shared row. A
        // second create would make the row count 2.
        ApplyInfoListActivity first = start(ApplyInfoListActivity.class, null);
        ApplyInfoListActivity second = start(ApplyInfoListActivity.class, null);
        waitFor(() -> first.params.get("id") != null && second.params.get("id") != null);
        assertEquals(first.params.get("id"), second.params.get("id"));
        assertEquals(1, backend.db.table("enroll").size());

        String[] reply = new String[1];
        // Starts from the params Utils builds for the screen and adds keys that no form in this
        // test sends.
        HashMap<String, String> params = Utils.postCommentParams(first);
        params.put("id", first.params.get("id"));
        params.put("orderpart", "乘务部");
        params.put("isColorBlindness", "0");
        params.put("eeducation.schoolName", "海南大学");
        // Indexed keys arrive sparse and out of order (2 before 0). They come back as a two-item
        // list in index order: [0] is "1" and [1] is "3".
        params.put("enrollForeignLanguage[2].foreignlanguages", "3");
        params.put("enrollForeignLanguage[0].foreignlanguages", "1");
        OkHttpClientManager.postAsyn(UrlServerConfig.SAVEREGISTER, params, callback(reply));
        waitFor(() -> reply[0] != null);
        // The reply is parsed through InfoJson, which reads only the data field.
        EnrollWithBLOBs saved = new Gson().fromJson(reply[0], InfoJson.class).data;
        assertEquals("乘务部", saved.getOrderpart());
        assertEquals("0", saved.getIsColorBlindness());
        assertEquals("海南大学", saved.getEeducation().getSchoolName());
        assertEquals("1", saved.getEnrollForeignLanguageList().get(0).getForeignlanguages());
        assertEquals("3", saved.getEnrollForeignLanguageList().get(1).getForeignlanguages());
        assertEquals("三亚站", saved.getRecruitment().getName());

        // Station "3" is outside its enrollment window, so opening the checklist only toasts.
        PreferenceManager.getDefaultSharedPreferences(first).edit().putString("recruitmentId", "3").commit();
        start(ApplyInfoListActivity.class, null);
        toast("该站点当前不在报名时间内");
        // A different account posting to the first account's enrollment id gets 报名信息不存在, and the
        // name is not written.
        signIn(account("13800000002"));
        params = Utils.postCommentParams(first);
        params.put("id", first.params.get("id"));
        params.put("name", "冒名");
        reply[0] = null;
        OkHttpClientManager.postAsyn(UrlServerConfig.SAVEREGISTER, params, callback(reply));
        waitFor(() -> reply[0] != null);
        assertTrue(reply[0].contains("报名信息不存在"));
        assertNull(backend.db.table("enroll").find(first.params.get("id")).get("name"));
    }

    /**
     * Gson target for a save reply. Only its data field is mapped to an enrollment.
     */
    private static class InfoJson {
        EnrollWithBLOBs data;
    }

    /**
     * Both paths fill reply[0], so a failed request also ends the wait. The error text then shows
     * up as a failed assertion instead of a timeout.
     */
    private static OkHttpClientManager.ResultCallback<String> callback(String[] reply) {
        return new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(com.squareup.okhttp.Request request, Exception e) {
                reply[0] = String.valueOf(e);
            }

            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }
        };
    }
}
