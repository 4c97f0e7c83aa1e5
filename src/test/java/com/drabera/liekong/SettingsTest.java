/*
 * Drives the account and settings screens end to end against the test backend: avatar pick, crop
 * and upload, both password-change screens, profile editing for an attendant and a fan, feedback,
 * cache clearing, about and logout, along with their validation and failure toasts. Each test
 * signs in account 1 through attendant(), starts a screen, types into its fields and clicks. It
 * then checks three things: the toast shown, the backend's account row, and the default
 * SharedPreferences. A click that opens another screen is followed with next(), whose result is
 * handed to start() to open that screen. Replies arrive asynchronously, so waitFor polls before
 * any assertion on the backend or the views.
 */
package com.drabera.liekong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drabera.liekong.models.FanCenterResponseVo;
import com.drabera.liekong.models.InfoJsonBean;
import com.drabera.liekong.tools.MD5Util;
import com.drabera.liekong.tools.Utils;
import com.drabera.liekong.views.wheelview.NomalDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.State;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends BackendTest {

    /**
     * The screens keep the session here (user_id, user_pw); tests read and clear it to check
     * sign-in state.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Account row 1 is taken straight from the backend table and signed in. The same map is
     * returned, so a test can read it after a save and see what the server wrote to it, such as
     * password or headImage.
     */
    private static Map<String, Object> attendant() {
        Map<String, Object> a = backend.db.table("account").find("1");
        signIn(a);
        return a;
    }

    /** CenterSettingActivity as the centre fragments start it, with no avatar yet. */
    private static CenterSettingActivity settings() {
        return start(CenterSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CenterSettingActivity.class).putExtra("p_id", "").putExtra("p_url", ""));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shown avatar is decoded for real
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        Map<String, Object> account = attendant();
        CenterSettingActivity a = settings();
        // tr_a opens the image picker; the first activity requested for a result must be an
        // ACTION_GET_CONTENT intent.
        a.findViewById(R.id.tr_a).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picked = new File(a.getCacheDir(), "picked.png");
        // An 8x8 RGB PNG written to the cache dir is the picked image, returned to the screen as a
        // file Uri.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // After the pick the screen asks for a crop and names its output Uri in EXTRA_OUTPUT. The
        // test plays the crop tool by copying the picked bytes to that path before answering OK.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picked.toPath(), new File(out.getPath()).toPath());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        // A drawable on iv_personal means the upload came back and the image was decoded into the
        // view.
        waitFor(() -> ((ImageView) a.findViewById(R.id.iv_personal)).getDrawable() != null);

        // The crop copy left the bytes unchanged, so the file the server stored under headImage
        // must equal the picked PNG byte for byte.
        String path = (String) account.get("headImage");
        assertArrayEquals(Files.readAllBytes(picked.toPath()), backend.db.file(path));
        // The fan-centre call is made directly with OkHttp, posting the same parameters the app
        // builds in Utils.postCommentParams, to check that the server now reports the stored
        // image's URL as headpic.
        FormEncodingBuilder form = new FormEncodingBuilder();
        Utils.postCommentParams(a).forEach(form::add);
        String center = new OkHttpClient().newCall(new Request.Builder()
                .url(backend.baseUrl() + "kongjie/json/fan/toFanCenter.json").post(form.build()).build())
                .execute().body().string();
        InfoJsonBean<FanCenterResponseVo> info = new Gson().fromJson(center,
                new TypeToken<InfoJsonBean<FanCenterResponseVo>>() { }.getType());
        assertEquals(backend.url(path), info.getData().getHeadpic().getPath());
    }

    @Test
    public void centerPasswordChangeRefusesWrongOldAndMismatchThenSignsInWithNew() {
        attendant();
        CenterModyPsActivity a = start(CenterModyPsActivity.class, null);
        // 654321 is a wrong old password, since 123456 is the one accepted below, so the first
        // commit must be refused.
        type(a, R.id.et_login_password, "654321");
        type(a, R.id.et_login_password_new, "abc1234");
        type(a, R.id.et_login_password_sure, "abc1234");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
        // With the right old password but a confirmation that differs in its last character, the
        // mismatch toast must come next.
        type(a, R.id.et_login_password, "123456");
        type(a, R.id.et_login_password_sure, "abc1235");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("请重新确认密码", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_login_password_sure, "abc1234");
        a.findViewById(R.id.bn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The screen stores the MD5 hex of the new password in user_pw, not the plain text.
        assertEquals(MD5Util.md5Hex("abc1234"), prefs().getString("user_pw", ""));

        // Clearing the prefs removes user_id, so the new login screen stays instead of forwarding
        // to main, and the new password has to work through the normal login.
        prefs().edit().clear().commit();
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.et_login_name_1, "13900000001");
        type(login, R.id.et_login_password_1, "abc1234");
        login.findViewById(R.id.bn_commit).performClick();
        // Login is complete once user_id reads 1; only then is the start of MainActivity checked.
        waitFor(() -> "1".equals(prefs().getString("user_id", "")));
        next(login, MainActivity.class);
    }

    @Test
    public void mySettingPasswordChangeChecksOldAsMd5AndKeepsTheUserSignedIn() {
        Map<String, Object> account = attendant();
        MySettingActivity s = start(MySettingActivity.class, null);
        s.findViewById(R.id.rl_password).performClick();
        // The row click starts ModifyPasswordActivity; that started intent is replayed to build
        // the screen under test.
        ModifyPasswordActivity a = start(ModifyPasswordActivity.class, next(s, ModifyPasswordActivity.class));
        // Same order as the other password screen: wrong old password first, then a mismatched
        // confirmation, each with its own toast.
        type(a, R.id.et_old_psw, "654321");
        type(a, R.id.et_new_psw, "abc1234");
        type(a, R.id.et_new_psw_again, "abc1234");
        a.findViewById(R.id.btn_modify_psw).performClick();
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_old_psw, "123456");
        type(a, R.id.et_new_psw_again, "abc1235");
        a.findViewById(R.id.btn_modify_psw).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_new_psw_again, "abc1234");
        a.findViewById(R.id.btn_modify_psw).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Both the server row and the local user_pw now hold the same MD5 hex, which is what lets
        // later requests keep authenticating.
        assertEquals(MD5Util.md5Hex("abc1234"), account.get("password"));
        assertEquals(MD5Util.md5Hex("abc1234"), prefs().getString("user_pw", ""));
        // later calls still authenticate
        CenterModyInfoActivity info = start(CenterModyInfoActivity.class, null);
        // Seeing the stored nickname load proves the request sent with the updated user_pw was
        // accepted.
        waitFor(() -> "林小雨".equals(text(info, R.id.et_a)));
    }

    /** Opens CenterModyInfoActivity, checks the loaded values, saves new ones and checks they load again. */
    private void editProfile(Map<String, Object> account, String homeKey, String introKey) {
        // homeKey and introKey name the columns shown in et_e and et_f. The attendant row and the
        // fan row keep these under different keys, so one flow checks both.
        signIn(account);
        CenterModyInfoActivity a = start(CenterModyInfoActivity.class, null);
        waitFor(() -> account.get("userName").equals(text(a, R.id.et_a)));
        assertEquals(account.get("birthday"), text(a, R.id.et_b));
        assertEquals(account.get(homeKey), text(a, R.id.et_e));
        assertEquals(account.get(introKey), text(a, R.id.et_f));
        // The spinner's position indexes sex_key_inner, and the value found there must equal the
        // sex stored on the account.
        assertEquals(account.get("sex"), a.getResources().getStringArray(R.array.sex_key_inner)
                [((Spinner) a.findViewById(R.id.sp_c)).getSelectedItemPosition()]);

        type(a, R.id.et_a, "新名字");
        type(a, R.id.et_b, "1996-05-03");
        ((Spinner) a.findViewById(R.id.sp_c)).setSelection(0);
        ((Spinner) a.findViewById(R.id.sp_d)).setSelection(2);
        type(a, R.id.et_e, "成都");
        type(a, R.id.et_f, "你好");
        // Expected after saving: spinner sp_c position 0 is stored as sex "1", and sp_d position 2
        // must come back on the reload below.
        a.findViewById(R.id.bn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新名字", account.get("userName"));
        assertEquals("1", account.get("sex"));
        assertEquals("双子座", account.get("horoscope"));
        assertEquals("成都", account.get(homeKey));
        assertEquals("你好", account.get(introKey));

        // A fresh screen must load the saved values from the server, not from the old instance.
        CenterModyInfoActivity again = start(CenterModyInfoActivity.class, null);
        waitFor(() -> "新名字".equals(text(again, R.id.et_a)));
        assertEquals("1996-05-03", text(again, R.id.et_b));
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_d)).getSelectedItemPosition());
        assertEquals("成都", text(again, R.id.et_e));
    }

    @Test
    public void profileEditLoadsSavesAndReloadsForAttendantAndFan() {
        editProfile(backend.db.table("account").find("1"), "hometown", "signature");
        // The fan is a new row with wide 1 whose home and introduction already hold values, so the
        // load checks have something to compare.
        Map<String, Object> fan = backend.db.table("account").insert(State.row("wide", "1", "phone", "13811112222",
                "password", MD5Util.md5Hex("123456"), "userName", "空新粉2222", "sex", "2",
                "birthday", "1990-01-01", "horoscope", "白羊座", "home", "海口", "introduction", "嗨"));
        editProfile(fan, "home", "introduction");
    }

    @Test
    public void attendantInformationFromMySettingLoadsAndSaves() {
        Map<String, Object> account = attendant();
        MySettingActivity s = start(MySettingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MySettingActivity.class).putExtra("id", "1"));
        s.findViewById(R.id.rl_information).performClick();
        // The information row starts AttendantDetailActivity, built here from that intent.
        AttendantDetailActivity a = start(AttendantDetailActivity.class, next(s, AttendantDetailActivity.class));
        waitFor(() -> "林小雨".equals(text(a, R.id.tv_user_nickname)));
        assertEquals("女", text(a, R.id.tv_user_gender));
        assertEquals("1998-04-12", text(a, R.id.tv_user_birthday));
        assertEquals("瑜伽、旅行", text(a, R.id.tv_user_favorite));

        // The favourites view is typed into like an edit field and must be saved as hobbies.
        type(a, R.id.tv_user_favorite, "跑步");
        a.findViewById(R.id.rl_gender).performClick();
        // Item 1 of the gender dialog is saved as sex "1" and shows as 男 when reloaded below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        a.findViewById(R.id.rl_birthday).performClick();
        // The birthday picker is a NomalDialog. The date is set on it and the second child of its
        // content view is clicked to confirm; the month passed to setDate shows unchanged in the
        // text.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((NomalDialog) picker).setDate(1996, 5, 3);
        ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals("1996-05-03", text(a, R.id.tv_user_birthday));
        // The title bar's right item saves. Its toast is awaited before the account row is read.
        a.findViewById(R.id.tv_title_right_content).performClick();
        toast("保存成功");
        assertEquals("1", account.get("sex"));
        assertEquals("1996-05-03", account.get("birthday"));
        assertEquals("跑步", account.get("hobbies"));

        // Reopening from the same settings screen must load the saved gender.
        s.findViewById(R.id.rl_information).performClick();
        AttendantDetailActivity again = start(AttendantDetailActivity.class, next(s, AttendantDetailActivity.class));
        waitFor(() -> "男".equals(text(again, R.id.tv_user_gender)));
    }

    @Test
    public void feedbackIsStoredAndEmptyTextRefused() {
        attendant();
        CenterSettingActivity s = settings();
        s.findViewById(R.id.tr_d).performClick();
        AdviceReturnActivity a = start(AdviceReturnActivity.class, next(s, AdviceReturnActivity.class));
        // An empty feedback is refused by the toast and must not create a suggest row.
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("请提交反馈内容", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_advice_return, "希望增加夜间模式");
        a.findViewById(R.id.bn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("感谢你的反馈,我们会及时处理", ShadowToast.getTextOfLatestToast());
        // The suggest table starts empty, so the new row has id 1. It carries the signed-in
        // account as partnerId, and it stays the only row.
        Map<String, Object> row = backend.db.table("suggest").find("1");
        assertEquals("希望增加夜间模式", row.get("suggestContent"));
        assertEquals("1", row.get("partnerId"));
        assertEquals(1, backend.db.table("suggest").size());
    }

    @Test
    public void clearCacheDeletesTheTemporaryImages() throws Exception {
        attendant();
        // tr_e must delete files under Utils.getTempPath(), such as this one, and toast success.
        File tmp = new File(Utils.getTempPath(), "1hna_temp.jpg");
        Files.write(tmp.toPath(), new byte[]{1, 2, 3});
        settings().findViewById(R.id.tr_e).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(tmp.exists());
    }

    @Test
    public void aboutUsOpensFromBothSettingsScreens() {
        attendant();
        CenterSettingActivity s = settings();
        s.findViewById(R.id.tr_f).performClick();
        CenterAboutUsActivity a = start(CenterAboutUsActivity.class, next(s, CenterAboutUsActivity.class));
        // The about text is two lines: a name, a newline, then the version.
        assertEquals("空姐粉\n版本 1.0", text(a, R.id.tv_about));

        // The other settings screen's about row must open the same activity.
        MySettingActivity m = start(MySettingActivity.class, null);
        m.findViewById(R.id.rl_about_us).performClick();
        next(m, CenterAboutUsActivity.class);
    }

    @Test
    public void logoutFromBothSettingsScreensEndsAtLogin() {
        attendant();
        CenterSettingActivity s = settings();
        // On this screen bn_commit logs out. It starts login, finishes the settings screen and
        // clears user_id.
        s.findViewById(R.id.bn_commit).performClick();
        next(s, LoginActivity.class);
        assertTrue(s.isFinishing());
        assertEquals("", prefs().getString("user_id", ""));
        // With user_id cleared, a newly started LoginActivity must start nothing, unlike a
        // signed-in launch.
        assertNull(shadowOf(start(LoginActivity.class, null)).getNextStartedActivity());

        // Signing in again gives the second screen's logout a session to end; that logout must
        // clear user_pw.
        attendant();
        MySettingActivity m = start(MySettingActivity.class, null);
        m.findViewById(R.id.btn_exit).performClick();
        next(m, LoginActivity.class);
        assertEquals("", prefs().getString("user_pw", ""));
    }

    @Test
    public void centerPasswordLengthIsSixToFifteen() {
        attendant();
        CenterModyPsActivity a = start(CenterModyPsActivity.class, null);
        type(a, R.id.et_login_password, "123456");
        // Lengths 5 and 16 sit just outside 6 to 15, so both must give the length toast. Length
        // 15, the upper edge, must save.
        for (String pw : new String[]{"12345", "1234567890123456"}) {
            type(a, R.id.et_login_password_new, pw);
            type(a, R.id.et_login_password_sure, pw);
            a.findViewById(R.id.bn_commit).performClick();
            assertEquals("密码长度为6~15位", ShadowToast.getTextOfLatestToast());
        }
        type(a, R.id.et_login_password_new, "123456789012345");
        type(a, R.id.et_login_password_sure, "123456789012345");
        a.findViewById(R.id.bn_commit).performClick();
        waitFor(a::isFinishing);
        // The server row ends with the MD5 of the 15-character password.
        assertEquals(MD5Util.md5Hex("123456789012345"), backend.db.table("account").find("1").get("password"));
    }

    @Test
    public void birthdayPickerOpensOverATypedDateItCannotRead() {
        attendant();
        // Both profile screens have the same et_b field and iv_picker button, so one loop checks
        // them.
        for (Activity a : new Activity[]{start(CenterModyInfoActivity.class, null), start(CenterAddInfoActivity.class, null)}) {
            // Neither a slashed date nor a date with no day can be read as a full date, yet the
            // picker must still open over it.
            for (String typed : new String[]{"1990/01/02", "1990-01"}) {
                type(a, R.id.et_b, typed);
                a.findViewById(R.id.iv_picker).performClick();
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    @Test
    public void formsSayWhenTheSendFails() {
        attendant();
        // From here every request fails, and each form must answer with the empty_tips_net text as
        // its toast.
        failRequests();
        String net = RuntimeEnvironment.getApplication().getString(R.string.empty_tips_net);
        AdviceReturnActivity advice = start(AdviceReturnActivity.class, null);
        type(advice, R.id.et_advice_return, "希望增加夜间模式");
        advice.findViewById(R.id.bn_commit).performClick();
        toast(net);
        // The two profile screens are submitted straight after start.
        start(CenterModyInfoActivity.class, null).findViewById(R.id.bn_commit).performClick();
        toast(net);
        start(CenterAddInfoActivity.class, null).findViewById(R.id.bn_commit).performClick();
        toast(net);
    }

    @Test
    public void profileSaveShowsRefusalAndIllegalUserLogsOut() {
        Map<String, Object> account = attendant();
        CenterModyInfoActivity a = start(CenterModyInfoActivity.class, null);
        waitFor(() -> "林小雨".equals(text(a, R.id.et_a)));
        // A single space counts as an empty nickname: the save is refused, the screen stays open
        // and the server keeps the old name.
        type(a, R.id.et_a, " ");
        a.findViewById(R.id.bn_commit).performClick();
        toast("昵称不能为空");
        assertFalse(a.isFinishing());
        assertEquals("林小雨", account.get("userName"));

        // A wrong user_pw makes the server refuse the load as an illegal user. The screen must
        // finish, open login and clear user_id.
        prefs().edit().putString("user_pw", "wrong").commit();
        CenterModyInfoActivity b = start(CenterModyInfoActivity.class, null);
        waitFor(b::isFinishing);
        next(b, LoginActivity.class);
        assertEquals("", prefs().getString("user_id", ""));
    }
}
