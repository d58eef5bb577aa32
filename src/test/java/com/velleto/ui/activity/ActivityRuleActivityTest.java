/*
 * Walks the detail, rules and form chain for event e1. Leaving the form by its back button returns
 * to the rules without closing them. A completed sign-up instead travels back as results, form to
 * rules to detail, and the detail shows the signed-up label, both on the screen that received the
 * result and on a freshly opened one.
 */
package com.velleto.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.velleto.AppHost;
import com.velleto.R;

import org.junit.Test;

import static com.velleto.ui.activity.ActivitySigninActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityRuleActivityTest extends AppHost {

    @Test
    public void rulesLeadToTheFormAndPassAFinishedSignUpBackToTheDetail() throws Exception {
        login("13800000001", "123456");
        Activity detail = ActivityDetailActivityTest.open("e1");
        detail.findViewById(R.id.activity_bt_area).performClick();
        Activity rules = next(detail);
        assertEquals("春日樱花人像外拍", text(rules, R.id.activity_title));
        assertTrue(ActivityDetailActivityTest.content(rules).contains("报名须知：上传一张本人照片"));
        assertTrue(ActivityDetailActivityTest.content(rules).contains("照片请保持100%原图"));

        // The rules screen's own sign-up area opens the form, just as the detail's did.
        rules.findViewById(R.id.activity_bt_area).performClick();
        Activity form = next(rules);
        form.findViewById(R.id.back).performClick();
        // Returning the form's result after a plain back must leave the rules open, so only a
        // finished sign-up closes them.
        returnResult(form, rules);
        assertFalse(rules.isFinishing());

        rules.findViewById(R.id.activity_bt_area).performClick();
        form = next(rules);
        ActivitySigninActivityTest.pick(form, 2, "http://www.photo-host.example/photos/p12.jpg");
        ((EditText) form.findViewById(R.id.submit_name)).setText("小雨");
        form.findViewById(R.id.submit_bt).performClick();
        // The view is looked up once outside the lambda, because the lambda runs repeatedly while
        // waitFor polls.
        View success = form.findViewById(R.id.success_view);
        waitFor("success", () -> success.getVisibility() == View.VISIBLE);
        form.findViewById(R.id.activity_back).performClick();
        // Both hops of the result are passed by hand, innermost first, since each screen only
        // learns of the sign-up from its child.
        returnResult(form, rules);
        returnResult(rules, detail);
        assertEquals("已报名", text(detail, R.id.activity_bt));
        // A newly opened detail also reads 已报名, so the status is kept beyond the returned result.
        assertEquals("已报名", text(ActivityDetailActivityTest.open("e1"), R.id.activity_bt));
    }
}
