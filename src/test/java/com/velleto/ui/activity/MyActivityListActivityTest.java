/*
 * Tests the user's own event list, reached from the main screen's user tab. After the list loads
 * seven entries, rows built straight from the adapter are checked for title and flag icon. Taps
 * are then sent as real touch events to list children: one row starts nothing, and another opens
 * the detail screen, whose title loads asynchronously.
 */
package com.velleto.ui.activity;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.MainActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyActivityListActivityTest extends AppHost {

    @Test
    public void listsSignUpsAndAlertsWithTheirIconsAndOpensTheTappedEvent() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.center_item_activity).performClick();
        Activity mine = next(main);
        // The pull-to-refresh wrapper holds the real ListView, which carries the adapter and takes
        // the touches.
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.activity_list)).getRefreshableView();
        // Seven rows covering sign-ups and alerts arrive asynchronously.
        waitFor("my events", () -> list.getAdapter().getCount() == 7);
        assertRow(list, 2, "海边日落写真", R.drawable.icon_activity_alert);
        assertRow(list, 3, "航拍入门课", R.drawable.icon_activity_signed);
        assertRow(list, 5, "秋叶森林人像", R.drawable.icon_activity_signed);

        tap(list, 1);
        // Tapping child 1 must start no screen.
        assertNull(shadowOf(mine).getNextStartedActivity());
        tap(list, 3);
        // The detail's title is filled in after it loads, so the test waits for it.
        TextView title = next(mine).findViewById(R.id.activity_title);
        waitFor("detail", () -> "航拍入门课".equals(title.getText().toString()));
    }

    /** Taps the list's child row as a finger does. */
    public static void tap(ListView list, int child) {
        View row = list.getChildAt(child);
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * getView with no recycled view inflates a fresh row, so this checks the adapter's output
     * without the list needing to lay out or scroll to that position.
     */
    private static void assertRow(ListView list, int position, String name, int icon) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.activity_title)).getText().toString());
        // The icon is checked by the resource id the drawable was made from.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.activity_flag)).getDrawable()).getCreatedFromResId());
    }
}
