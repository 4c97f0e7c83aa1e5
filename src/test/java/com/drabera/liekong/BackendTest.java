package com.drabera.liekong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabera.liekong.tools.OkHttpClientManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's classes under Robolectric against the backend replacement on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() {
        backend = Backend.start();
    }

    @Before
    public void freshState() {
        backend.reset();
    }

    private static final Interceptor OFFLINE = chain -> {
        throw new IOException("offline");
    };

    /** From now until the test ends, each request the app sends fails in transport, as with no network. */
    protected static void failRequests() {
        client().interceptors().add(OFFLINE);
    }

    /** From now until the test ends, each request gets a 502, which the app's client hands on as an empty reply. */
    protected static void emptyReplies() {
        answerEvery(502, "");
    }

    /** From now until the test ends, each request gets this HTTP status and body instead of the backend's answer. */
    protected static void answerEvery(int status, String body) {
        client().interceptors().add(chain -> new Response.Builder().request(chain.request())
                .protocol(Protocol.HTTP_1_1).code(status).body(ResponseBody.create(null, body)).build());
    }

    /** Takes the network away (Utils.isConnected says no); running what it returns brings it back. */
    protected static Runnable offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return () -> shadowOf(cm).setActiveNetworkInfo(on);
    }

    /** Starts a pull as the user makes it (down from the top, or up at the end): the indicator shows until the
     *  screen ends the refresh; the screen's delayed load waits for the clock. */
    @SuppressWarnings("unchecked")
    protected static void startPull(PullToRefreshListView list, boolean up) {
        list.setRefreshing(false);
        PullToRefreshBase.OnRefreshListener2<ListView> twoWay = ReflectionHelpers.getField(list, "mOnRefreshListener2");
        if (twoWay == null) {
            ((PullToRefreshBase.OnRefreshListener<ListView>) ReflectionHelpers.getField(list, "mOnRefreshListener"))
                    .onRefresh(list);
        } else if (up) {
            twoWay.onPullUpToRefresh(list);
        } else {
            twoWay.onPullDownToRefresh(list);
        }
    }

    @After
    public void sendRequests() {
        client().interceptors().clear();
    }

    private static OkHttpClient client() {
        try {
            Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
            f.setAccessible(true);
            return (OkHttpClient) f.get(OkHttpClientManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (OkHttp posts its callbacks there). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    /** Stores a signed-in user the way LoginActivity does. */
    protected static void signIn(Map<String, Object> account) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", String.valueOf(account.get("id")))
                .putString("user_name", String.valueOf(account.get("phone")))
                .putString("user_pw", String.valueOf(account.get("password")))
                .putString("user_wide", String.valueOf(account.get("wide")))
                .putString("loginType", "2")
                .commit();
    }

    /** Creates, starts and resumes a screen, with the intent it was started with (null: a plain one). */
    protected static <T extends Activity> T start(Class<T> type, Intent it) {
        return Robolectric.buildActivity(type, it == null ? new Intent(RuntimeEnvironment.getApplication(), type) : it)
                .setup().get();
    }

    /** Waits for the next screen the activity starts, and checks which it is. */
    protected static Intent next(Activity a, Class<?> expected) {
        final Intent[] it = new Intent[1];
        waitFor(() -> (it[0] = shadowOf(a).getNextStartedActivity()) != null && it[0].getComponent() != null);
        assertEquals(expected.getName(), it[0].getComponent().getClassName());
        return it[0];
    }

    /** Waits until the latest toast says the text, then forgets it (so the same text can be awaited again). */
    protected static void toast(String text) {
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Registers the phone on RegisterActivity with the SMS code the backend sent, and submits. */
    protected static RegisterActivity register(String phone, String password) {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_login_name, phone);
        a.findViewById(R.id.tv_register_code_sent).performClick();
        waitFor(() -> backend.smsCode(phone) != null);
        type(a, R.id.et_login_code, backend.smsCode(phone));
        type(a, R.id.et_login_password, password);
        type(a, R.id.et_login_password_sure, password);
        a.findViewById(R.id.bn_commit).performClick();
        return a;
    }
}
