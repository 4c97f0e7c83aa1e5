/*
 * Robolectric tests that drive the step-by-step application screens against the test backend. Each
 * job test starts one step, fills its fields, presses commit, and checks both the next activity
 * started and the row saved in the "enroll" table. It then reopens the same step to confirm that
 * the saved values load back into the fields. The @Before hook signs in a fresh account and stores
 * recruitmentId "2" in default preferences. The rule tests cover steps started offline and walking
 * again through a form that is already complete.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabera.liekong.views.wheelview.NomalDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.State;

import static com.drabera.liekong.ApplyTest.account;
import static com.drabera.liekong.ApplyTest.enroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The step-by-step application form: Bpart → Cpart → Dpart → Epart → the agreement (Fpart). */
public class ApplyFormTest extends BackendTest {

    /**
     * A card number with a valid check character; the tests compare saved records against it.
     */
    private static final String CARD = "110105199003071247";
    private Map<String, Object> me;

    @Before
    public void applicant() {
        // record() finds this account's enroll row through me's "id".
        me = account("13800000001");
        signIn(me);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("recruitmentId", "2").commit(); // 三亚站, open
    }

    // ---- helpers ----

    private static Spinner spinner(Activity a, int id) {
        return (Spinner) a.findViewById(id);
    }

    /** Taps the date icon, turns the picker to the date (none: as it opened) and confirms. */
    private static void pick(Activity a, int icon, int... ymd) {
        // The icon must open a dialog; the assertion fails the test if none is showing.
        a.findViewById(icon).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // Only a full year-month-day triple is applied; otherwise the picker keeps the date it
        // opened on. The confirm tap that follows finds the button as child 1 of the content root,
        // the order in which NomalDialog adds the wheels row and the button.
        if (ymd.length == 3) {
            ((NomalDialog) picker).setDate(ymd[0], ymd[1], ymd[2]);
        }
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
    }

    private Map<String, Object> record() {
        // The first enroll row whose parterId column holds this account's id.
        return backend.db.table("enroll").first("parterId", me.get("id"));
    }

    // ---- jobs ----

