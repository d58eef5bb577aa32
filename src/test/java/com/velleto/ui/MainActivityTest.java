/*
 * Exercises MainActivity's four tabs in one logged-in session; after each tab press exactly one of
 * the four fragments is visible. The event list pages from 12 to 14 rows and is back at 12 after a
 * detail result. A result aimed at that list is ignored once the photographer tab shows, while the
 * photographer tab's own result raises a ProgressHUD. The shot button opens the shooting screen
 * only when logged in.
 */
package com.velleto.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.widget.ListView;

import com.hud.ProgressHUD;
import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.edit.PhotoShootingActivity;
import com.velleto.ui.home.ActivityFragment;
import com.velleto.ui.home.HomeFragment;
import com.velleto.ui.home.PhotographerFragment;
import com.velleto.ui.home.UserCenterFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppHost {

    @Test
    public void tabsShowOneFragmentAtATimeAndResultsRefreshTheShowingTab() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        assertTrue(showing(main) instanceof HomeFragment);

        main.findViewById(R.id.tab_activity).performClick();
        assertTrue(showing(main) instanceof ActivityFragment);
        ListView events = main.findViewById(R.id.activity_list);
        // Twelve events fill the first page; clicking the view the adapter builds for the last
        // position loads two more.
        waitFor("events", () -> events.getCount() == 12);
        events.getAdapter().getView(events.getCount() - 1, null, events).performClick();
        waitFor("next page", () -> events.getCount() == 14);
        Intent detail = tap(main, events, 1);
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        waitFor("first page again", () -> events.getCount() == 12);

        // This detail intent comes from the event tab but is answered after the switch, so the
        // photographer tab must not react and the latest dialog stays the same object.
        detail = tap(main, events, 1);
        main.findViewById(R.id.tab_photo).performClick();
        assertTrue(showing(main) instanceof PhotographerFragment);
        ListView photographers = ((PullToRefreshListView) main.findViewById(R.id.photographer_list)).getRefreshableView();
        waitFor("photographers", () -> photographers.getAdapter().getCount() > 3);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(main).receiveResult(detail, Activity.RESULT_OK, null);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The first row after the list headers starts a screen; answering it with RESULT_OK makes
        // the photographer tab reload, which shows a new ProgressHUD.
        photographers.getAdapter().getView(photographers.getHeaderViewsCount(), null, photographers).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressHUD);

        main.findViewById(R.id.tab_user).performClick();
        assertTrue(showing(main) instanceof UserCenterFragment);
        main.findViewById(R.id.home_shot).performClick();
        assertEquals(PhotoShootingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeShotDoesNothingLoggedOut() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.home_shot).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Waits until all four fragments are added, then requires that exactly one of them is not
     * hidden.
     */
    private static Fragment showing(Activity main) throws Exception {
        List<Fragment> shown = new ArrayList<>();
        waitFor("fragments", () -> main.getFragmentManager().getFragments().size() == 4);
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                shown.add(f);
            }
        }
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static Intent tap(Activity main, ListView list, int position) {
        // performItemClick goes through the list's item-click listener, unlike performClick on the
        // row; the intent that listener started is returned, or null if it started none.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return shadowOf(main).getNextStartedActivity();
    }
}
