/*
 * Tests the payment screen reached from a filled sign-up form for event e1. orderFor200 logs
 * nothing in itself: it drives the form to submit and waits for it to start the payment screen,
 * which next then opens. The static paid flag on Billing decides the outcome: left false, payment
 * reports failure and the event stays open for sign-up; set true by reflection, payment finishes
 * and its result is passed back so the form closes with RESULT_OK.
 */
package com.velleto.ui.activity;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.velleto.AppHost;
import com.velleto.R;

import org.junit.Test;

import java.lang.reflect.Field;

import billing.Billing;

import static com.velleto.ui.activity.ActivitySigninActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityPaymentActivityTest extends AppHost {

    @Test
    public void anUnpaidOrderIsSaidSoAndReportsNoSuccess() throws Exception {
        login("13800000001", "123456");
        // The form itself stays open; the payment screen is the activity it started on submit.
        Activity payment = next(orderFor200());
        assertEquals("春日樱花人像外拍", text(payment, R.id.activity_title));
        assertEquals("200元", text(payment, R.id.text));

        payment.findViewById(R.id.submit_bt).performClick();
        // The toast is posted after the billing call, so the test polls for it rather than reading
        // it at once.
        waitFor("billing", () -> "支付未完成，报名未成功".equals(toast()));
        assertFalse(payment.isFinishing());
        // A fresh detail screen still offers sign-up, so a failed payment leaves no sign-up
        // behind.
        assertEquals("我要报名", text(ActivityDetailActivityTest.open("e1"), R.id.activity_bt));
    }

    @Test
    public void aPaidOrderFinishesTheSignUpForm() throws Exception {
        login("13800000001", "123456");
        Activity form = orderFor200();
        Activity payment = next(form);
        // paid is a static field, so it is set on null; the finally block restores false so tests
        // that follow see an unpaid order.
        Field paid = Billing.class.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            payment.findViewById(R.id.submit_bt).performClick();
            waitFor("billing", payment::isFinishing);
        } finally {
            paid.set(null, false);
        }
        // Hands the finished payment's result to the form, which is what makes the form finish
        // with RESULT_OK.
        returnResult(payment, form);
        assertTrue(form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    /**
     * Fills e1's form with an app album photo (sheet item 2) and a name, checks the second price
     * button, submits, and waits until an activity start is queued.
     */
    private static Activity orderFor200() throws Exception {
        Activity form = ActivitySigninActivityTest.form("e1");
        ActivitySigninActivityTest.pick(form, 2, "http://www.photo-host.example/photos/p12.jpg");
        ((EditText) form.findViewById(R.id.submit_name)).setText("小雨");
        RadioGroup prices = form.findViewById(R.id.submit_fee_rg);
        prices.getChildAt(1).performClick();
        form.findViewById(R.id.submit_bt).performClick();
        waitFor("order", () -> shadowOf(form).peekNextStartedActivity() != null);
        return form;
    }
}