    @Test
    public void basicDataChecksTheCardSavesAndOpensBodyAndHealth() {
        // Another account already holds this card, so entering it later must be refused as a
        // repeat.
        enroll(account("13800000009"), "cardid", "460002199804121289");
        ApplyInfoBpartActivity b = start(ApplyInfoBpartActivity.class, null);
        waitFor(() -> !b.id.isEmpty()); // the first load makes the enrollment
        // The activity's id must be the id of the enroll row just made for this account.
        assertEquals(b.id, record().get("id"));

        type(b, R.id.ev_apply_info_idcard, "110105199003071248"); // wrong check character
        b.findViewById(R.id.bn_commit).performClick();
        assertEquals(b.getString(R.string.apply_info_id_tip), ShadowToast.getTextOfLatestToast());
        type(b, R.id.ev_apply_info_idcard, "460002199804121289"); // another applicant's
        b.findViewById(R.id.bn_commit).performClick();
        toast(b.getString(R.string.apply_info_repeat_tip));
        type(b, R.id.ev_apply_info_idcard, CARD);
        b.findViewById(R.id.bn_commit).performClick();
        // With a valid card but the other required fields empty, the generic apply_info_tip is
        // shown instead.
        toast(b.getString(R.string.apply_info_tip));

        type(b, R.id.ev_apply_info_name, "李小芳");
        pick(b, R.id.iv_apply_info_birthday, 1990, 3, 7);
        // Birthday keeps only year and month, zero-padded: the picked 1990, 3, 7 becomes "1990-03"
        // and the day is dropped.
        assertEquals("1990-03", text(b, R.id.ev_apply_info_birthday));
        type(b, R.id.ev_apply_info_nation, "汉族");
        type(b, R.id.ev_apply_info_hometown, "北京");
        type(b, R.id.ev_apply_info_address, "三亚");
        type(b, R.id.ev_apply_info_expectation, "海口");
        pick(b, R.id.iv_apply_info_graduation, 2012, 7, 1);
        pick(b, R.id.iv_apply_info_ready_time, 2027, 3, 1);
        type(b, R.id.ev_apply_info_cellphone, "13800000001");
        // The values saved below are codes, not positions: marriage position 1 is stored as "2",
        // status 2 as "3", and education 3 as "4".
        spinner(b, R.id.sp_apply_info_marriage).setSelection(1);
        spinner(b, R.id.sp_apply_info_follow).setSelection(1);
        spinner(b, R.id.sp_apply_info_status).setSelection(2);
        spinner(b, R.id.sp_apply_info_education_basic).setSelection(3);
        b.findViewById(R.id.bn_commit).performClick();
        next(b, ApplyInfoCpartActivity.class);
        Map<String, Object> e = record();
        assertEquals("李小芳", e.get("name"));
        assertEquals(CARD, e.get("cardid"));
        assertEquals("woman", e.get("sex"));
        assertEquals("1990-03", e.get("birthday"));
        assertEquals("2", e.get("ismary"));
        assertEquals("0", e.get("orderpart"));
        assertEquals("3", e.get("politics"));
        assertEquals("4", e.get("education"));
        // Full picked dates keep their day and are zero-padded, unlike birthday.
        assertEquals("2012-07-01", e.get("graduationDate"));
        assertEquals("2027-03-01", e.get("reportingDate"));
        // An empty field leaves its column null in the record.
        assertNull(e.get("fixedLine"));

        // Reopening the step must load the saved record back into the form, dates and spinner
        // positions included.
        ApplyInfoBpartActivity back = start(ApplyInfoBpartActivity.class, null);
        waitFor(() -> "李小芳".equals(text(back, R.id.ev_apply_info_name)));
        assertEquals(CARD, text(back, R.id.ev_apply_info_idcard));
        assertEquals("1990-03", text(back, R.id.ev_apply_info_birthday));
        assertEquals("海口", text(back, R.id.ev_apply_info_expectation));
        assertEquals("2027-03-01", text(back, R.id.ev_apply_info_ready_time));
        assertEquals(1, spinner(back, R.id.sp_apply_info_marriage).getSelectedItemPosition());
        assertEquals(1, spinner(back, R.id.sp_apply_info_follow).getSelectedItemPosition());
        assertEquals(2, spinner(back, R.id.sp_apply_info_status).getSelectedItemPosition());
        assertEquals(3, spinner(back, R.id.sp_apply_info_education_basic).getSelectedItemPosition());
    }

    @Test
    public void bodyAndHealthNeedsBothEyesSavesAndOpensEducation() {
        enroll(me, "name", "李小芳");
        ApplyInfoCpartActivity c = start(ApplyInfoCpartActivity.class, null);
        // Waits for the loaded record's id; the offline test shows that a commit made before this
        // saves nothing.
        waitFor(() -> c.params.get("id") != null);
        type(c, R.id.et_apply_info_tall, "168");
        type(c, R.id.ev_apply_info_weight, "50");
        spinner(c, R.id.sp_apply_info_vision_left).setSelection(7);
        c.findViewById(R.id.bn_commit).performClick(); // the right eye is still "请选择"
        // Both eyes are required: a single missing vision choice blocks the commit with the
        // generic tip.
        assertEquals(c.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());

        spinner(c, R.id.sp_apply_info_vision_right).setSelection(6);
        spinner(c, R.id.sp_apply_info_blindness).setSelection(1);
        spinner(c, R.id.sp_apply_info_history).setSelection(1);
        type(c, R.id.ev_apply_info_history, "阑尾炎手术");
        spinner(c, R.id.sp_apply_info_extent).setSelection(0);
        c.findViewById(R.id.bn_commit).performClick();
        next(c, ApplyInfoDpartActivity.class);
        Map<String, Object> e = record();
        assertEquals("168", e.get("height"));
        assertEquals("50", e.get("weight"));
        // Vision positions map to readings: left position 7 is saved as "5.0" and right position 6
        // as "4.9".
        assertEquals("5.0", e.get("visionleft"));
        assertEquals("4.9", e.get("visionright"));
        assertEquals("1", e.get("isColorBlindness"));
        assertEquals("1", e.get("medicalHistory"));
        assertEquals("阑尾炎手术", e.get("medicalHistoryDesc"));
        // Extent position 0 is stored as mentality "1".
        assertEquals("1", e.get("mentality"));

        ApplyInfoCpartActivity back = start(ApplyInfoCpartActivity.class, null);
        waitFor(() -> "168".equals(text(back, R.id.et_apply_info_tall)));
        assertEquals(7, spinner(back, R.id.sp_apply_info_vision_left).getSelectedItemPosition());
        assertEquals(6, spinner(back, R.id.sp_apply_info_vision_right).getSelectedItemPosition());
        assertEquals(1, spinner(back, R.id.sp_apply_info_blindness).getSelectedItemPosition());
        assertEquals("阑尾炎手术", text(back, R.id.ev_apply_info_history));
    }

