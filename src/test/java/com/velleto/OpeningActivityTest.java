/*
 * Drives the opening screen's three buttons. Login and register each start their own screen and
 * leave the opening screen open. Skip starts the main screen, finishes the opening screen and
 * stores no login, so the user centre shows the not-logged-in name.
 */
package com.velleto;

import android.app.Activity;
import android.widget.TextView;

import com.velleto.ui.MainActivity;
import com.velleto.ui.login.LoginActivity;
import com.velleto.ui.login.SigninActivity;
import com.velleto.utils.UserUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OpeningActivityTest extends AppHost {

    @Test
    public void leadsToLoginRegisterOrTheMainScreenWithoutALogin() throws Exception {
        OpeningActivity opening = start(OpeningActivity.class);

        opening.findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class, next(opening).getClass());
        opening.findViewById(R.id.register).performClick();
        assertEquals(SigninActivity.class, next(opening).getClass());
        assertFalse(opening.isFinishing());

        // Skip is pressed last because it finishes the opening screen, which the assertFalse above
        // checks had not happened yet.
        opening.findViewById(R.id.login_skip).performClick();
        Activity main = next(opening);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(opening.isFinishing());
        assertNull(UserUtils.getLoginModel(main));
        assertEquals(main.getString(R.string.not_login),
                ((TextView) main.findViewById(R.id.user_center_name)).getText().toString());
    }
}
