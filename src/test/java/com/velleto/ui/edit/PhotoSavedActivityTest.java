/*
 * Opens the saved-photo screen on a 300x200 blue JPEG passed by EXTRA_PATH and checks that the
 * image is shown at full width. The share buttons are pressed but start no screen and leave it
 * open, while the album button opens the album list and finishes this screen.
 */
package com.velleto.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.photo.PhotoAlbumListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoSavedActivityTest extends AppHost {

    @Test
    public void showsThePhotoSharesHarmlesslyAndLeadsToTheAlbum() throws Exception {
        login("13800000001", "123456");
        // The file lives in the app's external files dir, and its path is the only input the
        // screen gets.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "saved.jpg");
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Activity saved = start(PhotoSavedActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoSavedActivity.class)
                .putExtra(PhotoSavedActivity.EXTRA_PATH, photo.getPath()));
        Bitmap shown = ((BitmapDrawable) ((ImageView) saved.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());

        for (int id : new int[]{R.id.share_wechat, R.id.share_moment, R.id.share_weibo}) {
            saved.findViewById(id).performClick();
        }
        // getNextStartedActivity returns null, so none of the three share taps started a screen.
        assertNull(shadowOf(saved).getNextStartedActivity());
        assertFalse(saved.isFinishing());

        saved.findViewById(R.id.goto_album).performClick();
        assertEquals(PhotoAlbumListActivity.class, next(saved).getClass());
        // Going to the album also closes this screen.
        assertTrue(saved.isFinishing());
    }
}
