package com.velleto.ui.edit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.utils.FileUtils;
import com.velleto.utils.MyToast;

import java.io.File;
import java.util.Date;

/**
 * Takes a photo with the device camera into a file of the temp folder. With the "EDIT" extra false
 * the file's path is returned as the "path" extra with RESULT_OK; otherwise (the default) the
 * editor opens on it.
 */
public class PhotoShootingActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 1;
    private static final String STATE_PATH = "path";

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_shooting);
        // Recreated while the camera was showing: the camera is already running.
        if (savedInstanceState != null) {
            photoFile = new File(savedInstanceState.getString(STATE_PATH));
            return;
        }
        photoFile = new File(FileUtils.getTempDir(), new Date().getTime() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        if (intent.resolveActivity(getPackageManager()) == null) {
            MyToast.makeText(mContext, R.string.camera_unavailable, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_PATH, photoFile.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CAMERA == requestCode && RESULT_OK == resultCode && photoFile.exists()) {
            String path = photoFile.getAbsolutePath();
            if (getIntent().getBooleanExtra("EDIT", true)) {
                Intent intent = new Intent(mContext, PhotoEditActivity.class);
                intent.putExtra(PhotoEditActivity.EXTRA_PATH, path);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("path", path);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }
}
