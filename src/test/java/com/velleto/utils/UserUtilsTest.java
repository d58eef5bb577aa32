/*
 * Checks that the login stored through UserUtils can be read back with every LoginModel field
 * intact through a context that reloads shared preferences from their files, and that after logout
 * nothing is read back.
 */
package com.velleto.utils;

import android.content.Context;

import com.velleto.AppHost;
import com.velleto.api.model.LoginModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class UserUtilsTest extends AppHost {

    /** A context of a new process: shared preferences are read again from their files. */
    private static Context restarted() throws Exception {
        // Emptying the static preferences cache in ContextImpl makes the next context parse the
        // files again. Without this, cached in-memory values would be returned and the test could
        // not show that anything was written.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        Context app = RuntimeEnvironment.getApplication();
        return app.createPackageContext(app.getPackageName(), 0);
    }

    @Test
    public void theLoginSurvivesARestartUntilLogout() throws Exception {
        // No login is stored when the test starts.
        assertNull(UserUtils.getLoginModel(RuntimeEnvironment.getApplication()));
        login("13800000002", "123456");

        LoginModel read = UserUtils.getLoginModel(restarted());
        assertEquals("u2", read.id);
        assertEquals("13800000002", read.userName);
        assertEquals("CM", read.userType);
        assertEquals("林摄影", read.nickName);
        assertEquals("/portraits/u2.jpg", read.portraitUrl);
        assertEquals("4.8", read.score);
        assertEquals("123456", read.password);

        UserUtils.logout(RuntimeEnvironment.getApplication());
        assertNull(UserUtils.getLoginModel(restarted()));
    }
}
