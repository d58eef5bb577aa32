/*
 * Shows the photos of one showreel in a pull-to-refresh grid, fetched page by page with the
 * "myShowreel" request, and lets the showreel's owner select and delete photos. onCreate reads the
 * showreel and user id from the intent, wires the refresh listener and the edit toggle, then calls
 * loadData, whose callback fills photoList and decides whether pulling up may load more. The
 * adapter draws photoList and shares selectedList with deleteSelected, and switching edit mode
 * either way empties the selection. Outside edit mode a tap opens PhotoDetailPagerActivity on the
 * whole list, and a successful delete sets RESULT_OK for the caller.
 */
package com.velleto.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.PhotoModel;
import com.velleto.api.model.PhotographerModel;
import com.velleto.pullrefreshload.PullToRefreshBase;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class PhotoGridActivity extends BaseActivity {
    public static final String EXTRA_USERID = "USERID";
    public static final String EXTRA_SHOWREEL = "SHOWREEL";
    private PhotographerModel.ShowReelClass showReel;
    private PullToRefreshGridView gridView;
    private ToggleButton selectView;
    private ProgressHUD hud;
    /**
     * Rows the grid draws, in the order the server returned them across all loaded pages.
     */
    private ArrayList<PhotoModel> photoList = new ArrayList<>();
    /**
     * Photos ticked in edit mode; always a subset of photoList, since entries are only added from
     * photoList rows.
     */
    private ArrayList<PhotoModel> selectedList = new ArrayList<>();
    private String userId;
    /**
     * Index of the next page to request: 0 at start, raised after each successful load, reset to 0
     * by pull-down.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_grid);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        selectView = (ToggleButton) findViewById(R.id.edit);
        showReel = (PhotographerModel.ShowReelClass) getIntent().getSerializableExtra(EXTRA_SHOWREEL);
        userId = getIntent().getStringExtra(EXTRA_USERID);
        LoginModel login = UserUtils.getLoginModel(this);
        // Without a user id extra the grid shows the logged-in user's own showreel.
        if (TextUtils.isEmpty(userId)) {
            userId = login.id;
        }
        // The edit toggle appears only when the viewed user is the logged-in one, so only then can
        // the delete area be reached.
        if (login != null && userId.equals(login.id)) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(showReel.name);
        gridView = (PullToRefreshGridView) findViewById(R.id.photo_grid);
        gridView.setAdapter(adapter);
        gridView.getRefreshableView().setSelector(android.R.color.transparent);
        // BOTH lets a pull-up load the next page; loadData narrows this to PULL_FROM_START once
        // the server reports no further page.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // With page back at 0 the next success clears photoList first, so a pull-down
                // replaces the rows instead of appending duplicates.
                page = 0;
                loadData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Leaves page as the last success advanced it, so this requests the following
                // page.
                loadData(false);
            }
        });
        selectView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    findViewById(R.id.delete_area).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.delete_area).setVisibility(View.GONE);
                }
                // The selection is emptied on entering and on leaving edit mode, and the redraw
                // shows or hides every cell's checkbox.
                selectedList.clear();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });
        // Only the first load shows the HUD; later refreshes rely on the pull indicator.
        loadData(true);
    }

    /**
     * Requests the page named by the page field and merges the result into photoList; both refresh
     * directions and the first load go through here.
     */
    private void loadData(boolean showHud) {
        if (showHud) {
            hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        }
        RequestUtil requestUtil = new RequestUtil("myShowreel");
        // The page counter names the page to fetch, and page 0 replaces photoList instead of
        // extending it.
        requestUtil.request.body.page.gotoPage = page;
        requestUtil.addParam("showreelId", showReel.id);
        requestUtil.addParam("userId", userId);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null) {
                    hud.dismiss();
                }
                if (page == 0) {
                    photoList.clear();
                }
                // The counter advances even when no rows came back; after pages 0 and 1 succeed,
                // page is 2.
                page++;
                gridView.onRefreshComplete();
                if (response.body.data != null && response.body.data.size() > 0) {
                    for (Object object : response.body.data) {
                        // Entries that are not maps are skipped; each map becomes a PhotoModel
                        // through BaseModel.fromMap.
                        if (object instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = (Map<String, Object>) object;
                            PhotoModel model = BaseModel.fromMap(map, PhotoModel.class);
                            photoList.add(model);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // A missing page block counts as the last page, which turns pull-up off.
                if (response.body.page != null && response.body.page.hasNextPage) {
                    gridView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }

            @Override
            public void onFailure(Object error) {
                if (hud != null) {
                    hud.dismiss();
                }
                // On failure page is left unchanged, so the next pull retries the same page.
                gridView.onRefreshComplete();
                MyToast.showNetworkError(PhotoGridActivity.this);
            }
        });
    }

    /**
     * getItem returns null and getItemId 0, so the click handlers read photoList by position
     * instead of going through the adapter.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return photoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Recycled cells are reused, so every listener below is set again on each bind to
            // capture the current position.
            if (view == null) {
                view = View.inflate(PhotoGridActivity.this, R.layout.square_async_image, null);
            }
            AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.imageview);
            imageView.setImageUrl("http://www.photos.example" + photoList.get(i).image);
            final CheckBox cb = (CheckBox) view.findViewById(R.id.checkbox);
            // Clicking the checkbox flips its own tick and toggles the photo in selectedList,
            // keeping the two in step.
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PhotoModel model = photoList.get(i);
                    if (selectedList.contains(model)) {
                        selectedList.remove(model);
                    } else {
                        selectedList.add(model);
                    }
                }
            });
            // The tick is recomputed from selectedList on every bind so a recycled cell does not
            // carry another photo's state.
            cb.setChecked(selectedList.contains(photoList.get(i)));
            if (selectView.isChecked()) {
                cb.setVisibility(View.VISIBLE);
            } else {
                cb.setVisibility(View.GONE);
            }
            // In edit mode a tap anywhere on the cell is forwarded through performClick, so the
            // checkbox listener runs the same toggle.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectView.isChecked()) {
                        cb.performClick();
                    } else {
                        Intent intent = new Intent(PhotoGridActivity.this, PhotoDetailPagerActivity.class);
                        // The whole list plus the tapped index lets the pager open on that photo;
                        // SHAREABLE checks the showreel's own userId against the login, not the
                        // userId extra.
                        intent.putExtra("PHOTOS", photoList);
                        intent.putExtra("SELECTED", i);
                        LoginModel login = UserUtils.getLoginModel(mContext);
                        if (login != null && login.id.equals(showReel.userId)) {
                            intent.putExtra("SHAREABLE", true);
                        } else {
                            intent.putExtra("SHAREABLE", false);
                        }
                        startActivity(intent);
                    }
                }
            });
            return view;
        }
    };

    @Override
    public void onBackPressed() {
        // Back only finishes; a RESULT_OK set earlier by deleteSelected is still returned.
        finish();
    }

    /**
     * Sends the ids of every selected photo in one "deletePictureAlbum" request behind a
     * non-cancelable HUD.
     */
    private void deleteSelected() {
        hud = ProgressHUD.show(this, getString(R.string.loading), false, false, null);
        RequestUtil requestUtil = new RequestUtil("deletePictureAlbum");
        ArrayList<String> images = new ArrayList<>();
        for (PhotoModel model : selectedList) {
            images.add(model.id);
        }
        requestUtil.addParam("images", images);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                // photoList.remove matches by equals, against the same objects the checkboxes put
                // into selectedList.
                for (PhotoModel model : selectedList) {
                    photoList.remove(model);
                }
                selectedList.clear();
                adapter.notifyDataSetChanged();
                // Unchecking the toggle fires its listener, which hides the delete area and
                // redraws the grid without checkboxes.
                selectView.setChecked(false);
                // RESULT_OK tells the launching screen that photos were removed.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(Object error) {
                hud.dismiss();
                MyToast.showNetworkError(mContext);
            }
        });
    }
}
