/*
 * Checks that tapping a page in the home screen's pager of top events opens that event's detail.
 * The test waits for 10 adapter pages with more than one laid out, moves to page 1 without
 * animation, and clicks the view that pageAt finds at that position.
 */
package com.velleto.ui.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.MainActivity;

import org.junit.Test;

public class HomeFragmentTest extends AppHost {

    @Test
    public void hotEventPagesOpenTheirDetail() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.home_pager);
        // More than one child means the pager has laid out a page beside the first, not merely
        // filled its adapter.
        waitFor("top events", () -> pager.getAdapter().getCount() == 10 && pager.getChildCount() > 1);

        pager.setCurrentItem(1, false);
        waitFor("second page", () -> pager.getChildCount() > 2);
        pageAt(pager, 1).performClick();
        Activity detail = next(main);
        TextView name = detail.findViewById(R.id.activity_title);
        waitFor("detail", () -> "美食摄影工作坊".equals(name.getText().toString()));
    }

    private static View pageAt(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Decor children are not pages, so they are skipped.
            if (((ViewPager.LayoutParams) child.getLayoutParams()).isDecor) {
                continue;
            }
            // Pages sit side by side at multiples of the pager width. With a 720-pixel pager, for
            // example, page 1 starts at left 720; if no child matches, an AssertionError is
            // thrown.
            if (child.getLeft() == position * pager.getWidth()) {
                return child;
            }
        }
        throw new AssertionError("no page " + position);
    }
}