    @Test
    public void educationAndWorkTakeDatesFromThePickerAndOpenLanguages() {
        enroll(me, "name", "李小芳");
        ApplyInfoDpartActivity d = start(ApplyInfoDpartActivity.class, null);
        waitFor(() -> d.params.get("id") != null);
        type(d, R.id.et_apply_info_school, "海南大学");
        type(d, R.id.et_apply_info_subject, "旅游管理");
        d.findViewById(R.id.bn_commit).performClick();
        // School and subject alone are not enough; without the dates the commit is refused.
        assertEquals(d.getString(R.string.apply_info_tip), ShadowToast.getTextOfLatestToast());

        pick(d, R.id.iv_apply_info_graduation_start, 2008, 9, 1);
        pick(d, R.id.iv_apply_info_graduation_end, 2012, 7, 1);
        pick(d, R.id.iv_apply_info_work_start, 2012, 8, 15);
        // Picked dates are written into the fields as zero-padded year-month-day, so 2008, 9, 1
        // becomes "2008-09-01".
        assertEquals("2008-09-01", text(d, R.id.et_apply_info_graduation_start));
        assertEquals("2012-08-15", text(d, R.id.et_apply_info_work_start));
        spinner(d, R.id.sp_apply_info_education).setSelection(3);
        type(d, R.id.et_apply_info_work_place, "三亚凤凰国际机场");
        type(d, R.id.et_apply_info_work_position, "地勤");
        d.findViewById(R.id.bn_commit).performClick();
        next(d, ApplyInfoEpartActivity.class);
        // Education and work are saved as nested maps inside the enroll record rather than as flat
        // columns.
        Map<?, ?> edu = (Map<?, ?>) record().get("eeducation");
        Map<?, ?> work = (Map<?, ?>) record().get("workExperience");
        assertEquals("海南大学", edu.get("schoolName"));
        assertEquals("4", edu.get("educationLevel"));
        assertEquals("2012-07-01", edu.get("endDate"));
        assertEquals("2012-08-15", work.get("startDate"));
        assertEquals("地勤", work.get("post"));
        // No end of work was picked, so none is stored.
        assertNull(work.get("endDate"));

        ApplyInfoDpartActivity back = start(ApplyInfoDpartActivity.class, null);
        waitFor(() -> "2008-09-01".equals(text(back, R.id.et_apply_info_graduation_start)));
        assertEquals(3, spinner(back, R.id.sp_apply_info_education).getSelectedItemPosition());
        assertEquals("三亚凤凰国际机场", text(back, R.id.et_apply_info_work_place));
        pick(back, R.id.iv_apply_info_graduation_end); // opens at the saved date
        assertEquals("2012-07-01", text(back, R.id.et_apply_info_graduation_end));
    }

