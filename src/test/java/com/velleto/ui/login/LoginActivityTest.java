/*
 * Tests the login screen, where fill types a phone and password and taps the login button. The
 * first test starts from the opening screen, sees a ten-digit phone rejected locally, then logs in
 * and expects the main screen, both earlier screens finishing, and the account stored with its
 * password. The second sees a five-character password rejected before any request and a wrong
 * password refused by the server with nothing stored.
 */
package com.velleto.ui.login;

import android.app.Activity;
import android.widget.EditText;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.MainActivity;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppHost {

    private static void fill(Activity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_bt).performClick();
    }

    @Test
    public void logsInWithPhoneAndPasswordAndOpensTheMainScreen() throws Exception {
        OpeningActivity opening = start(OpeningActivity.class);
        opening.findViewById(R.id.login).performClick();
        final Activity login = next(opening);

        fill(login, "1380000000", "123456");
        assertEquals(login.getString(R.string.login_phone_error), toast());
        // No dialog has appeared, which shows the login request never began.
        assertNull(ShadowDialog.getLatestDialog());

        fill(login, "13800000001", "123456");
        // The login completes asynchronously; the wait ends once a next activity has been started.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(login).getClass());
        assertTrue(login.isFinishing());
        assertTrue(opening.isFinishing());
        LoginModel stored = UserUtils.getLoginModel(login);
        assertEquals("u1", stored.id);
        assertEquals("小雨", stored.nickName);
        assertEquals("123456", stored.password);
    }

    @Test
    public void aShortPasswordIsNotSentAndAWrongOneStoresNothing() throws Exception {
        final Activity login = start(LoginActivity.class);

        fill(login, "13800000001", "12345");
        assertEquals(login.getString(R.string.login_password_length), toast());
        assertNull(ShadowDialog.getLatestDialog());

        fill(login, "13800000001", "654321");
        // The wait ends when the progress dialog closes after the server's refusal.
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(login.getString(R.string.network_error), toast());
        assertNull(UserUtils.getLoginModel(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // The login screen stays open so the user can try again.
        assertFalse(login.isFinishing());
    }
}
