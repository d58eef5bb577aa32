/*
 * Lets the user crop an image to a square and returns the path of the saved crop to the caller.
 * The "path" extra is either a local file path, which is used at once, or a URI that Universal
 * Image Loader fetches and writes to a temporary JPEG before cropping starts. The confirm button
 * asks the FilterImageView to save the crop. Its onCropSaveSuccess callback then sets RESULT_OK
 * with the new path and finishes.
 */
package com.velleto.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.hud.ProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.utils.LogUtils;
import com.velleto.utils.MyToast;
import com.velleto.views.FilterImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class AvatarCropActivity extends BaseActivity implements View.OnClickListener {
    private FilterImageView cropView;

    /**
     * Source image path. It is replaced by the temporary file's path once a fetched image has been
     * written locally.
     */
    private String path;
    private ProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop);
        cropView = (FilterImageView) findViewById(R.id.crop_view);
        cropView.setOnImageHandlingListener(new FilterImageView.OnImageHandlingListener() {
            @Override
            public void onSaveSuccess(String path) {
            }

            @Override
            public void onCropSaveSuccess(String path) {
                // Reuses the launching intent as the result, so its other extras go back to the
                // caller too, and "path" now holds the cropped file instead of the source.
                Intent intent = getIntent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);

        path = getIntent().getStringExtra("path");
        // A leading slash is taken as a local file path; anything else is fetched through
        // ImageLoader.
        if (path.startsWith("/")) {
            cropView.setImagePath(path);
            cropView.setCropEnabled(true);
            // A 1:1 ratio that is fixed keeps the crop box square while the user resizes it.
            cropView.setAspectRatio(1, 1);
            cropView.setFixedAspectRatio(true);
        } else {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.loadImage(path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    hud = ProgressHUD.show(mContext, getString(R.string.loading), false, true, null);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (hud != null) {
                        hud.dismiss();
                    }
                    MyToast.showNetworkError(mContext);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (hud != null) {
                        hud.dismiss();
                    }
                    // The temp folder on external storage is created when missing or when it is
                    // not a directory; mkdirs also creates any missing parents.
                    File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/velleto/temp");
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    // The file is named by the current time in milliseconds, so each fetched image
                    // gets its own file.
                    File saveFile = new File(folder, new Date().getTime()+".jpg");
                    try {
                        FileOutputStream outputStream = new FileOutputStream(saveFile);
                        try {
                            // Quality 100 is the highest JPEG setting, which keeps re-encoding
                            // loss small before cropping.
                            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }
                        LogUtils.i("已经保存");
                        path = saveFile.getAbsolutePath();
                    } catch (Exception e) {
                    }
                    // path is the new temp file if the write completed; otherwise it still holds
                    // the value taken from the intent.
                    cropView.setImagePath(path);
                    cropView.setCropEnabled(true);
                    cropView.setAspectRatio(1, 1);
                    cropView.setFixedAspectRatio(true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.confirm:
                // The result is not produced here. It arrives through onCropSaveSuccess, which
                // sets the result and closes the screen.
                cropView.saveCrop();
                break;
        }
    }
}
