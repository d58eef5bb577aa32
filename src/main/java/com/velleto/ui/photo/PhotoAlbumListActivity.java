/*
 * Lists the logged-in user's albums, built as at most one default album from the myShowreel
 * request. loadData fills the albums list and refreshes the adapter, which draws each entry's
 * cover, name and count. Tapping any row opens PhotoGridActivity for the user's showreel and waits
 * for a result; a RESULT_OK reply reloads the list.
 */
package com.velleto.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.AlbumModel;
import com.velleto.api.model.PhotoModel;
import com.velleto.api.model.PhotographerModel;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class PhotoAlbumListActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to decide whether to reload.
     */
    private static final int REQUEST_PHOTO = 100000;
    private ProgressHUD hud;
    /**
     * Backing list for the adapter, cleared and refilled on every successful load.
     */
    private ArrayList<AlbumModel> albums = new ArrayList<AlbumModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_list);

        ListView listView = (ListView) findViewById(R.id.album_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens the same showreel, built from the logged-in user's id and a
                // fixed name; the tapped position is not used.
                PhotographerModel.ShowReelClass albumCls = new PhotographerModel.ShowReelClass();
                albumCls.userId = UserUtils.getLoginModel(PhotoAlbumListActivity.this).id;
                albumCls.name = getString(R.string.velleto_album);
                Intent photoGrid = new Intent(PhotoAlbumListActivity.this, PhotoGridActivity.class);
                photoGrid.putExtra("SHOWREEL", albumCls);
                startActivityForResult(photoGrid, REQUEST_PHOTO);
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        loadData();
    }

    private void loadData() {
        hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        RequestUtil util = new RequestUtil("myShowreel");
        util.addParam("userId", UserUtils.getLoginModel(this).id);
        util.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                // The list is cleared before the data is checked, so an empty response leaves an
                // empty list rather than the old entry.
                albums.clear();
                if (response.body.data != null && response.body.data.size() > 0) {
                    // The whole response becomes one album: the first photo's image is the cover,
                    // and the count is the page total when paging info is present, otherwise the
                    // size of the returned list. For example, 20 returned items with a page total
                    // of 57 show 57.
                    AlbumModel albumModel = new AlbumModel();
                    albumModel.name = getString(R.string.album_default);
                    PhotoModel item = BaseModel.fromMap((Map<String, Object>) response.body.data.get(0), PhotoModel.class);
                    albumModel.cover = item.image;
                    if (response.page != null) {
                        albumModel.count = response.page.totalSize;
                    } else {
                        albumModel.count = response.body.data.size();
                    }
                    albumModel.name = getString(R.string.album_default);
                    albums.add(albumModel);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object throwable) {
                // A failure keeps the previous list and only shows a network error.
                hud.dismiss();
                MyToast.showNetworkError(PhotoAlbumListActivity.this);
            }
        });
    }

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; getView reads albums directly by
            // position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is passed in; every field of a recycled
            // row is overwritten below.
            if (convertView == null) {
                convertView = View.inflate(PhotoAlbumListActivity.this, R.layout.view_item_album, null);
            }
            AlbumModel model = albums.get(position);
            AsyncImageView coverIV = (AsyncImageView) convertView.findViewById(R.id.album_cover);
            // The cover path is appended to a fixed host prefix to form the image URL.
            coverIV.setImageUrl("http://www.photos.example" + model.cover);
            TextView nameTV = (TextView) convertView.findViewById(R.id.album_name);
            nameTV.setText(model.name);
            TextView countTV = (TextView) convertView.findViewById(R.id.album_count);
            // Appending an empty string turns the numeric count into text for setText.
            countTV.setText(model.count + "");
            return convertView;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to the grid request triggers a reload; cancelling leaves the list
        // as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO) {
            loadData();
        }
    }
}