    @Test
    public void languagesAndMoreSaveAndOpenTheAgreement() {
        Map<String, Object> e = enroll(me, "name", "李小芳");
        ApplyInfoEpartActivity ep = start(ApplyInfoEpartActivity.class, null);
        waitFor(() -> ep.params.get("id") != null);
        ((CheckBox) ep.findViewById(R.id.cb_en_level_cet_a)).setChecked(true);
        type(ep, R.id.et_en_level_cet_a, "520");
        ((CheckBox) ep.findViewById(R.id.cb_en_level_ys)).setChecked(true);
        type(ep, R.id.et_en_level_ys, "6.5");
        type(ep, R.id.et_en_level_tf, "100"); // not ticked: not sent
        type(ep, R.id.et_en_level_others, "BEC中级");
        type(ep, R.id.et_level_other, "日语");
        type(ep, R.id.et_level_other_script, "N2");
        spinner(ep, R.id.sp_apply_info_once).setSelection(1);
        type(ep, R.id.ev_apply_info_once_position, "地勤");
        pick(ep, R.id.iv_apply_info_work_start, 2013, 5, 1);
        spinner(ep, R.id.sp_info_from).setSelection(3);
        type(ep, R.id.et_info_from_script, "同学推荐");
        ep.findViewById(R.id.bn_commit).performClick();
        // The intent that opened the agreement step carries the enroll id, the account id, and
        // isAgree "0" for a first pass.
        Intent agreement = next(ep, ApplyInfoFpartActivity.class);
        assertEquals(e.get("id"), agreement.getStringExtra("id"));
        assertEquals(me.get("id"), agreement.getStringExtra("partnerId"));
        assertEquals("0", agreement.getStringExtra("isAgree"));
        List<?> langs = (List<?>) e.get("enrollForeignLanguageList");
        // Only the ticked levels plus the free-text "others" entry are saved, giving three rows:
        // code "3" with "520", "8" with "6.5", and "10" with the text. The unticked score is left
        // out.
        assertEquals(3, langs.size());
        assertEquals(State.row("foreignlanguages", "3", "scroll", "520"), langs.get(0));
        assertEquals(State.row("foreignlanguages", "8", "scroll", "6.5"), langs.get(1));
        assertEquals(State.row("foreignlanguages", "10", "scroll", "BEC中级"), langs.get(2));
        // The other language's name goes into foreignLanguages, not into the list.
        assertEquals("日语", e.get("foreignLanguages"));
        assertEquals("1", e.get("isworkathna"));
        assertEquals("2013-05-01", e.get("hnatime"));
        // Information-source position 3 is stored as "4".
        assertEquals("4", e.get("informationFrom"));
        assertEquals("同学推荐", e.get("informationFromDesc"));

        ApplyInfoEpartActivity back = start(ApplyInfoEpartActivity.class, null);
        // Reopening restores the tick boxes from the saved list: saved levels come back checked
        // and the rest stay clear.
        waitFor(() -> "520".equals(text(back, R.id.et_en_level_cet_a)));
        assertTrue(((CheckBox) back.findViewById(R.id.cb_en_level_ys)).isChecked());
        assertFalse(((CheckBox) back.findViewById(R.id.cb_en_level_tf)).isChecked());
        assertEquals("BEC中级", text(back, R.id.et_en_level_others));
        assertEquals(3, spinner(back, R.id.sp_info_from).getSelectedItemPosition());

        ApplyInfoFpartActivity f = start(ApplyInfoFpartActivity.class, agreement);
        ((CheckBox) f.findViewById(R.id.cb_apply_sure)).setChecked(true);
        // The agreement is already recorded while the dialog is showing, before either dialog
        // choice is made.
        f.findViewById(R.id.bn_commit).performClick();
        waitFor(() -> f.dialog.isShowing());
        assertEquals("1", e.get("isagreeStatement"));
        // tv_now leads to ApplyInfoApartActivity with the same enroll and account ids.
        f.tv_now.performClick();
        Intent profile = next(f, ApplyInfoApartActivity.class);
        assertEquals(e.get("id"), profile.getStringExtra("id"));
        assertEquals(me.get("id"), profile.getStringExtra("partnerId"));
    }

    // ---- rules ----

