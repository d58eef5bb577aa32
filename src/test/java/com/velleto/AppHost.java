package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric, against the stub API server: the server starts once, on
 * the port of the app's server_address setting, and gets its seed back before each test. Screens
 * follow one another as Android would start them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    private static ApiServer server;

    @Before
    public void resetServer() {
        if (server == null) {
            Context context = RuntimeEnvironment.getApplication();
            int id = context.getResources().getIdentifier("server_address", "string", context.getPackageName());
            server = ApiServer.start(Uri.parse(context.getString(id)).getPort());
        }
        server.reset();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Starts the screen that the given one asked for last.
     */
    protected static Activity next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return start(cls, intent);
    }

    /**
     * Runs the main looper until the condition holds, giving background requests time to answer.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
