/*
 * Follows the user centre to the album list and checks its single row's name, photo count and
 * cover, then deletes photos through the grid screen and checks that the list reloads. The albums
 * and rows fields hold the open list for the helpers. delete opens the row and enters edit mode,
 * then selects and deletes the first count cells. It waits for the grid to shrink and hands the
 * grid's result back to the list. text and cover read views of the first row.
 */
package com.velleto.ui.photo;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.ui.MainActivity;
import com.velleto.views.AsyncImageView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PhotoAlbumListActivityTest extends AppHost {

    private PhotoAlbumListActivity albums;
    private ListView rows;

    @Test
    public void showsTheAlbumWithCoverAndCountAndReloadsAfterDeletions() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.center_item_album).performClick();
        albums = (PhotoAlbumListActivity) next(main);
        rows = albums.findViewById(R.id.album_list);
        waitFor("the album", () -> rows.getChildCount() == 1);
        assertEquals("默认相册", text(R.id.album_name));
        assertEquals("3", text(R.id.album_count));
        // The cover is the first of the album's three photos, p13.
        assertEquals("http://www.photos.example/photos/p13.jpg", cover());

        // Deleting the first cell removes p13, so the count drops to 2 and the cover becomes p12.
        delete(1);
        waitFor("the reloaded album", () -> "2".equals(text(R.id.album_count)));
        assertEquals("http://www.photos.example/photos/p12.jpg", cover());
        delete(2);
        // Deleting the last two photos empties the album, and the list then shows no row at all.
        waitFor("the emptied album", () -> rows.getChildCount() == 0);
    }

    private void delete(int count) throws Exception {
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PhotoGridActivity grid = (PhotoGridActivity) next(albums);
        assertEquals("瑞拍相册", ((TextView) grid.findViewById(R.id.title)).getText().toString());
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the photos", () -> cells.getChildCount() > 0);
        // Computed before deleting, so the wait below knows how many cells should remain.
        int left = cells.getChildCount() - count;
        grid.findViewById(R.id.edit).performClick();
        // Cells are selected from the front of the grid, so delete(1) removes the cover photo.
        for (int i = 0; i < count; i++) {
            cells.getChildAt(i).performClick();
        }
        grid.findViewById(R.id.delete).performClick();
        waitFor("the deletion", () -> cells.getChildCount() == left);
        // Back closes the grid, and returnResult delivers its result to the album list, after
        // which the caller waits for the list to change.
        grid.findViewById(R.id.back).performClick();
        returnResult(grid, albums);
    }

    private String text(int id) {
        return ((TextView) rows.getChildAt(0).findViewById(id)).getText().toString();
    }

    private String cover() {
        return ((AsyncImageView) rows.getChildAt(0).findViewById(R.id.album_cover)).getUrl();
    }
}
