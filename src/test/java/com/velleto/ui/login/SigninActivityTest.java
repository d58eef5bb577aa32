/*
 * Exercises the sign-up screen. set fills a field, and leaveNickname moves focus from the nickname
 * to the phone field so the screen checks the nickname. icon reads which drawable resource the
 * nickname's status image was created from, and register fills the other fields, taps the button
 * and waits for a toast or a started activity. The first test shows that a taken nickname blocks
 * sign-up and a free one opens the main screen with the new login stored. The second walks the
 * local checks in the order the screen applies them.
 */
package com.velleto.ui.login;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.api.model.LoginModel;
import com.velleto.ui.MainActivity;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SigninActivityTest extends AppHost {

    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static int icon(Activity signin) {
        ImageView view = (ImageView) signin.findViewById(R.id.reg_nickname_drawable);
        // With no drawable the result is 0, which matches neither the cross nor the check
        // resource, so the waits below keep waiting until the check has answered.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Types a nickname and moves on to the phone field, which checks the nickname. */
    private static void leaveNickname(Activity signin, String nickname) {
        set(signin, R.id.reg_nickname, nickname);
        // Focusing the nickname first guarantees that the next request moves focus away from it,
        // which is what fires the check.
        signin.findViewById(R.id.reg_nickname).requestFocus();
        signin.findViewById(R.id.reg_phone).requestFocus();
    }

    private static void register(final Activity signin, String phone, String password, String confirm) throws Exception {
        set(signin, R.id.reg_phone, phone);
        set(signin, R.id.reg_password, password);
        set(signin, R.id.reg_password_confirm, confirm);
        // Toasts are reset so the wait below reacts only to this click's answer.
        ShadowToast.reset();
        signin.findViewById(R.id.register_bt).performClick();
        // Either outcome ends the wait: a toast for a refusal, or a started activity for success.
        waitFor("an answer", () -> toast() != null || shadowOf(signin).peekNextStartedActivity() != null);
    }

    @Test
    public void signsUpANewUserAndOpensTheMainScreen() throws Exception {
        OpeningActivity opening = start(OpeningActivity.class);
        opening.findViewById(R.id.register).performClick();
        final Activity signin = next(opening);

        leaveNickname(signin, "小雨");
        // The cross icon marks this nickname as taken.
        waitFor("the nickname check", () -> icon(signin) == R.drawable.icon_et_cross);
        register(signin, "13900000009", "secret1", "secret1");
        // Even with a valid phone and matching passwords, the taken nickname makes the screen
        // refuse sign-up.
        assertEquals(signin.getString(R.string.nickname_exist), toast());

        leaveNickname(signin, "新用户");
        waitFor("the nickname check", () -> icon(signin) == R.drawable.icon_et_check);
        register(signin, "13900000009", "secret1", "secret1");
        assertEquals(MainActivity.class, next(signin).getClass());
        // Signing up also finishes the opening screen that led here.
        assertTrue(opening.isFinishing());
        LoginModel stored = UserUtils.getLoginModel(signin);
        assertEquals("新用户", stored.nickName);
        assertEquals("secret1", stored.password);
        // The stored id equals the id a fresh login with the same phone and password returns.
        assertEquals(stored.id, login("13900000009", "secret1").id);
    }

    @Test
    public void checksPhoneAndPasswordsInOrder() throws Exception {
        Activity signin = start(SigninActivity.class);
        // With every field empty, the nickname is the first thing checked.
        signin.findViewById(R.id.register_bt).performClick();
        assertEquals(signin.getString(R.string.reg_nickname), toast());

        set(signin, R.id.reg_nickname, "新用户");
        // Each call below fixes one more field, so each toast names the first check still failing:
        // empty phone, invalid phone (this eleven-digit number starting with 12 is refused), empty
        // password, short password, empty repeat, different repeat.
        register(signin, "", "", "");
        assertEquals(signin.getString(R.string.phone_null), toast());
        register(signin, "12345678901", "", "");
        assertEquals(signin.getString(R.string.phone_invalid), toast());
        register(signin, "13900000009", "", "");
        assertEquals(signin.getString(R.string.login_password_hint), toast());
        register(signin, "13900000009", "12345", "");
        assertEquals(signin.getString(R.string.login_password_length), toast());
        register(signin, "13900000009", "secret1", "");
        assertEquals(signin.getString(R.string.reg_password_again), toast());
        register(signin, "13900000009", "secret1", "secret2");
        assertEquals(signin.getString(R.string.password_not_same), toast());
        // None of the refused attempts started an activity.
        assertNull(shadowOf(signin).getNextStartedActivity());
    }
}
