/*
 * Checks StartActivity's delayed routing: with no stored login nothing starts by 1.9 s and the
 * opening screen starts at 2 s, while with a stored login the main screen starts. Either way the
 * start screen finishes.
 */
package com.velleto.ui;

import android.app.Activity;
import android.os.Looper;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartActivityTest extends AppHost {

    @Test
    public void opensTheOpeningScreenWithoutAStoredLoginAfterTwoSeconds() throws Exception {
        StartActivity start = start(StartActivity.class);
        // Idling the main looper moves Robolectric's clock forward, so delayed posts run once
        // their time is reached; 1900 ms plus 100 ms crosses the 2 s delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(start).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity opening = next(start);
        assertEquals(OpeningActivity.class, opening.getClass());
        assertTrue(start.isFinishing());
    }

    @Test
    public void opensTheMainScreenWithAStoredLogin() throws Exception {
        login("13800000001", "123456");

        StartActivity start = start(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class, next(start).getClass());
        assertTrue(start.isFinishing());
    }
}
