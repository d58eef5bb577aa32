/*
 * Shows one photo full screen: it reads the PhotoModel passed under EXTRA_PHOTO and loads its
 * image path, appended to a fixed host prefix, into an AsyncImageView; the back button closes the
 * screen.
 */
package com.velleto.ui.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.velleto.R;
import com.velleto.api.model.PhotoModel;
import com.velleto.views.AsyncImageView;

public class PhotoDetailActivity extends Activity {

    /**
     * The caller must put a serializable PhotoModel under this key before starting the screen.
     */
    public static final String EXTRA_PHOTO = "photo";
    private AsyncImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageView = (AsyncImageView) findViewById(R.id.image);
        PhotoModel photo = (PhotoModel) getIntent().getSerializableExtra(EXTRA_PHOTO);
        imageView.setImageUrl("http://www.photos.example" + photo.image);
    }
}
