/*
 * Shows a grid of photos, either from the device's MediaStore or from the user's server album, and
 * returns the chosen photo's path to the caller. The boolean "LOCAL" extra (true when absent)
 * picks the mode once in onCreate; that flag then decides which list the adapter shows and how a
 * tap builds the path. Local rows are queried on a background thread and handed to the grid on the
 * UI thread, while server rows come from the "myShowreel" request. A tap stores the path in a
 * field, opens PhotoSelectDetailActivity for a result, and on RESULT_OK returns that same stored
 * path and finishes.
 */
package com.velleto.ui.edit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.PhotoModel;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * 照片选择
 */
public class PhotoSelectingActivity extends BaseActivity {

    /**
     * Intent extra key; a caller that omits it gets local mode.
     */
    public static final String EXTRA_FROM_LOCAL = "LOCAL";

    /**
     * Local photo rows; they are added only on the UI thread after the background query finishes.
     */
    private ArrayList<FileInfo> images = new ArrayList<>();

    /**
     * Server album entries; each non-empty successful response replaces the whole list.
     */
    private ArrayList<PhotoModel> photoModels = new ArrayList<>();

    private ProgressHUD hud;

    /**
     * Set once in onCreate before any loading; the adapter and the click handler both branch on
     * it.
     */
    private boolean isFromLocal = true;

    private static final int REQUEST_SELECT = 1000;

    /**
     * Path of the last tapped photo, kept so onActivityResult returns exactly the value the detail
     * screen was given.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_selecting);
        isFromLocal = getIntent().getBooleanExtra(EXTRA_FROM_LOCAL, true);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.title);
        // Local mode reads MediaStore; any other mode asks the server for the album.
        if (isFromLocal) {
            loadDataFromLocal(this);
            titleView.setText(R.string.camera_album);
        } else {
            loadData();
            titleView.setText(R.string.velleto_album);
        }
        GridView gridView = (GridView) findViewById(R.id.photo_grid);
        // The adapter field is initialised with the instance, before onCreate runs, so it already
        // exists here.
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotoSelectingActivity.this, PhotoSelectDetailActivity.class);
                if (isFromLocal) {
                    // Grid positions map straight to list indices, so position 0 is the newest
                    // local photo.
                    path = images.get(position).getFilePath();
                    File file = new File(path);
                    // The MediaStore path can point to a file that no longer exists; in that case
                    // a toast is shown and the detail screen is not opened.
                    if (!file.exists()) {
                        MyToast.makeText(mContext, "图片已损坏", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // Server image values are relative paths, so the host prefix is added here,
                    // the same way the adapter builds its image URLs.
                    path = "http://www.photo-host.example" + photoModels.get(position).image;
                }
                intent.putExtra("path", path);
                // Passes the caller's "edit" flag through to the detail screen, defaulting to
                // true.
                intent.putExtra("edit", getIntent().getBooleanExtra("edit", true));
                startActivityForResult(intent, REQUEST_SELECT);
            }
        });
    }

    /**
     * 从手机本地相册读取数据
     */
    private void loadDataFromLocal(final Context context) {
        // With a null context nothing is queried and no HUD is shown.
        if (context != null) {
            hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
            // The MediaStore query runs off the main thread; results reach the grid only through
            // runOnUiThread below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<FileInfo> tempImages = new ArrayList<>();
                    Cursor cursor = null;
                    ContentResolver cr = context.getContentResolver();
                    try {
                        // The selection keeps images of at least 102400 bytes (100 × 1024, so 100
                        // KiB), ordered by DATE_ADDED descending so the newest photo comes first.
                        cursor = MediaStore.Images.Media.query(cr,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media.DATA,
                                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                                        MediaStore.Images.Media.SIZE, MediaStore.MediaColumns._ID, MediaStore.Images.Media.DISPLAY_NAME,}, "_size>=?", new String[]{"102400"}, MediaStore.Images.Media.DATE_ADDED + " desc");
                        // A null cursor yields an empty list, which is still posted so the HUD
                        // gets dismissed.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                FileInfo fileInfo = new FileInfo();
                                fileInfo.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                                fileInfo.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                                fileInfo.setFileName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                                tempImages.add(fileInfo);
                            }
                        }
                    } catch (Exception e) {
                        // Rows read before a failure stay in tempImages and are still delivered
                        // below.
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed on both the success path and the failure path.
                        if (null != cursor) {
                            cursor.close();
                        }
                    }
                    // Rows are appended, never cleared, so this load must run once per activity
                    // instance. They are added on the UI thread, where the grid reads them.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            images.addAll(tempImages);
                            hud.dismiss();
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to REQUEST_SELECT closes this screen; a cancelled detail screen
        // leaves the grid open.
        if (RESULT_OK == resultCode && REQUEST_SELECT == requestCode) {
            // The launching intent is reused as the result, so the caller gets its own extras back
            // with "path" added.
            Intent intent = getIntent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count follows the mode flag, so only one of the two lists ever backs the grid.
            return isFromLocal ? images.size() : photoModels.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(PhotoSelectingActivity.this, R.layout.square_async_image, null);
            }
            AsyncImageView imageView = (AsyncImageView) convertView.findViewById(R.id.imageview);
            if (isFromLocal) {
                FileInfo info = images.get(position);
                Bitmap bmp = info.getThumbnail();
                // The thumbnail is fetched the first time a cell shows this photo, on the UI
                // thread, and cached on the FileInfo so later scrolls reuse it.
                if (bmp == null) {
                    ContentResolver cr = mContext.getContentResolver();
                    // Looks up the micro-size MediaStore thumbnail by the image's _ID read in the
                    // query.
                    bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, info.getId(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    info.setThumbnail(bmp);
                }
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                } else {
                    // A recycled cell drops the thumbnail of the photo it showed before.
                    imageView.setImageBitmap(null);
                }
            } else {
                // Remote cells are loaded by AsyncImageView from the host prefix plus the relative
                // image path.
                imageView.setImageUrl("http://www.photo-host.example" + photoModels.get(position).image);
            }
            return convertView;
        }
    };

    /**
     * Holds one MediaStore image row; thumbnail stays null until the row is first drawn.
     */
    private class FileInfo {
        private int id;
        private String filePath;
        private String fileName;
        private Bitmap thumbnail;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Bitmap getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(Bitmap thumbnail) {
            this.thumbnail = thumbnail;
        }
    }

    /**
     * 从网络读取相册数据
     */
    private void loadData() {
        hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        RequestUtil requestUtil = new RequestUtil("myShowreel");
        // The album is requested for the logged-in user's id.
        requestUtil.addParam("userId", UserUtils.getLoginModel(this).id);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response data) {
                hud.dismiss();
                // A null or empty data list leaves the previous entries and the grid unchanged.
                if (data.body.data != null && data.body.data.size() > 0) {
                    photoModels.clear();
                    for (Object o : data.body.data) {
                        // Each item arrives as a Map and is converted to a PhotoModel.
                        Map result = (Map) o;
                        PhotoModel photoModel = BaseModel.fromMap(result, PhotoModel.class);
                        photoModels.add(photoModel);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Object data) {
                // On failure the list stays as it was; only the HUD is closed and a network error
                // is shown.
                hud.dismiss();
                MyToast.showNetworkError(PhotoSelectingActivity.this);
            }
        });
    }
}
