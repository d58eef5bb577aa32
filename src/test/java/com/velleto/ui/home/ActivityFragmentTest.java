/*
 * Tests the events tab of the main screen against seeded server data. eventsTab switches to the
 * tab and waits for the first page of 12 rows. footer builds the adapter's last view, which is the
 * load-more row, and name reads a row's title. The tests cover paging through the footer, a pull
 * refresh that goes back to the first page, switching to ended events, opening a detail screen,
 * and a logged-out tap sending the user to the opening screen.
 */
package com.velleto.ui.home;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.OpeningActivity;
import com.velleto.R;
import com.velleto.ui.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ActivityFragmentTest extends AppHost {

    @Test
    public void listsHotAndEndedEventsPagesRefreshesAndOpensTheTappedOne() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        ListView list = eventsTab(main);
        footer(list).performClick();
        // A count of 14 shows the next page was appended to the 12 rows already listed rather than
        // replacing them.
        waitFor("next page", () -> list.getCount() == 14);
        assertEquals("商务形象照专场", name(list, 12));

        pull(list, 600);
        // A pull refresh reloads from the first page, so the count drops back from 14 to 12.
        waitFor("refreshed", () -> list.getCount() == 12);

        main.findViewById(R.id.activity_end).performClick();
        waitFor("ended events", () -> list.getCount() == 6);
        // The detail screen fills its title asynchronously, hence the wait on the text.
        list.performItemClick(null, 2, 0);
        TextView title = next(main).findViewById(R.id.activity_title);
        waitFor("detail", () -> "秋叶森林人像".equals(title.getText().toString()));
    }

    @Test
    public void loadsMoreOnlyWhileTheServerReportsANextPage() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = eventsTab(main);
        assertEquals(View.VISIBLE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
        footer(list).performClick();
        waitFor("last page", () -> list.getCount() == 14);
        // Once the server reports no further page, the footer's first child is hidden and the
        // footer no longer handles clicks, so performClick returns false.
        assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());
        assertFalse(footer(list).performClick());

        main.findViewById(R.id.activity_end).performClick();
        waitFor("ended events", () -> list.getCount() == 6);
        assertEquals(View.GONE, ((ViewGroup) footer(list)).getChildAt(0).getVisibility());

        // Removing the minus sign from every finishDay in the seed leaves no event ended, so after
        // a refresh the count falls to 2.
        reseed("\"finishDay\": -", "\"finishDay\": ");
        pull(list, 600);
        waitFor("no ended events", () -> list.getCount() == 2);
    }

    @Test
    public void aTapLoggedOutOpensTheOpeningScreen() throws Exception {
        MainActivity main = start(MainActivity.class);
        ListView list = eventsTab(main);
        // No one is logged in here, so tapping a row must open the opening screen and finish the
        // main screen.
        list.performItemClick(null, 1, 0);
        assertEquals(OpeningActivity.class, next(main).getClass());
        assertTrue(main.isFinishing());
    }

    private static ListView eventsTab(Activity main) throws Exception {
        main.findViewById(R.id.tab_activity).performClick();
        ListView list = main.findViewById(R.id.activity_list);
        waitFor("events", () -> list.getCount() == 12);
        assertEquals("古镇人文纪实", name(list, 1));
        return list;
    }

    private static View footer(ListView list) {
        // The footer sits at the last adapter position, getCount()-1. A fresh view is built on
        // each call, so it reflects the adapter's current state.
        return list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    private static String name(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }
}
