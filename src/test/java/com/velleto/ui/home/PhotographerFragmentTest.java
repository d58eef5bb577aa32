/*
 * Tests the photographers tab on a tall (h1200dp) screen, which gives the list room to lay out its
 * rows as children, the only rows the helpers read. open logs in, switches to the tab and waits
 * for rows. rows walks the list's children, and names, follows and row read the same filtered
 * children, so their indexes line up. The tests cover the top-photographer gallery, pull refresh,
 * following in all and followed-only modes, the skills filter returned from its own screen, a
 * refused follow flipping back, and a failed gallery load still closing the loading dialog.
 */
package com.velleto.ui.home;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.api.model.PhotographerModel;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.MainActivity;
import com.velleto.ui.photo.PhotographerFilterActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h1200dp")
public class PhotographerFragmentTest extends AppHost {

    /**
     * Set by open or directly by a test. Every helper reads views through it, so it must be set
     * before they are called.
     */
    private MainActivity main;

    @Test
    public void showsTopAndAllPhotographersAndFollowsAndUnfollowsInFollowedOnlyMode() throws Exception {
        open("13800000001");
        ViewPager gallery = main.findViewById(R.id.photographer_pager);
        assertEquals(2, gallery.getAdapter().getCount());
        // Clicking the first gallery page starts the detail screen with the model as a
        // serializable "PHOTOGRAPHER" extra.
        gallery.getChildAt(0).performClick();
        assertEquals("林摄影", ((PhotographerModel) shadowOf(main).getNextStartedActivity()
                .getSerializableExtra("PHOTOGRAPHER")).nickName);

        // A one-element array lets the anonymous observer change a count that the lambdas below
        // can still read.
        int[] changes = {0};
        DataSetObserver counter = new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        };
        // One observer on both adapters counts notifications from either.
        list().getAdapter().registerDataSetObserver(counter);
        gallery.getAdapter().registerDataSetObserver(counter);
        pull(main.findViewById(R.id.photographer_list), 600);
        // A refresh is expected to notify the gallery and then the list once each, so the count
        // reaches 2.
        waitFor("the gallery and the list's one reload after it", () -> changes[0] == 2);
        assertEquals(Arrays.asList("林摄影", "王小白", "阿杰", "陈光影"), names());
        assertEquals(Arrays.asList(true, true, false, false), follows());
        follow("陈光影");
        // A follow notifies once more, which takes the count to 3.
        waitFor("the follow", () -> changes[0] == 3);
        assertEquals(Arrays.asList(true, true, false, true), follows());

        TextView mode = main.findViewById(R.id.photographer_all);
        // The toggle switches to followed-only: the list reloads to the 3 followed rows and the
        // button's text changes to offer the other mode.
        mode.performClick();
        waitFor("the followed", () -> names().size() == 3);
        assertEquals(Arrays.asList("林摄影", "王小白", "陈光影"), names());
        assertEquals("全部", mode.getText().toString());
        follow("王小白");
        // In followed-only mode, unfollowing drops the row from the list itself.
        waitFor("the row to go", () -> names().size() == 2);
        assertEquals(Arrays.asList("林摄影", "陈光影"), names());

        mode.performClick();
        waitFor("all photographers", () -> names().size() == 4);
        // Back in all mode, the unfollow shows as false in second place and the earlier follow as
        // true in fourth.
        assertEquals(Arrays.asList(true, false, false, true), follows());
        assertEquals("10", text(row("陈光影"), R.id.photographer_score));

