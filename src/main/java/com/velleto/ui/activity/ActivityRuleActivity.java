/*
 * Shows the rules of the event passed in the activity extra and starts the sign-up screen from its
 * button. The event arrives as a serialized ActivityModel and must be present, because onCreate
 * reads its name, dates and rule right away. A RESULT_OK from sign-up is passed on with its data
 * and this screen then closes. The detail screen that opened it with its own request code
 * therefore sees the success in one step.
 */
package com.velleto.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velleto.BaseActivity;
import com.velleto.R;
import com.velleto.api.model.ActivityModel;
import com.velleto.utils.HTMLUtils;
import com.velleto.views.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ActivityRuleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the sign-up screen; only a RESULT_OK under this code closes this screen.
     */
    private static final int REQUEST_SIGNUP = 100;
    private MyScrollView scrollView;
    private View activityBtArea;

    private ActivityModel mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_rule);

        mActivity = (ActivityModel) getIntent().getSerializableExtra("activity");

        findViewById(R.id.back).setOnClickListener(this);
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

        TextView title = (TextView) findViewById(R.id.activity_title);
        title.setText(mActivity.name);

        TextView time = (TextView) findViewById(R.id.activity_time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        time.setText(sdf.format(mActivity.startDate) + "-" + sdf.format(mActivity.finishDate));

        WebView content = (WebView) findViewById(R.id.activity_content);
        // Links open in another app, and returning true keeps the WebView on the rules.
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
        // Text autosizing needs KitKat; older versions use the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // This screen shows the rule field, while the detail screen shows content or
        // finishContent.
        String contentString = mActivity.rule;

        content.loadDataWithBaseURL(null, HTMLUtils.getHtmlData(contentString), "text/html", "utf-8", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Going back sets no result, so the opener receives RESULT_CANCELED and leaves its
                // sign-up button as it was.
                onBackPressed();
                break;
            case R.id.activity_bt_area:
                Intent intent = new Intent(this, ActivitySigninActivity.class);
                intent.putExtra("activity", mActivity);
                startActivityForResult(intent, REQUEST_SIGNUP);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && REQUEST_SIGNUP == requestCode) {
            // The sign-up result data is passed through unchanged before finishing. A cancelled
            // sign-up leaves this screen open.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
