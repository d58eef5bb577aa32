/*
 * Reaches a photographer's first showreel from the main screen's photo tab and checks the grid as
 * its owner and as a visitor. openLinsFirstShowreelAs logs in with the given phone, finds the
 * photographer's row by its name text, opens the first album on the detail screen and stores the
 * grid in the grid field. cell, box and images read the grid's laid-out children, and images gives
 * each cell's image path with the host removed. The owner can open the pager with sharing allowed
 * and delete selected photos, while a visitor gets neither the edit button nor sharing. Leaving
 * select mode clears the selection. The last test seeds eight extra photos so the first load fills
 * one page and a pull up adds the rest.
 */
package com.velleto.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.pullrefreshload.PullToRefreshListView;
import com.velleto.ui.MainActivity;
import com.velleto.views.AsyncImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoGridActivityTest extends AppHost {

    private PhotoGridActivity grid;

    @Test
    public void ownerOpensAShowreelSharesAPhotoAndDeletesTwo() throws Exception {
        openLinsFirstShowreelAs("13800000002");
        assertEquals("樱花人像", ((TextView) grid.findViewById(R.id.title)).getText().toString());
        // The grid lists p3, p2, p1 in that order.
        assertEquals(Arrays.asList("/photos/p3.jpg", "/photos/p2.jpg", "/photos/p1.jpg"), images());

        cell(1).performClick();
        // Tapping a cell starts the pager with the tapped index, all three photos and the sharing
        // flag.
        Intent pager = shadowOf(grid).getNextStartedActivity();
        assertEquals(PhotoDetailPagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(1, pager.getIntExtra("SELECTED", -1));
        assertEquals(3, ((List<?>) pager.getSerializableExtra("PHOTOS")).size());
        assertTrue(pager.getBooleanExtra("SHAREABLE", false));

        grid.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, grid.findViewById(R.id.delete_area).getVisibility());
        cell(0).performClick();
        cell(2).performClick();
        // Selecting cells 0 and 2 deletes p3 and p1, leaving p2.
        grid.findViewById(R.id.delete).performClick();
        waitFor("the deletion", () -> images().size() == 1);
        assertEquals(Arrays.asList("/photos/p2.jpg"), images());
        // After the deletion, select mode ends and the delete area is hidden again.
        assertEquals(View.GONE, grid.findViewById(R.id.delete_area).getVisibility());
        // The grid records RESULT_OK after a deletion; the select-mode test shows it stays
        // RESULT_CANCELED when nothing was deleted.
        assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());

        // Reopening with the same intent still shows a single photo, so the deletion persisted
        // beyond the first grid's views.
        grid = start(PhotoGridActivity.class, grid.getIntent());
        waitFor("the reloaded showreel", () -> images().size() == 1);
    }

    @Test
    public void aVisitorCanNeitherSelectNorShare() throws Exception {
        openLinsFirstShowreelAs("13800000001");
        assertEquals(View.GONE, grid.findViewById(R.id.edit).getVisibility());
        cell(0).performClick();
        // With true as the default, the assertion fails unless the extra is present and false.
        assertFalse(shadowOf(grid).getNextStartedActivity().getBooleanExtra("SHAREABLE", true));
    }

    @Test
    public void leavingSelectModeDropsTheSelectionSoTheDeleteIsRefused() throws Exception {
        openLinsFirstShowreelAs("13800000002");
        View edit = grid.findViewById(R.id.edit);
        edit.performClick();
        cell(0).performClick();
        assertTrue(box(0).isChecked());
        edit.performClick();
        // Runs pending main-thread work so the grid's refresh is applied before the checkbox is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, box(0).getVisibility());
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Re-entering select mode shows the box unchecked, so leaving the mode dropped the
        // selection.
        assertFalse(box(0).isChecked());

        // With nothing selected, the delete is refused with the network failure toast, no photo is
        // removed and no OK result is set.
        grid.findViewById(R.id.delete).performClick();
        waitFor("the refusal", () -> "网络连接失败，请稍后重试".equals(toast()));
        assertEquals(3, images().size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(grid).getResultCode());
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void pullingUpAddsTheNextPage() throws Exception {
        // Builds eight photos, p20 to p27, in user u2's showreel s1 with day values -20 to -27,
        // each entry followed by a comma.
        StringBuilder photos = new StringBuilder("\"photos\": [");
        for (int i = 20; i < 28; i++) {
            photos.append("{\"id\": \"p" + i + "\", \"userId\": \"u2\", \"showreelId\": \"s1\", \"day\": -" + i
                    + ", \"image\": \"/photos/p" + i + ".jpg\"},");
        }
        // reseed puts them right after the opening of the photo array, so the trailing comma joins
        // them to the existing entries; with the three original photos the showreel holds eleven.
        reseed("\"photos\": [", photos.toString());
        openLinsFirstShowreelAs("13800000001");
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView();
        // The first load holds ten photos.
        assertEquals(10, cells.getCount());
        pull(grid.findViewById(R.id.photo_grid), -600);
        waitFor("the next page", () -> cells.getCount() == 11);
        // The second page brings the one remaining photo, and p1 appears as the eleventh item.
        assertEquals("/photos/p1.jpg", images().get(10));
    }

    private void openLinsFirstShowreelAs(String phone) throws Exception {
        login(phone, "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_photo).performClick();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.photographer_list)).getRefreshableView();
        // The photographer list fills asynchronously, so the row is awaited before it is tapped.
        waitFor("林摄影's row", () -> row(list, "林摄影") != null);
        row(list, "林摄影").performClick();
        Activity detail = next(main);
        GridView albums = detail.findViewById(R.id.photographer_album);
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        grid = (PhotoGridActivity) next(detail);
        // Returns once the grid has at least one photo.
        waitFor("the photos", () -> !images().isEmpty());
    }

    private static View row(ListView list, String name) {
        // Only laid-out children are searched, so a row scrolled off screen yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nameView = list.getChildAt(i).findViewById(R.id.photographer_name);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private View cell(int i) {
        return ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView().getChildAt(i);
    }

    private CheckBox box(int i) {
        return cell(i).findViewById(R.id.checkbox);
    }

    private List<String> images() {
        List<String> images = new ArrayList<>();
        // Stops at the first missing child, so only laid-out cells are read.
        for (int i = 0; cell(i) != null; i++) {
            String url = ((AsyncImageView) cell(i).findViewById(R.id.imageview)).getUrl();
            // Strips the host so the assertions compare relative paths.
            images.add(url.replace("http://www.photos.example", ""));
        }
        return images;
    }
}
