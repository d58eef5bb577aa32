/*
 * Tests the forgotten-password screen. set types into an EditText. save fills the code and both
 * passwords, clears earlier toasts, taps save and returns the toast shown, or null if none.
 * sendCode enters a phone, taps send and waits for the button to disable as its countdown starts.
 * The first test runs a reset from the login screen through the countdown, a wrong code, and a
 * correct code that logs in with the new password. The second walks the validation messages in the
 * order the screen checks them.
 */
package com.velleto.ui.login;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.MainActivity;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgetSendCodeActivityTest extends AppHost {

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String save(Activity forget, String code, String password, String confirm) {
        set(forget, R.id.forget_code, code);
        set(forget, R.id.forget_password, password);
        set(forget, R.id.forget_password_confirm, confirm);
        // Resetting first means the returned text comes from this tap alone, so a stale toast
        // cannot satisfy an assertion.
        ShadowToast.reset();
        forget.findViewById(R.id.save_bt).performClick();
        return toast();
    }

    private static TextView sendCode(Activity forget, String phone) throws Exception {
        set(forget, R.id.forget_phone, phone);
        final TextView send = (TextView) forget.findViewById(R.id.send_bt);
        send.performClick();
        waitFor("the code", () -> !send.isEnabled());
        return send;
    }

    @Test
    public void resetsThePasswordWithTheTextedCodeAndLogsIn() throws Exception {
        Activity login = start(LoginActivity.class);
        login.findViewById(R.id.login_forget).performClick();
        ActivityController<ForgetSendCodeActivity> controller =
                Robolectric.buildActivity(ForgetSendCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        final Activity forget = controller.get();

        TextView send = sendCode(forget, "13800000001");
        String counting = send.getText().toString();
        // The label may show 60 or 59 seconds, depending on whether a tick has already run, so
        // either is accepted.
        assertTrue(counting, counting.equals(forget.getString(R.string.forget_resend_after, 60))
                || counting.equals(forget.getString(R.string.forget_resend_after, 59)));
        // The screen is taken through stop and restart; afterwards the code field must still be
        // enabled.
        controller.pause().stop().restart().start().resume();
        assertTrue(forget.findViewById(R.id.forget_code).isEnabled());
        // After 58 more seconds the button is still disabled; 2 more make 60 in all, and it
        // enables with the send label back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(58));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(send.isEnabled());
        assertEquals(forget.getString(R.string.forget_send_code), send.getText().toString());

        // texted reads the code sent to that phone, and the leading "x" makes the first attempt
        // wrong.
        String texted = texted("13800000001");
        save(forget, "x" + texted, "newpass", "newpass");
        waitFor("the refusal", () -> forget.getString(R.string.forget_checkcode_error_hint).equals(toast()));

        // A correct code shows no toast, so save returns null.
        assertNull(save(forget, texted, "newpass", "newpass"));
        waitFor("the login", () -> shadowOf(forget).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, next(forget).getClass());
        // The login screen also finishes. The stored login now holds the new password, and a fresh
        // login with it returns the same id.
        assertTrue(login.isFinishing());
        LoginModel stored = UserUtils.getLoginModel(forget);
        assertEquals("u1", stored.id);
        assertEquals("newpass", stored.password);
        assertEquals("u1", login("13800000001", "newpass").id);
    }

    @Test
    public void checksPhoneCodeAndPasswordsInOrder() throws Exception {
        Activity forget = start(ForgetSendCodeActivity.class);
        // With every field empty, the first complaint is about the phone.
        assertEquals(forget.getString(R.string.phone_null), save(forget, "", "", ""));
        set(forget, R.id.forget_phone, "1380000000");
        // Ten digits is rejected as an invalid phone.
        assertEquals(forget.getString(R.string.phone_invalid), save(forget, "", "", ""));
        // Tapping send with an invalid phone toasts an error and opens no dialog.
        forget.findViewById(R.id.send_bt).performClick();
        assertEquals(forget.getString(R.string.login_phone_error), toast());
        assertNull(ShadowDialog.getLatestDialog());

        set(forget, R.id.forget_phone, "13800000001");
        // With a valid phone but no code sent yet, the screen asks for the code to be sent first.
        assertEquals(forget.getString(R.string.forget_click_send), save(forget, "", "", ""));
        sendCode(forget, "13800000001");
        String texted = texted("13800000001");
        assertEquals(forget.getString(R.string.forget_input_code), save(forget, "", "", ""));
        assertEquals(forget.getString(R.string.login_password_hint), save(forget, texted, "", ""));
        // A five-character password is too short; the next check finds the confirmation missing.
        assertEquals(forget.getString(R.string.login_password_length), save(forget, texted, "12345", ""));
        assertEquals(forget.getString(R.string.reg_password_again), save(forget, texted, "newpass", ""));
        // The confirmation differs only in letter case and must still count as a mismatch.
        assertEquals(forget.getString(R.string.password_not_same), save(forget, texted, "newpass", "newpasS"));
        // None of these checks let the screen move on.
        assertNull(shadowOf(forget).getNextStartedActivity());
    }
}
