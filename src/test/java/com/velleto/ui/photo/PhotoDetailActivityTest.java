/*
 * Starts the detail screen with a photo model in the "photo" extra. It checks that the relative
 * image path is shown as a full URL on the photo host, that the image loads 600 pixels wide, and
 * that Back finishes the screen.
 */
package com.velleto.ui.photo;

import android.content.Intent;

import com.velleto.AppHost;
import com.velleto.R;
import com.velleto.api.model.PhotoModel;
import com.velleto.views.AsyncImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PhotoDetailActivityTest extends AppHost {

    @Test
    public void showsThePhotoOfItsExtraUntilBack() throws Exception {
        PhotoModel photo = new PhotoModel();
        photo.image = "/photos/p12.jpg";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity.class);
        intent.putExtra("photo", photo);
        PhotoDetailActivity screen = start(PhotoDetailActivity.class, intent);

        AsyncImageView image = screen.findViewById(R.id.image);
        // The relative path from the extra is prefixed with the host.
        assertEquals("http://www.photos.example/photos/p12.jpg", image.getUrl());
        waitFor("the photo", () -> image.getCurrentImage() != null);
        // 600 pixels is the width of the loaded image, so the full picture was decoded.
        assertEquals(600, image.getCurrentImage().getWidth());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }
}
