/*
 * Tests the photo-capture screen in Robolectric by acting as the device camera. installCamera
 * registers a resolver for the image-capture intent so the screen can launch it. shoot takes the
 * capture request the screen has already issued, writes a test image to the location the screen
 * asked for, and delivers the result. The first test follows a shot from the home screen into the
 * editor, then reopens the screen with "EDIT" false so the path comes back to the caller instead.
 * The second checks that a missing camera or a cancelled shot finishes the screen without starting
 * anything.
 */
package com.velleto.ui.edit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.ui.MainActivity;
import com.velleto.ui.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoShootingActivityTest extends AppHost {

    @Test
    public void theShotOpensTheEditorOrComesBackAsAPath() throws Exception {
        login("13800000001", "123456");
        installCamera();
        StartActivity startScreen = start(StartActivity.class);
        // Advancing the main looper two seconds lets the start screen's delayed hand-off to the
        // main screen run, so next can pick up the activity it launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        MainActivity main = (MainActivity) next(startScreen);
        main.findViewById(R.id.home_shot).performClick();
        Activity shooting = next(main);

        // Opened from the home button with no "EDIT" extra, a successful shot leads on to the
        // editor and finishes the capture screen.
        File shot = shoot(shooting, Activity.RESULT_OK);
        PhotoEditActivity editor = (PhotoEditActivity) next(shooting);
        assertTrue(shooting.isFinishing());
        assertEquals(shot.getPath(), editor.getIntent().getStringExtra(PhotoEditActivity.EXTRA_PATH));
        // An intrinsic width of 400 matches the width shoot writes, which ties the image the
        // editor shows to the file that was shot.
        assertEquals(400, ((ImageView) editor.findViewById(R.id.edit_imageview)).getDrawable().getIntrinsicWidth());

        // Started directly with "EDIT" false, the screen must hand the path back as its result
        // under "path" rather than open the editor.
        shooting = start(PhotoShootingActivity.class, new Intent(main, PhotoShootingActivity.class).putExtra("EDIT", false));
        shot = shoot(shooting, Activity.RESULT_OK);
        assertTrue(shooting.isFinishing());
        assertNull(shadowOf(shooting).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(shooting).getResultCode());
        assertEquals(shot.getPath(), shadowOf(shooting).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void withoutACameraOrShotNothingGoesOn() throws Exception {
        // No camera is registered yet in this test, so the capture intent resolves to nothing and
        // the screen must toast and finish.
        Activity shooting = start(PhotoShootingActivity.class);
        assertEquals("无法打开相机", toast());
        assertTrue(shooting.isFinishing());

        installCamera();
        shooting = start(PhotoShootingActivity.class);
        // A cancelled shot writes no file, and the screen must finish with RESULT_CANCELED and
        // start nothing.
        shoot(shooting, Activity.RESULT_CANCELED);
        assertTrue(shooting.isFinishing());
        assertNull(shadowOf(shooting).getNextStartedActivity());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shooting).getResultCode());
    }

    /**
     * Static so that other tests can reuse it. Without this resolver, ACTION_IMAGE_CAPTURE
     * resolves to no activity and the screen takes its no-camera path.
     */
    public static void installCamera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.camera";
        info.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /**
     * Plays the camera app: when it answers RESULT_OK it writes a 400x300 JPEG to EXTRA_OUTPUT,
     * red, green, blue and white in its top left, top right, bottom left and bottom right.
     */
    public static File shoot(Activity shooting, int resultCode) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(shooting).getNextStartedActivityForResult();
        // A request for a result is also recorded as a plain started activity. Popping it here
        // keeps later getNextStartedActivity and next calls from returning the camera intent
        // instead of whatever the screen does with the result.
        shadowOf(shooting).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The path is taken from the Uri the screen put in EXTRA_OUTPUT, so the image is written
        // exactly where the screen will look for it.
        File file = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 400; x++) {
                    // The colour index is (y/150)*2 + x/200. For example, x=250 and y=100 gives
                    // 0*2+1=1, green in the top right, while x=50 and y=200 gives 1*2+0=2, blue in
                    // the bottom left.
                    bitmap.setPixel(x, y, colours[(y / 150) * 2 + x / 200]);
                }
            }
            // Try-with-resources closes the stream before the result is delivered, so the file is
            // complete when the screen reads it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // The result carries no data Intent, so the screen has to rely on the output path it chose
        // itself.
        shadowOf(shooting).receiveResult(camera.intent, resultCode, null);
        return file;
    }
}