        // Making every isTop false in the seed leaves no top photographers, so after a refresh the
        // gallery lays out no pages.
        reseed("\"isTop\": true", "\"isTop\": false");
        pull(main.findViewById(R.id.photographer_list), 600);
        waitFor("the emptied gallery", () -> gallery.getChildCount() == 0);
    }

    @Test
    public void aFailedGalleryStillEndsTheLoading() throws Exception {
        login("13800000001", "123456");
        // With requests failing, the wait passes only once every dialog shown has stopped showing,
        // so the loading dialog must close on failure too.
        disconnect();
        main = start(MainActivity.class);
        main.findViewById(R.id.tab_photo).performClick();
        waitFor("the loading to end", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void filterPicksSkillsAndTheListReloadsWithThem() throws Exception {
        open("13800000001");
        main.findViewById(R.id.filter).performClick();
        PhotographerFilterActivity filter = (PhotographerFilterActivity) next(main);
        GridView skills = filter.findViewById(R.id.skills);
        CheckBox all = filter.findViewById(R.id.photographer_filter_all);
        // Only laid-out cells are searched by skill, so all six must be children before picking
        // any.
        waitFor("the skills", () -> skills.getChildCount() == 6);
        assertTrue(all.isChecked());
        skill(skills, "摄影写真").performClick();
        assertFalse(all.isChecked());
        all.performClick();
        // Idling runs the posted updates before the test checks that choosing "all" cleared the
        // single skill picked earlier.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(all.isChecked());
        assertFalse(skill(skills, "摄影写真").isChecked());
        skill(skills, "美食摄影").performClick();
        skill(skills, "飞拍航拍").performClick();
        filter.findViewById(R.id.confirm).performClick();
        // Confirm stores the chosen ids, comma-joined as "5,6", in the filter screen's own intent;
        // returnResult then passes the result back to main.
        assertEquals("5,6", filter.getIntent().getStringExtra("SKILLS"));

        returnResult(filter, main);
        waitFor("the filtered list", () -> names().size() == 2);
        assertEquals(Arrays.asList("王小白", "陈光影"), names());
    }

    @Test
    public void aRefusedFollowFlipsTheBoxBack() throws Exception {
        open("13800000002");
        follow("林摄影");
        // The box flips at once, before the server answers.
        assertTrue(follows().get(0));
        waitFor("the refusal", () -> "网络连接失败，请稍后重试".equals(toast()));
        // Idling after the refusal toast lets the revert run: the box is unchecked again and the
        // score text stays at its old value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(follows().get(0));
        assertEquals("128", text(row("林摄影"), R.id.photographer_score));
    }

    /**
     * Only laid-out grid children are searched. If no box carries the label, an AssertionError is
     * thrown.
     */
    private static CheckBox skill(GridView skills, String label) {
        for (int i = 0; i < skills.getChildCount(); i++) {
            CheckBox box = skills.getChildAt(i).findViewById(R.id.name);
            if (label.equals(box.getText().toString())) {
                return box;
            }
        }
        throw new AssertionError("no skill " + label);
    }

    private void open(String phone) throws Exception {
        login(phone, "123456");
        main = start(MainActivity.class);
        main.findViewById(R.id.tab_photo).performClick();
        waitFor("the photographers", () -> !names().isEmpty());
    }

    private void follow(String name) {
        row(name).findViewById(R.id.photographer_follow).performClick();
    }

    private ListView list() {
        return ((PullToRefreshListView) main.findViewById(R.id.photographer_list)).getRefreshableView();
    }

    /**
     * Children without a photographer_name view are skipped. This is why every helper built on
     * rows indexes the same set of rows.
     */
    private <T> List<T> rows(Function<View, T> value) {
        List<T> values = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getChildAt(i).findViewById(R.id.photographer_name) != null) {
                values.add(value.apply(list().getChildAt(i)));
            }
        }
        return values;
    }

    /**
     * Uses the index from names, which filters the same children. An absent name gives indexOf -1,
     * and get(-1) then throws.
     */
    private View row(String name) {
        return rows(row -> row).get(names().indexOf(name));
    }

    private List<String> names() {
        return rows(row -> text(row, R.id.photographer_name));
    }

    private List<Boolean> follows() {
        return rows(row -> ((CheckBox) row.findViewById(R.id.photographer_follow)).isChecked());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
