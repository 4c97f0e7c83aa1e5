/*
 * Covers the sign-in flows against the test backend: the launch check, registration with an SMS
 * code, the first-profile screen, password and SMS login, password recovery, and the logout after
 * an illegal-user reply. Screens are built with Robolectric and driven by typing and clicking.
 * Results are read from the toast, the default SharedPreferences, the backend's account table and
 * the activity a screen starts next. Several steps wait on a network reply, so waitForStart polls
 * until the screen has started another.
 */
package com.drabera.liekong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends BackendTest {

    /**
     * Phone of seeded account 1. A password login with it stores user_id 1 and user_wide 3.
     */
    private static final String ATTENDANT = "13900000001";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue. The
     * one-element array keeps the intent from the call that found it, because a second call would
     * not return it again.
     */
    private static Intent waitForStart(android.app.Activity a) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launchShowsLoginAndSignedInUserGoesToMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(login.findViewById(R.id.bn_commit));
        // With no stored user_id the login screen stays and starts nothing.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        // A stored user_id alone is enough for a new login screen to open main and finish itself.
        prefs().edit().putString("user_id", "1").commit();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerWithSmsCodeOpensFirstProfile() {
        String phone = "13812345678";
        RegisterActivity a = register(phone, "abc123");
        // Registering leads to the first-profile screen. It stores the phone as user_name and
        // user_wide as 1, the value fan rows carry, and it creates the account row.
        assertEquals(CenterAddInfoActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertEquals(phone, prefs().getString("user_name", ""));
        assertEquals("1", prefs().getString("user_wide", ""));
        assertNotNull(backend.db.table("account").first("phone", phone));
    }

    @Test
    public void registerRefusesBadPasswordsAndWrongCode() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String phone = "13812345679";
        type(a, R.id.et_login_name, phone);
        // With only the phone filled in, the empty-password check is the one that answers.
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // Five characters is one below the 6 to 15 range.
        type(a, R.id.et_login_password, "12345");
        type(a, R.id.et_login_password_sure, "12345");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("密码长度为6~15位", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_login_password, "123456");
        type(a, R.id.et_login_password_sure, "123457");
        a.findViewById(R.id.bn_commit).performClick();
        // The length is valid but the confirmation differs, so login_password_error_tip is shown.
        assertEquals(a.getString(R.string.login_password_error_tip), ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tv_register_code_sent).performClick();
        waitFor(() -> backend.smsCode(phone) != null);
        // Whatever code the backend sent, the other of 000000 and 111111 is typed, so the code can
        // never match.
        type(a, R.id.et_login_code, "000000".equals(backend.smsCode(phone)) ? "111111" : "000000");
        type(a, R.id.et_login_password_sure, "123456");
        a.findViewById(R.id.bn_commit).performClick();
        toast("验证码错误或已失效");
        // A refused code must leave no account row for the phone.
        assertEquals(null, backend.db.table("account").first("phone", phone));
    }

    @Test
    public void firstProfileSavesAndSkips() {
        Map<String, Object> account = backend.db.table("account").first("phone", ATTENDANT);
        signIn(account);
        CenterAddInfoActivity a = Robolectric.buildActivity(CenterAddInfoActivity.class).setup().get();
        // The nickname field starts with this default name rather than the stored one, and saving
        // writes it to the row.
        assertEquals("空新粉0001", ((TextView) a.findViewById(R.id.et_a)).getText().toString());
        type(a, R.id.et_b, "1995-03-07");
        type(a, R.id.et_e, "海口");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertEquals("空新粉0001", account.get("userName"));
        assertEquals("1995-03-07", account.get("birthday"));
        assertEquals("海口", account.get("home"));
        // No gender was chosen, yet sex is saved as "1".
        assertEquals("1", account.get("sex"));

        // tv_more skips to main without saving, so the home typed here never replaces the saved
        // one.
        CenterAddInfoActivity skip = Robolectric.buildActivity(CenterAddInfoActivity.class).setup().get();
        type(skip, R.id.et_e, "三亚");
        skip.findViewById(R.id.tv_more).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(skip).getNextStartedActivity().getComponent().getClassName());
        assertEquals("海口", account.get("home"));
    }

    @Test
    public void passwordLoginStoresUserAndRefusesWrongOnes() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A ten-digit number starting with 2 fails the phone check; the toast is read at once,
        // without waiting on a reply.
        type(a, R.id.et_login_name_1, "2390000000");
        type(a, R.id.et_login_password_1, "123456");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_login_name_1, ATTENDANT);
        type(a, R.id.et_login_password_1, "654321");
        a.findViewById(R.id.bn_commit).performClick();
        // The wrong password is only known from the server's answer, so this toast is awaited.
        toast("密码错误");

        type(a, R.id.et_login_password_1, "123456");
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        // A password login stores user_id, user_wide 3 for the attendant, and loginType 2. The SMS
        // login below stores loginType 1 instead.
        assertEquals("1", prefs().getString("user_id", ""));
        assertEquals("3", prefs().getString("user_wide", ""));
        assertEquals("2", prefs().getString("loginType", ""));
    }

    @Test
    public void smsLoginSendsCodeCountsDownAndSignsIn() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_tab_2).performClick();
        type(a, R.id.et_login_name_2, ATTENDANT);
        a.findViewById(R.id.tv_code_sent).performClick();
        toast(a.getString(R.string.login_check_code_already));
        // Once the code is sent, the button text becomes a countdown ending in the seconds unit.
        assertTrue(((TextView) a.findViewById(R.id.tv_code_sent)).getText().toString().endsWith("秒"));

        // The code the backend issued for this phone is typed back as the password field of the
        // SMS tab.
        type(a, R.id.et_login_password_2, backend.smsCode(ATTENDANT));
        a.findViewById(R.id.bn_commit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(a).getComponent().getClassName());
        assertEquals("1", prefs().getString("loginType", ""));
        assertEquals("1", prefs().getString("user_id", ""));
    }

    @Test
    public void findBackSetsNewPasswordThatThenSignsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_name_1, ATTENDANT);
        // The phone typed on the login screen reaches FindBackActivity through the intent and
        // shows there already filled in.
        login.findViewById(R.id.tv_login_forget).performClick();
        Intent it = shadowOf(login).getNextStartedActivity();
        assertEquals(FindBackActivity.class.getName(), it.getComponent().getClassName());

        FindBackActivity a = Robolectric.buildActivity(FindBackActivity.class, it).setup().get();
        assertEquals(ATTENDANT, ((TextView) a.findViewById(R.id.et_login_name)).getText().toString());
        a.findViewById(R.id.tv_register_code_sent).performClick();
        waitFor(() -> backend.smsCode(ATTENDANT) != null);
        type(a, R.id.et_login_code, backend.smsCode(ATTENDANT));
        type(a, R.id.et_login_password, "newpass1");
        type(a, R.id.et_login_password_sure, "newpass1");
        a.findViewById(R.id.bn_commit).performClick();
        // Recovery finishes the screen once the new password is set.
        waitFor(a::isFinishing);

        // The login screen from before is still open and signs in with the new password.
        type(login, R.id.et_login_password_1, "newpass1");
        login.findViewById(R.id.bn_commit).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
    }

    @Test
    public void illegalUserReplyLogsOut() {
        Map<String, Object> account = backend.db.table("account").first("phone", ATTENDANT);
        signIn(account);
        // A wrong stored user_pw makes the save come back as an illegal user. The screen must
        // finish, open login and clear user_id, and the account keeps its old name.
        prefs().edit().putString("user_pw", "wrong").commit();
        CenterAddInfoActivity a = Robolectric.buildActivity(CenterAddInfoActivity.class).setup().get();
        a.findViewById(R.id.bn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getString("user_id", ""));
        assertNotEquals("空新粉0001", account.get("userName"));
    }
}
