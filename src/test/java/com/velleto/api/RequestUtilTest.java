package com.velleto.api;

import android.content.Context;

import com.velleto.AppHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RequestUtilTest extends AppHost {

    private static Object failure(RequestUtil request, File upload) throws Exception {
        final Object[] answer = new Object[1];
        RequestUtil.ResponseCallback callback = new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Object error) {
                answer[0] = error;
            }
        };
        Context context = RuntimeEnvironment.getApplication();
        if (request != null) {
            request.getBusiness(context, callback);
        } else {
            RequestUtil.upload(context, "u1", upload, false, callback);
        }
        waitFor("the answer", () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void refusalsAndUnreadableUploadsReachOnFailure() throws Exception {
        RequestUtil login = new RequestUtil("login");
        login.addParam("userName", "13800000001");
        login.addParam("password", "654321");
        assertEquals("密码错误", failure(login, null));

        assertTrue(failure(null, new File("missing.jpg")) instanceof FileNotFoundException);
    }
}
