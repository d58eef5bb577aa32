package com.velleto.ui.photo;

import android.view.View;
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

    @Test
    public void showsTheAlbumWithItsCountAndReloadsAfterADeletion() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.center_item_album).performClick();
        PhotoAlbumListActivity albums = (PhotoAlbumListActivity) next(main);
        ListView rows = albums.findViewById(R.id.album_list);
        waitFor("the album", () -> rows.getChildCount() == 1);
        assertEquals("默认相册", text(rows.getChildAt(0), R.id.album_name));
        assertEquals("3", text(rows.getChildAt(0), R.id.album_count));
        assertEquals("http://www.photos.example/photos/p13.jpg",
                ((AsyncImageView) rows.getChildAt(0).findViewById(R.id.album_cover)).getUrl());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PhotoGridActivity grid = (PhotoGridActivity) next(albums);
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the photos", () -> cells.getChildCount() == 3);
        assertEquals("瑞拍相册", text(grid.getWindow().getDecorView(), R.id.title));
        grid.findViewById(R.id.edit).performClick();
        cells.getChildAt(0).performClick();
        grid.findViewById(R.id.delete).performClick();
        waitFor("the deletion", () -> cells.getChildCount() == 2);
        grid.findViewById(R.id.back).performClick();

        returnResult(grid, albums);
        waitFor("the reloaded album", () -> "2".equals(text(rows.getChildAt(0), R.id.album_count)));
        assertEquals("http://www.photos.example/photos/p12.jpg",
                ((AsyncImageView) rows.getChildAt(0).findViewById(R.id.album_cover)).getUrl());
    }

    @Test
    public void anAlbumEmptiedByDeletionsLeavesNoRow() throws Exception {
        login("13800000001", "123456");
        PhotoAlbumListActivity albums = start(PhotoAlbumListActivity.class);
        ListView rows = albums.findViewById(R.id.album_list);
        waitFor("the album", () -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PhotoGridActivity grid = (PhotoGridActivity) next(albums);
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the photos", () -> cells.getChildCount() == 3);
        grid.findViewById(R.id.edit).performClick();
        for (int i = 0; i < 3; i++) {
            cells.getChildAt(i).performClick();
        }
        grid.findViewById(R.id.delete).performClick();
        waitFor("the deletion", () -> cells.getChildCount() == 0);
        grid.findViewById(R.id.back).performClick();

        returnResult(grid, albums);
        waitFor("the reloaded album", () -> rows.getChildCount() == 0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