    @Test
    public void stepsStartedOfflineSaveNothingBeforeTheirRecordIsLoaded() throws Exception {
        // All three steps start while the backend is unreachable, so their first load fails;
        // running the returned Runnable brings it back only after they are up.
        Runnable online = offline();
        ApplyInfoCpartActivity c = start(ApplyInfoCpartActivity.class, null);
        ApplyInfoEpartActivity ep = start(ApplyInfoEpartActivity.class, null);
        // This step's save is triggered by tv_more rather than by bn_commit.
        ApplyInfoListBitemActivity b = start(ApplyInfoListBitemActivity.class, null);
        online.run();
        type(c, R.id.et_apply_info_tall, "168");
        type(c, R.id.ev_apply_info_weight, "50");
        spinner(c, R.id.sp_apply_info_vision_left).setSelection(7);
        spinner(c, R.id.sp_apply_info_vision_right).setSelection(6);
        c.findViewById(R.id.bn_commit).performClick();
        ep.findViewById(R.id.bn_commit).performClick();
        type(b, R.id.ev_apply_info_school, "海南大学");
        type(b, R.id.ev_apply_info_subject, "旅游管理");
        type(b, R.id.ev_apply_info_time_start, "2008-09-01");
        type(b, R.id.ev_apply_info_time_end, "2012-07-01");
        b.findViewById(R.id.tv_more).performClick();
        // Waits briefly and drains the main looper so that any late response or activity start
        // would have arrived before the assertions.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(c).getNextStartedActivity()); // no step goes on with nothing saved
        // The list item step must also stay open rather than finish.
        assertFalse(b.isFinishing());
        assertEquals("168", text(c, R.id.et_apply_info_tall)); // what was typed stays
    }

    @Test
    public void walkingTheFormAgainKeepsOwnCardReplacesLanguagesAndReturnsToTheEditMenu() {
        // A completed record: the agreement is already given, the card is set, graduation is
        // stored with a time part, and one language row is saved.
        Map<String, Object> e = enroll(me, "isagreeStatement", "1", "name", "李小芳", "cardid", CARD,
                "birthday", "1990-03", "nation", "汉族", "origin", "北京", "cityid", "三亚", "workplace", "海口",
                "graduationDate", "2012-07-01 00:00:00", "reportingDate", "2027-03-01", "telphone", "13800000001",
                "enrollForeignLanguageList", Arrays.asList(State.row("foreignlanguages", "3", "scroll", "520")));
        ApplyInfoBpartActivity b = start(ApplyInfoBpartActivity.class, null);
        // The stored "2012-07-01 00:00:00" is shown as the date alone.
        waitFor(() -> "2012-07-01".equals(text(b, R.id.ev_apply_info_graduation)));
        b.findViewById(R.id.bn_commit).performClick(); // own card: no repeat
        next(b, ApplyInfoCpartActivity.class);

        ApplyInfoEpartActivity ep = start(ApplyInfoEpartActivity.class, null);
        // The loaded language row ticks its box; the test waits for that before editing.
        waitFor(() -> ((CheckBox) ep.findViewById(R.id.cb_en_level_cet_a)).isChecked());
        ((CheckBox) ep.findViewById(R.id.cb_en_level_cet_a)).setChecked(false);
        ((CheckBox) ep.findViewById(R.id.cb_en_level_tem_a)).setChecked(true);
        ep.findViewById(R.id.bn_commit).performClick();
        Intent agreement = next(ep, ApplyInfoFpartActivity.class);
        // The record already holds the agreement, so isAgree is "1" this time.
        assertEquals("1", agreement.getStringExtra("isAgree"));
        // The language list is replaced, not merged: unticking cet_a and ticking tem_a leaves a
        // single row with code "1" and no score.
        assertEquals(Arrays.asList(State.row("foreignlanguages", "1")), e.get("enrollForeignLanguageList"));

        ApplyInfoFpartActivity f = start(ApplyInfoFpartActivity.class, agreement);
        ((CheckBox) f.findViewById(R.id.cb_apply_sure)).setChecked(true);
        f.findViewById(R.id.bn_commit).performClick();
        // With the agreement already on record, committing returns to ApplyInfoModyActivity with
        // the enroll id and the success toast, instead of the dialog and profile step of a first
        // pass.
        assertEquals(e.get("id"), next(f, ApplyInfoModyActivity.class).getStringExtra("id"));
        assertEquals(f.getString(R.string.info_mody_success), ShadowToast.getTextOfLatestToast());
    }
}
