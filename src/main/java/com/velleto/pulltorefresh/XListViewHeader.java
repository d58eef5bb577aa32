/*
 * Header row of the list whose inflated layout sits in a container of adjustable height aligned to
 * its bottom, so a pull reveals the content from its lower edge upward. The list sets that height
 * while the user pulls and compares it with getContentHeight to decide whether a release
 * refreshes. setState switches the arrow, progress bar and hint text among three states.
 */
package com.velleto.pulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * XListView's header row. Only its visible height of the vw_header layout shows, bottom first.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout mContainer;
    private final View mContent;
    private final ImageView mArrow;
    private final ProgressBar mProgressBar;
    private final TextView mHintText;
    private final TextView mTimeText;
    private int mContentHeight;

    public XListViewHeader(Context context) {
        super(context);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, this, false);
        mContainer.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header takes no space until a pull.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mContent = mContainer.findViewById(R.id.header_content);
        mArrow = (ImageView) findViewById(R.id.header_arrow);
        mProgressBar = (ProgressBar) findViewById(R.id.header_progressbar);
        mHintText = (TextView) findViewById(R.id.header_hint_text);
        mTimeText = (TextView) findViewById(R.id.header_hint_time);
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        if (state == STATE_REFRESHING) {
            mArrow.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHintText.setText(R.string.header_hint_refresh_loading);
        } else {
            mArrow.setVisibility(View.VISIBLE);
            // Ready points the arrow the other way, turned 180 degrees.
            mArrow.setRotation(state == STATE_READY ? 180 : 0);
            mProgressBar.setVisibility(View.INVISIBLE);
            mHintText.setText(state == STATE_READY ? R.string.header_hint_refresh_ready
                    : R.string.header_hint_refresh_normal);
        }
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights become 0; getVisibleHeight returns this stored value, not a measured
        // one.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }

    /**
     * Height of header_content, the pull that makes a release refresh.
     */
    public int getContentHeight() {
        // Measured once and then cached; a width of 0 UNSPECIFIED lets the content take its
        // natural width, and a fixed positive layout height is measured exactly.
        if (mContentHeight <= 0) {
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            int heightSpec = lp != null && lp.height > 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
            mContentHeight = mContent.getMeasuredHeight();
            if (mContentHeight <= 0) {
                // A measured height of 0 falls back to 60 dp, e.g. 120 px at density 2, which is
                // then cached like a measured value.
                mContentHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                        getResources().getDisplayMetrics());
            }
        }
        return mContentHeight;
    }

    public void setContentVisible(boolean visible) {
        // INVISIBLE keeps the content's space, so its measured height, and with it the refresh
        // threshold, stays the same.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setTime(String time) {
        mTimeText.setText(time);
    }
}
