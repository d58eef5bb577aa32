/*
 * Shows one event, fetched by the id in EXTRA_ACTIVITY_ID, and lets a logged-in user set or cancel
 * its alert or start signing up. onCreate sends an eventDetail request; on success it stores the
 * first returned record in mActivity and calls refreshView, which fills the image pager, header,
 * dates and HTML body, then calls refreshActivityBt. The bottom button follows mActivity.status: 1
 * toggles the alert through setAlertAction, 2 opens the rules screen for sign-up, and any other
 * value hides the button. Every method reads mActivity, and refreshView draws nothing until the
 * request succeeds.
 */
package com.velleto.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.hud.ProgressHUD;
import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.BaseModel;
import com.velleto.api.RequestUtil;
import com.velleto.api.Response;
import com.velleto.api.model.ActivityModel;
import com.velleto.api.model.LoginModel;
import com.velleto.api.model.PhotoModel;
import com.velleto.ui.photo.PhotoDetailPagerActivity;
import com.velleto.utils.HTMLUtils;
import com.velleto.utils.MyToast;
import com.velleto.utils.UserUtils;
import com.velleto.views.AsyncImageView;
import com.velleto.views.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator;

public class ActivityDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the event id, which is sent as eventId in the detail request.
     */
    public static final String EXTRA_ACTIVITY_ID = "activityId";
    /**
     * Request code for the rules screen; a RESULT_OK under this code marks the event as signed up.
     */
    private static final int REQUEST_SIGNUP = 100;

    private MyScrollView scrollView;
    private ViewPager pager;
    private TextView activityBt, alertTV;
    private View activityBtArea;

    /**
     * The event loaded from the server. It is null until the detail request succeeds, and alert or
     * sign-up actions later change it locally without fetching it again.
     */
    private ActivityModel mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_detail);

        pager = (ViewPager) findViewById(R.id.activity_pager);
        // pagerAdapter is a field initializer, so it already exists at this point; its page count
        // stays 0 until mActivity is loaded.
        pager.setAdapter(pagerAdapter);
        alertTV = (TextView) findViewById(R.id.activity_alert);

        findViewById(R.id.back).setOnClickListener(this);
        activityBt = (TextView) findViewById(R.id.activity_bt);
        activityBtArea = findViewById(R.id.activity_bt_area);
        activityBtArea.setOnClickListener(this);

        scrollView = (MyScrollView) findViewById(R.id.activity_scroll);
        scrollView.setOnScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                if (scrollView.isAtBottom()) {
                }
            }
        });

        final ProgressHUD hud = ProgressHUD.show(this, getString(R.string.loading), true, true, null);
        String activityId = getIntent().getStringExtra(EXTRA_ACTIVITY_ID);
        RequestUtil requestUtil = new RequestUtil("eventDetail");
        requestUtil.addParam("eventId", activityId);

        // The event is still requested when the user is logged out, with an empty userId instead
        // of no userId parameter.
        LoginModel login = UserUtils.getLoginModel(this);
        if (login == null) {
            requestUtil.addParam("userId", "");
        } else {
            requestUtil.addParam("userId", login.id);
        }

        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                hud.dismiss();
                // Only the first record is used. A missing or empty data list leaves mActivity
                // null and the screen unfilled, with no error shown.
                if (response.body.data != null && response.body.data.size() > 0) {
                    Map<String, Object> map = (Map<String, Object>) response.body.data.get(0);
                    mActivity = BaseModel.fromMap(map, ActivityModel.class);
                    refreshView();
                }
            }

            @Override
            public void onFailure(Object throwable) {
                if (hud != null) {
                    hud.dismiss();
                }
                MyToast.showNetworkError(mContext);
            }
        });
    }

    private void refreshView() {
        if (mActivity != null) {
            // The count now reflects playImages. The indicator is bound after this call, so it
            // sees the loaded page count.
            pagerAdapter.notifyDataSetChanged();

            CircleIndicator indicator = (CircleIndicator) findViewById(R.id.activity_pager_indicator);
            indicator.setViewPager(pager);

            TextView bigTitle = (TextView) findViewById(R.id.title);
            long now = new Date().getTime();
            // The header shows one of three states based on the current time: before startDate,
            // after finishDate, or in between. For example, a start one hour from now gives the
            // pre text. Both bounds are epoch milliseconds compared with Date.getTime.
            if (mActivity.startDate > now) {
                bigTitle.setText(R.string.activity_detail_pre);
            } else if (mActivity.finishDate < now) {
                bigTitle.setText(R.string.activity_detail_after);
            } else {
                bigTitle.setText(R.string.activity_detail_hot);
            }

            TextView title = (TextView) findViewById(R.id.activity_title);
            title.setText(mActivity.name);

            TextView time = (TextView) findViewById(R.id.activity_time);
            // Each date is formatted as year.month.day, and the two dates are joined by a hyphen.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            time.setText(sdf.format(mActivity.startDate) + "-" + sdf.format(mActivity.finishDate));

            WebView content = (WebView) findViewById(R.id.activity_content);
            // Returning true keeps the WebView on the event body, and any tapped link is handed to
            // another app.
            content.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // No app opens this kind of link; it stays unopened.
                    }
                    return true;
                }
            });
            content.getSettings().setDefaultTextEncodingName("utf-8");
            // TEXT_AUTOSIZING is used only from KitKat on; earlier versions fall back to NORMAL.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            } else {
                content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            }

            // status 3: the activity has finished
            String contentString;
            if(mActivity.status != 3){
                contentString = mActivity.content;
            }else{
                contentString = mActivity.finishContent;
            }
            // Loaded as text with its charset, not as URL-encoded data, so '#' and '%' stay as written.
            content.loadDataWithBaseURL(null, HTMLUtils.getHtmlData(contentString), "text/html", "utf-8", null);

            refreshActivityBt();
        }
    }

    /**
     * Resets the button before each redraw by showing the area, hiding the countdown and clearing
     * any icon. This way a change from one status to another leaves nothing behind from the
     * previous state.
     */
    private void refreshActivityBt() {
        activityBtArea.setVisibility(View.VISIBLE);
        alertTV.setVisibility(View.GONE);

        activityBt.setCompoundDrawables(null, null, null, null);

        if (1 == mActivity.status) {
            Drawable drawable = getResources().getDrawable(R.drawable.icon_clock_white);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            activityBt.setCompoundDrawables(drawable, null, null, null);

            if (mActivity.isClock) {
                alertTV.setVisibility(View.VISIBLE);

                // Counts whole hours until the start, truncated by long division, then splits them
                // into days and hours. For example, 50.9 hours ahead gives 50, shown as 2 days and
                // 2 hours.
                long leftHours = (mActivity.startDate - new Date().getTime()) / 3600 / 1000;
                int dateLeft = (int) (leftHours / 24);
                int hourLeft = (int) (leftHours % 24);

                alertTV.setText(getString(R.string.activity_date_left, dateLeft, hourLeft));
                activityBt.setText(R.string.activity_alert_cancel);
            } else {
                activityBt.setText(R.string.activity_alert_set);
            }
        } else if (2 == mActivity.status) {
            // For status 2 the label reads either signed up or sign up. A tap when already signed
            // up does nothing in activityBtAction.
            if (mActivity.isSignUp) {
                activityBt.setText(R.string.activity_signed_up_already);
            } else {
                activityBt.setText(R.string.activity_sign_up);
            }
        } else {
            activityBtArea.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when a login is stored. Status 1 toggles the alert, status 2 opens the rules
     * screen for sign-up unless the user has already signed up, and any other status does nothing.
     */
    private void activityBtAction() {
        LoginModel meModel = UserUtils.getLoginModel(this);
        if (meModel != null) {
            if (1 == mActivity.status) {
                setAlertAction();
            } else if (2 == mActivity.status) {
                if (!mActivity.isSignUp) {
                    Intent intent = new Intent(this, ActivityRuleActivity.class);
                    intent.putExtra("activity", mActivity);
                    startActivityForResult(intent, REQUEST_SIGNUP);
                }
            }
        }
    }

    private void setAlertAction() {
        LoginModel meModel = UserUtils.getLoginModel(this);
        RequestUtil requestUtil = new RequestUtil("eventClock");
        requestUtil.addParam("userId", meModel.id);
        requestUtil.addParam("eventId", mActivity.id);
        // The status parameter asks for the opposite of the current state: 1 when the alert is on,
        // 2 when it is off.
        if (mActivity.isClock) {
            requestUtil.addParam("status", "1");
        } else {
            requestUtil.addParam("status", "2");
        }

        requestUtil.getBusiness(this, new RequestUtil.ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                // The local flag flips only after the server accepts the request, so a failed
                // request leaves the button and the alert unchanged.
                mActivity.isClock = !mActivity.isClock;

                // The push service keeps only the tags of its last call, so the events whose alert
                // was turned on here are kept per user and all handed over each time.
                LoginModel meModel = UserUtils.getLoginModel(mContext);
                SharedPreferences alerts = getSharedPreferences("alerts", MODE_PRIVATE);
                // The saved set is copied before editing, because a set returned by
                // SharedPreferences must not be changed in place.
                HashSet<String> tags = new HashSet<>(alerts.getStringSet(meModel.id, new HashSet<String>()));
                if (mActivity.isClock) {
                    tags.add(mActivity.id);
                    JPushInterface.setAliasAndTags(mContext, meModel.id, tags);
                } else {
                    tags.remove(mActivity.id);
                }
                alerts.edit().putStringSet(meModel.id, tags).apply();

                // RESULT_OK tells the screen that opened this one for a result that the event
                // changed.
                setResult(RESULT_OK);
                refreshActivityBt();
            }

            @Override
            public void onFailure(Object throwable) {
                MyToast.showNetworkError(ActivityDetailActivity.this);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Login is checked before the switch, so a logged-out user's taps go to login; back
        // still closes the screen.
        LoginModel meModel = UserUtils.getLoginModel(this);
        if (meModel == null && view.getId() != R.id.back) {
            jumpToLogin();
        } else {
            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.activity_bt_area:
                    activityBtAction();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful sign-up is applied locally, without a new detail request.
        if (RESULT_OK == resultCode && REQUEST_SIGNUP == requestCode) {
            mActivity.isSignUp = true;
            refreshActivityBt();
        }
    }

    /**
     * Each page is one AsyncImageView for one entry of playImages, and the view itself serves as
     * the page key.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            // A null event, a null list or an empty list all give zero pages.
            return mActivity != null && mActivity.playImages != null && mActivity.playImages.size() != 0 ? mActivity.playImages.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            AsyncImageView imageView = (AsyncImageView) View.inflate(ActivityDetailActivity.this, R.layout.async_image_view, null);
            // The stored image paths are relative, so a fixed server host is put in front of each
            // one.
            imageView.setImageUrl("http://www.app-server.example" + mActivity.playImages.get(position));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping any page opens the full-screen viewer over all images, starting at
                    // the tapped position. Each PhotoModel carries the path as stored in
                    // playImages.
                    ArrayList<PhotoModel> models = new ArrayList<PhotoModel>();
                    for (String url : mActivity.playImages) {
                        PhotoModel model = new PhotoModel();
                        model.image = url;
                        models.add(model);
                    }

                    Intent intent = new Intent(mContext, PhotoDetailPagerActivity.class);
                    intent.putExtra("PHOTOS", models);
                    intent.putExtra("SELECTED", position);
                    startActivity(intent);
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    };
}
