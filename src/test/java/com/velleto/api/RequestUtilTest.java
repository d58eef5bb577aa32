/*
 * Checks that RequestUtil hands both kinds of failure to the callback in the order of the calls: a
 * login with a wrong password yields the server's message string, and an upload of a missing file
 * yields a FileNotFoundException.
 */
package com.velleto.api;

import android.content.Context;

import com.velleto.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestUtilTest extends AppHost {

    @Test
    public void refusalsAndUnreadableUploadsReachOnFailureInCallOrder() throws Exception {
        List<Object> answers = new ArrayList<>();
        RequestUtil.ResponseCallback callback = new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                answers.add(response);
            }

            @Override
            public void onFailure(Object error) {
                answers.add(error);
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        RequestUtil login = new RequestUtil("login");
        login.addParam("userName", "13800000001");
        // Other tests log this phone in with 123456, so this password is refused.
        login.addParam("password", "654321");
        login.getBusiness(context, callback);
        // The missing file fails before anything is sent, yet it answers after the login.
        RequestUtil.upload(context, "u1", new File("missing.jpg"), false, callback);
        // waitFor runs the main looper until both answers arrive, so the list order is the order
        // in which the callbacks ran.
        waitFor("both answers", () -> answers.size() == 2);
        assertEquals("密码错误", answers.get(0));
        assertTrue(answers.get(1) instanceof FileNotFoundException);
    }
}
