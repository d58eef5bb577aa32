/*
 * Tests the screen that lists an event's photos for picking. open logs in, opens row 3 of the
 * service list, waits for the three photos and keeps the screen and its grid in fields for box and
 * checked. The first test picks two photos, saves them and checks that the album count grew. The
 * second checks that the select control toggles every box, and that its label and the save
 * button's visibility follow whether anything is selected.
 */
package com.velleto.ui.photo;

import android.app.Activity;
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
import com.velleto.ui.service.MyServiceListActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PhotoNotPickedActivityTest extends AppHost {

    private PhotoNotPickedActivity photos;
    private GridView cells;

    @Test
    public void savesThePickedEventPhotosIntoTheAlbumAndCloses() throws Exception {
        open();
        box(0).performClick();
        box(2).performClick();
        photos.findViewById(R.id.save_bt).performClick();
        // Saving finishes the screen asynchronously, so the toast and result are read only after
        // that.
        waitFor("the save", () -> photos.isFinishing());
        assertEquals("成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(photos).getResultCode());

        PhotoAlbumListActivity albums = start(PhotoAlbumListActivity.class);
        ListView rows = albums.findViewById(R.id.album_list);
        waitFor("the album", () -> rows.getChildCount() == 1);
        // The album held three photos, and the two saved ones make five.
        assertEquals("5", ((TextView) rows.getChildAt(0).findViewById(R.id.album_count)).getText().toString());
    }

    @Test
    public void selectAllAndCancelToggleTheSelectionAndTheSaveButton() throws Exception {
        open();
        View select = photos.findViewById(R.id.select_tv);
        // With nothing selected, the control offers select-all and save is hidden.
        shows("全选", View.GONE);
        select.performClick();
        // Runs pending main-thread work so the boxes are read after the grid has refreshed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, true, true), checked());
        shows("取消选择", View.VISIBLE);
        select.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, false, false), checked());
        shows("全选", View.GONE);

        // Checking a single box is enough to switch the label to cancel and show save, and
        // unchecking it switches both back.
        box(1).performClick();
        shows("取消选择", View.VISIBLE);
        box(1).performClick();
        shows("全选", View.GONE);
    }

    /**
     * Checks the select control's label and the save button's visibility together.
     */
    private void shows(String select, int save) {
        assertEquals(select, ((TextView) photos.findViewById(R.id.select_tv)).getText().toString());
        assertEquals(save, photos.findViewById(R.id.save_bt).getVisibility());
    }

    private void open() throws Exception {
        login("13800000001", "123456");
        MyServiceListActivity services = start(MyServiceListActivity.class);
        ListView list = ((PullToRefreshListView) services.findViewById(R.id.service_list)).getRefreshableView();
        waitFor("the services", () -> list.getChildCount() > 3);
        // Position 3 opens an event's photo picker, as in the service list test.
        list.performItemClick(list.getChildAt(3), 3, 0);
        photos = (PhotoNotPickedActivity) next(services);
        cells = ((PullToRefreshGridView) photos.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the event's photos", () -> cells.getChildCount() == 3);
    }

    private CheckBox box(int i) {
        return cells.getChildAt(i).findViewById(R.id.checkbox);
    }

    private List<Boolean> checked() {
        List<Boolean> checked = new ArrayList<>();
        // Adds one entry per laid-out cell, in grid order.
        for (int i = 0; i < cells.getChildCount(); i++) {
            checked.add(box(i).isChecked());
        }
        return checked;
    }
}
