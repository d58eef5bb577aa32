package com.velleto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.utils.UserUtils;

import java.util.Map;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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

    /**
     * Logs a seeded user in through the server's "login" and stores the login, as LoginActivity
     * does.
     */
    protected static LoginModel login(String phone, String password) throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final LoginModel[] login = new LoginModel[1];
        RequestUtil request = new RequestUtil("login");
        request.addParam("userName", phone);
        request.addParam("password", password);
        request.getBusiness(context, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                login[0] = BaseModel.fromMap((Map<String, Object>) response.body.data.get(0), LoginModel.class);
            }

            @Override
            public void onFailure(Object error) {
                fail("login refused: " + error);
            }
        });
        waitFor("login", () -> login[0] != null);
        login[0].password = password;
        UserUtils.saveLoginModel(context, login[0]);
        return login[0];
    }

    /**
     * Hands the result of a finished screen back to the screen that started it for a result.
     */
    protected static void returnResult(Activity child, Activity parent) {
        assertTrue("the screen did not finish", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /**
     * Drags a finger down the view by distance pixels from near its top and lifts it.
     */
    protected static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 10 + distance * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The code the stub server texted to the phone number, as its owner reads it. */
    protected static String texted(String phone) {
        return server.texted(phone);
    }

    /** Reloads the server's data from its seed with each from replaced by to, as if it had changed. */
    protected static void reseed(String from, String to) throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Path.of("stubs/apiserver/seed.json")).replace(from, to));
        System.setProperty("stub.seed", seed.toString());
        server.reset();
        System.clearProperty("stub.seed");
        Files.delete(seed);
    }

    /** Stops the server, as a lost connection would; the next test starts it again. */
    protected static void disconnect() {
        server.stop();
        server = null;
    }
}
