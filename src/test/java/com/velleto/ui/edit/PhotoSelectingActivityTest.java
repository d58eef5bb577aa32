/*
 * Tests the photo picker in two modes: the phone gallery, served by the fake MediaStore provider
 * Gallery, and the app album after a login. A gallery row whose file is missing gives a toast and
 * starts nothing; a valid row opens a detail screen whose confirm button, labelled per mode, sends
 * the path back, and the picker finishes with RESULT_OK carrying it.
 */
package com.velleto.ui.edit;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velleto.AppHost;
import com.velleto.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoSelectingActivityTest extends AppHost {

    @Test
    public void picksAPhotoFromThePhoneGalleryOrTheAppAlbum() throws Exception {
        File photo = galleryPhoto("a.jpg");
        // Row 0 points to a file never written, so opening it must fail; row 1 is the real photo.
        Gallery.paths = new String[]{new File(photo.getParent(), "gone.jpg").getPath(), photo.getPath()};
        // Registers Gallery under the MediaStore authority so the picker's image queries reach it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        PhotoSelectingActivity picker = start(PhotoSelectingActivity.class, pickerIntent(true));
        GridView grid = picker.findViewById(R.id.photo_grid);
        waitFor("the gallery", () -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 0, 0);
        assertEquals("图片已损坏", toast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // In gallery mode the confirm button reads 编辑 and the picked file's path comes back.
        assertEquals(photo.getPath(), pick(picker, 1, "编辑"));

        login("13800000001", "123456");
        // Album mode needs the login above; edit is false, so the confirm button reads 完成 and an
        // album URL comes back.
        PhotoSelectingActivity album = start(PhotoSelectingActivity.class, pickerIntent(false).putExtra("edit", false));
        GridView albumGrid = album.findViewById(R.id.photo_grid);
        waitFor("the album", () -> albumGrid.getAdapter().getCount() == 3);
        assertEquals("http://www.photo-host.example/photos/p12.jpg", pick(album, 1, "完成"));
    }

    private static Intent pickerIntent(boolean local) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoSelectingActivity.class).putExtra("LOCAL", local);
    }

    /** Opens the photo at the position, confirms it there, and returns the path the picker hands back. */
    private static String pick(PhotoSelectingActivity picker, int position, String confirmText) throws Exception {
        ((GridView) picker.findViewById(R.id.photo_grid)).performItemClick(null, position, 0);
        // Opening an item starts a detail screen; the picker waits for it to answer.
        Activity detail = next(picker);
        waitFor("the photo", () -> ((ImageView) detail.findViewById(R.id.image)).getDrawable() != null);
        TextView confirm = detail.findViewById(R.id.confirm);
        assertEquals(confirmText, confirm.getText());
        confirm.performClick();
        // The detail's result is handed back by hand, and the picker then finishes with the path.
        returnResult(detail, picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getStringExtra("path");
    }

    /** A noisy 400x300 JPEG, well over 100 KiB, in the phone's camera folder. */
    private static File galleryPhoto(String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        int[] noise = new Random(1).ints(400 * 300).map(colour -> colour | 0xff000000).toArray();
        Bitmap bitmap = Bitmap.createBitmap(noise, 400, 300, Bitmap.Config.ARGB_8888);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        assertTrue(file.length() >= 100 * 1024);
        return file;
    }

    /** Plays MediaStore: answers the image query with a row for each path, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static and must be set before the provider is queried; query reads it on every call.
         */
        static String[] paths;

        /**
         * Values are placed by position, so the requested projection must have exactly these five
         * columns in this order, or addRow throws. Selection and order are ignored, and every row
         * reports a size of 200 KiB and DCIM as its folder. For two paths the rows carry 1 and 2
         * in the fourth column.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < paths.length; i++) {
                File file = new File(paths[i]);
                cursor.addRow(new Object[]{file.getPath(), "DCIM", 200 * 1024, i + 1, file.getName()});
            }
            return cursor;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
