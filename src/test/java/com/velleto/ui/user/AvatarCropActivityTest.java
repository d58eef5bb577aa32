/*
 * Changes the avatar from the user centre through two of its sources and checks that the crop
 * screen writes a square image and that the stored login gets a new portrait path. choose logs in,
 * clears temp files, installs the camera from the shooting test, opens the avatar sheet and picks
 * the source, keeping the main screen in main. cropAndUpload takes the crop screen main started,
 * waits for its image and confirms. It then checks the file's size, returns the result to main and
 * waits until the stored portrait changes. The second test deletes the app's temp folder and its
 * parent before cropping, and the crop must still write its file.
 */
package com.velleto.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.MainActivity;
import com.velleto.ui.edit.PhotoShootingActivityTest;
import com.velleto.utils.FileUtils;
import com.velleto.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AvatarCropActivityTest extends AppHost {
    private MainActivity main;

    @Test
    public void aShotBecomesTheSquareAvatarOnTheServer() throws Exception {
        // Source 0 is the camera, and the shot's result goes back to main, which then starts the
        // crop screen.
        Activity shooting = choose(0);
        PhotoShootingActivityTest.shoot(shooting, Activity.RESULT_OK);
        returnResult(shooting, main);

        String portrait = cropAndUpload(300);
        // The portrait path starts with /upload/u1_, and the path itself is the failure message.
        assertTrue(portrait, portrait.startsWith("/upload/u1_"));
        // A fresh login reports the same portrait, so the change was stored beyond the local login
        // model.
        assertEquals(portrait, login("13800000001", "123456").portraitUrl);
    }

    @Test
    public void aPhotoOfTheAppAlbumIsCroppedSquareToo() throws Exception {
        Activity picker = choose(2);
        GridView grid = picker.findViewById(R.id.photo_grid);
        waitFor("the album", () -> grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        Activity detail = next(picker);
        detail.findViewById(R.id.confirm).performClick();
        // The chosen photo travels back through the picker to main.
        returnResult(detail, picker);
        returnResult(picker, main);

        FileUtils.getTempDir().delete(); // the app's folder is gone, e.g. cleared by the user
        FileUtils.getTempDir().getParentFile().delete();
        // The album photo crops to a 400-pixel square, where the camera shot gave 300.
        assertTrue(cropAndUpload(400).startsWith("/upload/u1_"));
    }

    /** Opens the user centre and picks the avatar's source: 0 camera, 1 phone album, 2 app album. */
    private Activity choose(int source) throws Exception {
        login("13800000001", "123456");
        FileUtils.cleanTempFiles(); // as StartActivity does at every start
        PhotoShootingActivityTest.installCamera();
        main = start(MainActivity.class);
        main.findViewById(R.id.tab_user).performClick();
        main.findViewById(R.id.user_center_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ListView) sheet.findViewById(R.id.sheetList)).performItemClick(null, source, 0);
        return next(main);
    }

    /** Confirms the crop screen that the user centre opened; returns the stored login's new portrait. */
    private String cropAndUpload(int side) throws Exception {
        Activity crop = next(main);
        assertEquals(AvatarCropActivity.class, crop.getClass());
        // Recorded before confirming so the wait below can tell when the portrait changes.
        String before = UserUtils.getLoginModel(main).portraitUrl;
        waitFor("the photo", () -> ((ImageView) crop.findViewById(R.id.crop_view)).getDrawable() != null);
        crop.findViewById(R.id.confirm).performClick();
        waitFor("the crop", crop::isFinishing);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read, not the pixels.
        BitmapFactory.decodeFile(crop.getIntent().getStringExtra("path"), size);
        assertEquals(side, size.outWidth);
        assertEquals(side, size.outHeight);

        returnResult(crop, main);
        // The new portrait arrives asynchronously after the result reaches main.
        waitFor("the new portrait", () -> !UserUtils.getLoginModel(main).portraitUrl.equals(before));
        return UserUtils.getLoginModel(main).portraitUrl;
    }
}
