package com.drabera.liekong;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;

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
}
