package com.velleto.ui;

import android.app.Activity;
import android.os.Looper;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;
import com.velleto.api.model.LoginModel;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppHost {

    @Test
    public void opensTheOpeningScreenWithoutAStoredLoginAfterTwoSeconds() throws Exception {
        StartActivity start = start(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(start).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity opening = next(start);
        assertEquals(OpeningActivity.class, opening.getClass());
        assertTrue(start.isFinishing());
    }

    @Test
    public void opensTheMainScreenWithAStoredLogin() throws Exception {
        LoginModel login = new LoginModel();
        login.id = "u1";
        login.userName = "13800000001";
        login.nickName = "小雨";
        UserUtils.saveLoginModel(RuntimeEnvironment.getApplication(), login);

        StartActivity start = start(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class, next(start).getClass());
        assertTrue(start.isFinishing());
    }
}
