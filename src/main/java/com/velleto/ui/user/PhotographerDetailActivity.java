/*
 * Shows one photographer's profile, received as a serialized PhotographerModel, and lets the
 * logged-in user follow or unfollow them. onCreate binds the views and calls setViews to fill them
 * from the model. The album grid's adapter reads the same model's showreel list, and tapping an
 * album opens PhotoGridActivity for it. followPhotographer flips model.isAttention before sending
 * an "attention" request and flips it back if the request fails.
 */
package com.velleto.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.PhotographerModel;
import com.velleto.ui.photo.PhotoGridActivity;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;
import com.velleto.views.MyFlowTagLayout;

public class PhotographerDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which callers put the Serializable PhotographerModel.
     */
    public static final String EXTRA_PHOTOGRAPHER = "PHOTOGRAPHER";

    private AsyncImageView avatar;
    private TextView nameView;
    private TextView scoreView;
    private CheckBox followCB;
    private TextView descriptionView;
    private TextView typeView;
    private MyFlowTagLayout skillsLayout;

    /**
     * Shared by the whole screen: setViews, the follow logic, the album adapter and the grid click
     * handler all read it.
     */
    private PhotographerModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photographer_detail);

        model = (PhotographerModel) getIntent().getSerializableExtra(EXTRA_PHOTOGRAPHER);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        avatar = (AsyncImageView) findViewById(R.id.photographer_avatar);
        nameView = (TextView) findViewById(R.id.photographer_name);
        scoreView = (TextView) findViewById(R.id.photographer_score);
        descriptionView = (TextView) findViewById(R.id.photographer_description);
        followCB = (CheckBox) findViewById(R.id.photographer_follow);
        skillsLayout = (MyFlowTagLayout) findViewById(R.id.photographer_skills);
        typeView = (TextView) findViewById(R.id.photographer_type);

        followCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followPhotographer();
            }
        });
        GridView grid = (GridView) findViewById(R.id.photographer_album);
        grid.setAdapter(albumAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PhotographerDetailActivity.this, PhotoGridActivity.class);
                // Passes the tapped album and the photographer's id. The grid has no header views,
                // so position indexes showreel directly.
                intent.putExtra("SHOWREEL", model.showreel.get(position));
                intent.putExtra("USERID", model.id);
                startActivity(intent);
            }
        });

        setViews();
    }

    private void setViews() {
        // The relative portrait path is appended to a fixed host to form the full URL.
        avatar.setRoundCornerImageUrl("http://www.photo-host.example" + model.portraitUrl);
        nameView.setText(model.nickName);
        // attention is parsed as a float and cast to int, which drops the fraction: "12.7" shows
        // as "12".
        scoreView.setText((int) Float.parseFloat(model.attention) + "");
        followCB.setChecked(model.isAttention);
        LoginModel loginModel = UserUtils.getLoginModel(this);
        if (loginModel != null) {
            // Following yourself is not offered: the box is hidden when the profile id equals the
            // logged-in id, ignoring case.
            if (model.id.equalsIgnoreCase(loginModel.id)) {
                followCB.setVisibility(View.GONE);
            }
        }

        descriptionView.setText(model.introduce);

        // Cleared first so a repeated call does not duplicate tags. Skills with an empty or null
        // label get no tag.
        skillsLayout.removeAllViews();
        for (PhotographerModel.SkillClass skill : model.skilled) {
            if (!TextUtils.isEmpty(skill.label)) {
                View view = View.inflate(this, R.layout.round_text_view, null);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(skill.label);
                text.setTextColor(getResources().getColor(R.color.pink_red_word));
                text.setBackgroundResource(R.drawable.round_text_view_bg);
                skillsLayout.addView(view);
            }
        }

        // Only cameramanType 1 counts as signed; every other value shows the not-signed label.
        if (model.cameramanType == 1) {
            typeView.setText(R.string.photographer_type_signed);
        } else {
            typeView.setText(R.string.photographer_type_not_signed);
        }
    }

    /**
     * Runs from the follow box's click listener, after the CheckBox has toggled itself. RESULT_OK
     * is set on every tap, logged in or not, so the caller learns the follow state may have
     * changed.
     */
    private void followPhotographer() {
        setResult(RESULT_OK);
        LoginModel meModel = UserUtils.getLoginModel(this);
        if (meModel != null) {
            RequestUtil requestUtil = new RequestUtil("attention");
            requestUtil.addParam("userId", meModel.id);
            requestUtil.addParam("cameramanId", model.id);
            // Sends "2" when already following and "1" when not, so the request asks for the
            // opposite of the current state.
            if (model.isAttention) {
                requestUtil.addParam("type", "2");
            } else {
                requestUtil.addParam("type", "1");
            }
            // Flipped before the request is sent. onFailure flips it back so the model and the box
            // again hold the state from before the tap.
            model.isAttention = !model.isAttention;
            requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
                // Nothing to do on success: the box toggled itself on the tap, and the model was
                // flipped before sending.
                @Override
                public void onSuccess(Response response) {
                }

                @Override
                public void onFailure(Object throwable) {
                    model.isAttention = !model.isAttention;
                    followCB.setChecked(model.isAttention);
                    MyToast.showNetworkError(PhotographerDetailActivity.this);
                }
            });
        } else {
            // Without a login no request is sent, and the box is set back to the unchanged model
            // state, undoing its own toggle.
            followCB.setChecked(model.isAttention);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Album grid adapter. getCount returns 0 until the model has a non-empty showreel, so getView
     * runs only for entries that exist.
     */
    private BaseAdapter albumAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            if (model != null && model.showreel != null && model.showreel.size() != 0) {
                return model.showreel.size();
            } else {
                return 0;
            }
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
                convertView = View.inflate(PhotographerDetailActivity.this, R.layout.view_item_photographer_album, null);
            }
            // Recycled cells are reused. Each cell shows the album's cover, with the same host
            // prefix as the avatar, and the album's name.
            PhotographerModel.ShowReelClass showReelClass = model.showreel.get(position);
            AsyncImageView cover = (AsyncImageView) convertView.findViewById(R.id.album_cover);
            cover.setImageUrl("http://www.photo-host.example" + showReelClass.cover);
            TextView name = (TextView) convertView.findViewById(R.id.album_name);
            name.setText(showReelClass.name);
            return convertView;
        }
    };
}
