/*
 * Starts three screens and checks that BaseActivity.closeAll finishes the opening and login
 * screens while the password-reset screen keeps running.
 */
package com.velleto;

import android.app.Activity;

import com.velleto.ui.login.LoginActivity;
import com.velleto.ui.login.PasswordResetActivity;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BaseActivityTest extends AppHost {

    @Test
    public void closeAllFinishesTheOpenScreensThatExtendIt() {
        Activity opening = start(OpeningActivity.class);
        Activity login = start(LoginActivity.class);
        Activity reset = start(PasswordResetActivity.class);

        // closeAll is static, so it reaches screens started earlier without any reference to them.
        BaseActivity.closeAll();
        assertTrue(opening.isFinishing());
        assertTrue(login.isFinishing());
        assertFalse(reset.isFinishing());
    }
}
