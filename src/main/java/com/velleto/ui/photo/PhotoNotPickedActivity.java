/*
 * Lists the photos of one event join from the "getMyEventImage" request in a single unpaged grid
 * where every cell has a checkbox, and copies the chosen ones into the user's album with
 * "eventImageToPictureAlbum". selectedList is shared by the adapter, the select-all label and
 * save; refreshStatusButtons brings the save button and label in line with it after each change.
 * Tapping a cell outside its checkbox opens PhotoDetailPagerActivity on the list, and a successful
 * save sets RESULT_OK and closes the screen.
 */
package com.velleto.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.ActivityPhotoModel;
import com.velleto.pullrefreshload.PullToRefreshBase;
import com.velleto.pullrefreshload.PullToRefreshGridView;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;

import java.util.ArrayList;
import java.util.Map;

public class PhotoNotPickedActivity extends BaseActivity {
    /**
     * Key of the event join id extra, sent to the server as eventJoinId.
     */
    public static final String EXTRA_ACTIVITY_JOIN_ID = "activity+id";
    private ProgressHUD hud;
    private String eventJoinId;
    /**
     * Every photo of the event join returned by the last load that had rows.
     */
    private ArrayList<ActivityPhotoModel> photoList = new ArrayList<>();
    /**
     * Photos chosen for saving; their objects are sent as they are in save.
     */
    private ArrayList<ActivityPhotoModel> selectedList = new ArrayList<>();
    private PullToRefreshGridView gridView;
    private TextView selectTV;
    private View saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_not_picked);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        eventJoinId = getIntent().getStringExtra(EXTRA_ACTIVITY_JOIN_ID);
        saveButton = findViewById(R.id.save_bt);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        selectTV = (TextView) findViewById(R.id.select_tv);
        selectTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label acts as a two-way switch: with nothing selected it selects every
                // loaded photo, otherwise it clears all; with 2 of 10 ticked, one tap leaves 0.
                if (selectedList.size() == 0) {
                    selectedList.addAll(photoList);
                } else {
                    selectedList.clear();
                }
                refreshStatusButtons();
                adapter.notifyDataSetChanged();
            }
        });
        gridView = (PullToRefreshGridView) findViewById(R.id.photo_grid);
        gridView.setAdapter(adapter);
        gridView.getRefreshableView().setSelector(android.R.color.transparent);
        // Pulling is disabled because one request returns the whole list.
        gridView.setMode(PullToRefreshBase.Mode.DISABLED);
        loadData(true);
    }

    private void loadData(boolean showHUD) {
        if (showHUD) {
            hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        }
        RequestUtil requestUtil = new RequestUtil("getMyEventImage");
        // Drops the paging block RequestUtil creates, since this list is fetched whole.
        requestUtil.request.body.page = null;
        requestUtil.addParam("eventJoinId", eventJoinId);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                if (hud != null) {
                    hud.dismiss();
                }
                // photoList is cleared only when rows arrived, so an empty response keeps any rows
                // already shown.
                if (response.body.data != null && response.body.data.size() > 0) {
                    photoList.clear();
                    for (Object object : response.body.data) {
                        if (object instanceof Map) {
                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = (Map<String, Object>) object;
                            ActivityPhotoModel model = BaseModel.fromMap(map, ActivityPhotoModel.class);
                            photoList.add(model);
                        }
                    }
                }
                // Every successful load empties the selection, and the refresh hides the save
                // button to match.
                selectedList.clear();
                refreshStatusButtons();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Object error) {
                if (hud != null) {
                    hud.dismiss();
                }
                MyToast.showNetworkError(PhotoNotPickedActivity.this);
            }
        });
    }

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
            if (view == null) {
                view = View.inflate(PhotoNotPickedActivity.this, R.layout.square_async_image, null);
            }
            ActivityPhotoModel photo = photoList.get(i);
            AsyncImageView imageView = (AsyncImageView) view.findViewById(R.id.imageview);
            imageView.setImageUrl("http://www.photos.example" + photo.image);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            // Unlike the showreel grid, the checkbox is always shown, since selecting is this
            // screen's only mode.
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(selectedList.contains(photo));
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityPhotoModel model = photoList.get(i);
                    if (selectedList.contains(model)) {
                        selectedList.remove(model);
                    } else {
                        selectedList.add(model);
                    }
                    // Only the buttons are refreshed; the clicked checkbox already shows its new
                    // tick.
                    refreshStatusButtons();
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PhotoDetailPagerActivity.class);
                    intent.putExtra("PHOTOS", photoList);
                    intent.putExtra("SELECTED", i);
                    startActivity(intent);
                }
            });
            return view;
        }
    };

    /**
     * The save button is visible only while at least one photo is selected, and the label names
     * what a tap on it would do next.
     */
    private void refreshStatusButtons() {
        if (selectedList.size() == 0) {
            saveButton.setVisibility(View.GONE);
            selectTV.setText(R.string.select_all);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            selectTV.setText(R.string.cancel_select);
        }
    }

    /**
     * Sends the logged-in user's id, an empty showreelId and the selected photo objects in one
     * request.
     */
    private void save() {
        RequestUtil requestUtil = new RequestUtil("eventImageToPictureAlbum");
        requestUtil.addParam("userId", UserUtils.getLoginModel(this).id);
        requestUtil.addParam("showreelId", "");
        requestUtil.addParam("images", selectedList);
        // The HUD is non-cancelable, so the user waits for the callback, which always dismisses
        // it.
        hud = ProgressHUD.show(this, getString(R.string.saving), false, false, null);
        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                MyToast.makeText(mContext, "成功", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the launching screen that photos were copied before this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(Object error) {
                hud.dismiss();
                MyToast.showNetworkError(PhotoNotPickedActivity.this);
            }
        });
    }
}
