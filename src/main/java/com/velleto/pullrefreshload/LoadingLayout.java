/*
 * Draws one end of a pull-to-refresh view: an arrow, a spinner, a main label and an optional
 * second label. PullToRefreshBase drives it by setting its height to the pull distance and calling
 * pullToRefresh, releaseToRefresh, refreshing and reset as the gesture changes state;
 * getContentSize gives the height that separates pulling from releasing. The three state-label
 * setters only store text, which shows at the next state change.
 */
package com.velleto.pullrefreshload;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velleto.pulltorefresh.R;

/**
 * Header or footer of a PullToRefreshBase. Its height follows the pull; it is gone at height 0.
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {
	/**
	 * True for the footer: it picks the from-bottom labels, top gravity and reversed arrow turns.
	 */
	private final boolean mFromEnd;
	private final View mContent;
	private final ImageView mImage;
	private final ProgressBar mProgress;
	private final TextView mText;
	private final TextView mSubText;
	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;
	private int mContentSize;

	public LoadingLayout(Context context, boolean fromEnd) {
		super(context);
		mFromEnd = fromEnd;
		// Inflated into this layout with attachToRoot, so the layout's root becomes child 0.
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this, true);
		// The header keeps its content at its bottom edge, the footer at its top, so the labels
		// show first while the layout grows.
		mContent = getChildAt(0);
		ViewGroup.LayoutParams contentParams = mContent.getLayoutParams();
		// A positive fixed height from the layout is kept; otherwise the content wraps.
		mContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				contentParams != null && contentParams.height > 0 ? contentParams.height
						: ViewGroup.LayoutParams.WRAP_CONTENT, fromEnd ? Gravity.TOP : Gravity.BOTTOM));
		mImage = (ImageView) findViewById(R.id.pull_to_refresh_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_progress);
		mText = (TextView) findViewById(R.id.pull_to_refresh_text);
		mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
		if (fromEnd) {
			mPullLabel = context.getString(R.string.pull_to_refresh_from_bottom_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_from_bottom_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label);
		} else {
			mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		}
		// A null label hides the second line; reset then shows the pull label and leaves the
		// layout gone at height 0.
		setLastUpdatedLabel(null);
		reset();
	}

	/**
	 * Height of the content at rest, which is also the pull needed to refresh.
	 */
	int getContentSize() {
		// Measured once and cached; later label changes do not re-measure it.
		if (mContentSize <= 0) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			int heightSpec = lp != null && lp.height > 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			mContentSize = mContent.getMeasuredHeight();
			if (mContentSize <= 0) {
				// Falls back to 60 dp when the content measures as nothing, e.g. 120 px on a
				// screen of density 2.
				mContentSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						getResources().getDisplayMetrics());
			}
		}
		return mContentSize;
	}

	void setHeight(int height) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		// Negative heights clamp to 0, and 0 or less also sets GONE so the layout takes no space.
		lp.height = Math.max(height, 0);
		setLayoutParams(lp);
		setVisibility(height > 0 ? View.VISIBLE : View.GONE);
	}

	void pullToRefresh() {
		mText.setText(mPullLabel);
		// The header's arrow rests at 0 degrees and turns to 180 once the pull passes the
		// threshold; the footer's does the reverse.
		mImage.setRotation(mFromEnd ? 180 : 0);
	}

	void releaseToRefresh() {
		mText.setText(mReleaseLabel);
		mImage.setRotation(mFromEnd ? 0 : 180);
	}

	void refreshing() {
		mText.setText(mRefreshingLabel);
		// INVISIBLE keeps the arrow's space, so the label does not shift while the spinner shows.
		mImage.setVisibility(View.INVISIBLE);
		mProgress.setVisibility(View.VISIBLE);
	}

	void reset() {
		mImage.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		pullToRefresh();
		setHeight(0);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubText.setText(label);
		mSubText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mSubText.setTypeface(tf);
	}
}
