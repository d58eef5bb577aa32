/*
 * Opens the pager from the second cell of the album grid, swipes to the third photo, taps the
 * three share targets and then saves the shown photo through the long-press sheet. swipeLeft
 * builds the drag from raw touch events. The share taps must start no activity and leave the pager
 * open. The save must write exactly one decodable 600-pixel-wide file to the public DCIM folder.
 */
package com.velleto.ui.photo;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.views.AsyncImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class PhotoDetailPagerActivityTest extends AppHost {

    @Test
    public void swipesSharesWithoutTheAppsAndSavesThePhotoToTheGallery() throws Exception {
        login("13800000001", "123456");
        PhotoAlbumListActivity albums = start(PhotoAlbumListActivity.class);
        ListView rows = albums.findViewById(R.id.album_list);
        waitFor("the album", () -> rows.getChildCount() == 1);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        PhotoGridActivity grid = (PhotoGridActivity) next(albums);
        GridView cells = ((PullToRefreshGridView) grid.findViewById(R.id.photo_grid)).getRefreshableView();
        waitFor("the photos", () -> cells.getChildCount() == 3);
        cells.getChildAt(1).performClick();
        PhotoDetailPagerActivity pager = (PhotoDetailPagerActivity) next(grid);

        ViewPager photos = pager.findViewById(R.id.home_pager);
        // The pager opens at the tapped cell's index, 1.
        assertEquals(1, photos.getCurrentItem());
        swipeLeft(photos);
        // Swiping left advances from item 1 to item 2.
        waitFor("the swipe", () -> photos.getCurrentItem() == 2);
        // Each page's image is found by an id equal to its position, so id 2 is the third photo.
        AsyncImageView shown = photos.findViewById(2);
        // The third photo of the album is p11, after p13 and p12.
        assertEquals("http://www.photos.example/photos/p11.jpg", shown.getUrl());
        // The image must finish loading before the save below has pixels to write.
        waitFor("the photo", () -> shown.getCurrentImage() != null);

        pager.findViewById(R.id.share).performClick();
        assertEquals(View.VISIBLE, pager.findViewById(R.id.share_view).getVisibility());
        pager.findViewById(R.id.share_wechat).performClick();
        pager.findViewById(R.id.share_moment).performClick();
        pager.findViewById(R.id.share_weibo).performClick();
        // None of the share targets starts another activity, and the pager stays open.
        assertNull(shadowOf(pager).getNextStartedActivity());
        assertFalse(pager.isFinishing());

        shown.performLongClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView items = sheet.findViewById(R.id.sheetList);
        // The first entry of the long-press sheet saves the photo.
        items.performItemClick(items.getChildAt(0), 0, 0);
        waitFor("the save", () -> toast() != null);
        assertEquals("图片保存成功！", toast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, saved.length);
        // The saved file must decode, and its width must match the loaded photo's 600 pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(bitmap);
        assertEquals(600, bitmap.getWidth());
    }

    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        // The touches run along the vertical middle so they stay inside the pager.
        float y = view.getHeight() / 2f;
        // All events share the down time t. The moves step x from 230 to 30 in 50-pixel steps 10
        // ms apart, a 250-pixel leftward drag in 60 ms, enough for the pager to turn one page, as
        // the wait after the swipe checks.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 280 - i * 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 30, y, 0));
    }
}
