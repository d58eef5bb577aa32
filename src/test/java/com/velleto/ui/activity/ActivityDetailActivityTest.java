/*
 * Tests the event detail screen against the seeded events and an unknown id. open starts the
 * screen for an event id and waits until the server's answer fills in the title; text reads a
 * TextView, and content reads what the WebView was last given. Expected dates come from the
 * current clock, because the seeded events lie a fixed number of days from today.
 */
package com.velleto.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.login.LoginActivity;
import com.velleto.ui.photo.PhotoDetailPagerActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivityDetailActivityTest extends AppHost {
    /**
     * The 24L makes the product long, so days * DAY cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void upcomingEventTogglesItsAlertAndOpenEventLeadsToTheRules() throws Exception {
        login("13800000001", "123456");
        ActivityDetailActivity detail = open("e9");
        assertEquals("星空延时摄影营", text(detail, R.id.activity_title));
        // The time reads start-end in yyyy.MM.dd, here seven and nine days from now.
        assertEquals(date(7) + "-" + date(9), text(detail, R.id.activity_time));
        assertTrue(content(detail).contains("两晚星空延时拍摄"));
        assertEquals("开启提醒", text(detail, R.id.activity_bt));

        detail.findViewById(R.id.activity_bt_area).performClick();
        waitFor("alert on", () -> "取消提醒".equals(text(detail, R.id.activity_bt)));
        // Each event with its alert on adds its id to the tags set in the push preferences, so the
        // set grows from e9 to e9 and e10.
        SharedPreferences push = RuntimeEnvironment.getApplication().getSharedPreferences("jpush", 0);
        assertEquals(Collections.singleton("e9"), push.getStringSet("tags", null));
        assertEquals("u1", push.getString("alias", null));
        // Reopening e9 proves the alert state is stored, not kept only in the first screen.
        assertEquals("取消提醒", text(open("e9"), R.id.activity_bt));
        ActivityDetailActivity second = open("e10");
        second.findViewById(R.id.activity_bt_area).performClick();
        waitFor("second alert on", () -> "取消提醒".equals(text(second, R.id.activity_bt)));
        assertEquals(new HashSet<>(Arrays.asList("e9", "e10")), push.getStringSet("tags", null));

        // Turning e9's alert off hides the countdown line, and the change holds when e9 is
        // reopened.
        detail.findViewById(R.id.activity_bt_area).performClick();
        waitFor("alert off", () -> "开启提醒".equals(text(detail, R.id.activity_bt)));
        assertEquals(View.GONE, detail.findViewById(R.id.activity_alert).getVisibility());
        assertEquals("开启提醒", text(open("e9"), R.id.activity_bt));

        // An open event offers sign-up instead of an alert, and its button opens a screen titled
        // with the event's name.
        ActivityDetailActivity open = open("e2");
        assertEquals("我要报名", text(open, R.id.activity_bt));
        open.findViewById(R.id.activity_bt_area).performClick();
        assertEquals("城市夜景摄影大赛", text(next(open), R.id.activity_title));
    }

    @Test
    public void headingFollowsTheDatesAndFinishedEventsShowTheirFinishContent() throws Exception {
        login("13800000001", "123456");
        // The heading follows the dates: e10 has not started, e7 is under way, e16 has ended.
        assertEquals("活动预告", text(open("e10"), R.id.title));
        assertEquals("活动进行中", text(open("e7"), R.id.title));
        ActivityDetailActivity finished = open("e16");
        assertEquals("活动回顾", text(finished, R.id.title));
        assertTrue(content(finished).contains("雪景活动已结束"));
        assertEquals(View.GONE, finished.findViewById(R.id.activity_bt_area).getVisibility());

        ViewPager images = finished.findViewById(R.id.activity_pager);
        // The pager holds one child per image; tapping the first opens the photo pager with both
        // images in its PHOTOS list.
        waitFor("images", () -> images.getChildCount() == 2);
        images.getChildAt(0).performClick();
        Intent photos = shadowOf(finished).getNextStartedActivity();
        assertEquals(PhotoDetailPagerActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, ((List<?>) photos.getSerializableExtra("PHOTOS")).size());
    }

    @Test
    public void alertShowsWholeDaysAndHoursLeft() throws Exception {
        login("13800000001", "123456");
        ActivityDetailActivity detail = open("e8");
        // Days and hours are whole counts: 71 hours splits as 2 × 24 + 23.
        assertEquals("距活动开始还有2天23小时", text(detail, R.id.activity_alert));
    }

    @Test
    public void loggedOutTheButtonLeadsToLoginAndBackCloses() throws Exception {
        ActivityDetailActivity detail = open("e9");
        detail.findViewById(R.id.activity_bt_area).performClick();
        assertEquals(LoginActivity.class, next(detail).getClass());
        detail.findViewById(R.id.back).performClick();
        assertTrue(detail.isFinishing());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void anUnknownEventGivesTheNetworkErrorAndStaysBlank() throws Exception {
        // The screen is started directly because open would wait for a title that never appears.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_ID, "e99");
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, intent);
        waitFor("refusal", () -> "网络连接失败，请稍后重试".equals(toast()));
        assertEquals("", text(detail, R.id.activity_title));
    }

    static ActivityDetailActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra(ActivityDetailActivity.EXTRA_ACTIVITY_ID, id);
        ActivityDetailActivity detail = start(ActivityDetailActivity.class, intent);
        waitFor("event " + id, () -> !text(detail, R.id.activity_title).isEmpty());
        return detail;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page as the WebView reads it: data loaded without a base URL is URL-encoded and ends at a '#'. */
    static String content(Activity screen) {
        ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.activity_content));
        // Prefers loadDataWithBaseURL when the screen used it, since that data needs no decoding.
        return web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : Uri.decode(web.getLastLoadData().data.split("#")[0]);
    }

    private static String date(int days) {
        // Formats now plus the given days in the default time zone; days 7 gives the date one week
        // ahead.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(System.currentTimeMillis() + days * DAY);
    }
}
