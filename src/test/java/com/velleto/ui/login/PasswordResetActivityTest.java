/*
 * Drives the password change screen through its form. change fills the old, new and repeated
 * password fields, clears earlier toasts, taps the change button and returns the toast shown, so
 * each assertion checks the one message a single submission produced. The first test reaches the
 * screen from the user centre and proves a successful change by logging in with the new password.
 * The second covers the local checks and a refusal, after which the old password still logs in.
 */
package com.velleto.ui.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PasswordResetActivityTest extends AppHost {

    private static String change(Activity reset, String old, String newPassword, String again) {
        ((EditText) reset.findViewById(R.id.change_old)).setText(old);
        ((EditText) reset.findViewById(R.id.change_new)).setText(newPassword);
        ((EditText) reset.findViewById(R.id.change_new_again)).setText(again);
        // Resetting the shadow toasts first makes toast() report only this click's message, not
        // one left over from an earlier submission.
        ShadowToast.reset();
        reset.findViewById(R.id.change_bt).performClick();
        return toast();
    }

    @Test
    public void changesThePasswordFromTheUserCentre() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        ((RadioButton) main.findViewById(R.id.tab_user)).setChecked(true);
        main.findViewById(R.id.center_item_password).performClick();
        final Activity reset = next(main);
        assertEquals(PasswordResetActivity.class, reset.getClass());

        // An empty old password is rejected at once, and the screen stays open.
        assertEquals(reset.getString(R.string.input_old), change(reset, "", "newpass", "newpass"));
        assertFalse(reset.isFinishing());

        change(reset, "123456", "newpass", "newpass");
        // A successful change finishes the screen asynchronously, so the toast is read only after
        // the screen is finishing.
        waitFor("the change", reset::isFinishing);
        assertEquals("修改成功", toast());
        assertEquals("u1", login("13800000001", "newpass").id);
    }

    @Test
    public void refusesShortOrMismatchedPasswordsAndAWrongOldOne() throws Exception {
        login("13800000006", "abcdef");
        final Activity reset = start(PasswordResetActivity.class);
        assertEquals(reset.getString(R.string.input_new), change(reset, "abcdef", "", ""));
        assertEquals(reset.getString(R.string.input_again), change(reset, "abcdef", "newpass", ""));
        // "12345" has five characters and triggers the length message, while the seven-character
        // "newpass" passes that check.
        assertEquals(reset.getString(R.string.login_password_length), change(reset, "abcdef", "12345", "12345"));
        // The two new passwords differ only in the case of the last letter, so the comparison is
        // case-sensitive.
        assertEquals("两次新密码输入不同, 请重新输入", change(reset, "abcdef", "newpass", "newpasS"));

        // The old password differs from the real one only in case; this refusal arrives
        // asynchronously as the network error text, and the screen stays open.
        change(reset, "abcdeF", "newpass", "newpass");
        waitFor("the refusal", () -> toast() != null);
        assertEquals(reset.getString(R.string.network_error), toast());
        assertFalse(reset.isFinishing());
        // Logging in with the unchanged password proves nothing was saved.
        assertEquals("u6", login("13800000006", "abcdef").id);
    }
}
