/*
 * Adds pull-to-refresh to a scrolling child in a vertical LinearLayout with a loading layout above
 * and below it. Touches pass through onInterceptTouchEvent and onTouchEvent into checkStartDrag,
 * which starts a drag once the finger passes the touch slop in a direction the mode allows and the
 * subclass reports the child at that end; pullTo then resizes the matching layout and moves mState
 * between pulling and release. Lifting in the release state calls startRefreshing, which notifies
 * the listener; onRefreshComplete, or lifting early, returns both layouts to height 0.
 */
package com.velleto.pullrefreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Wraps a scrolling view T. Pulling down while T shows its top (or up while it shows its end) grows
 * the loading layout; releasing past the layout's height starts refreshing and calls the listener
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * The layout grows by half the finger's travel.
	 */
	private static final float FRICTION = 2.0f;
	private static final int STATE_RESET = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	private final T mRefreshableView;
	private final LoadingLayout mHeaderLayout;
	private final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mOnRefreshListener;
	private int mState = STATE_RESET;
	private boolean mBeingDragged;
	private boolean mPullingFromStart;
	private float mInitialY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Called from this constructor, so subclass overrides run before the subclass's own fields
		// are set; the view is stored before addLoadingLayouts so overrides there can use
		// getRefreshableView.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the child whatever height the loading layouts leave.
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		mHeaderLayout = new LoadingLayout(context, false);
		mFooterLayout = new LoadingLayout(context, true);
		addLoadingLayouts(mHeaderLayout, mFooterLayout);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	/**
	 * Places the loading layouts above and below the refreshable view.
	 */
	protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
		addView(header, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/**
	 * Called after the footer changed height, for views that must scroll to keep it in sight.
	 */
	protected void onFooterResized() {
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * Ends a refresh: the loading layouts shrink away and pulling works again.
	 */
	public final void onRefreshComplete() {
		// Ignored unless a refresh is running.
		if (mState == STATE_REFRESHING) {
			resetLayouts();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled or refreshing nothing is intercepted, so the child scrolls normally.
		if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkStartDrag(ev.getY());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mBeingDragged = false;
				break;
		}
		// True once a drag has started, which takes the rest of the gesture from the child.
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = ev.getY();
				// Claims the gesture only if a pull could start from here, so later moves are
				// delivered to this view.
				return (mMode.permitsPullFromStart() && isReadyForPullStart())
						|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
			case MotionEvent.ACTION_MOVE:
				checkStartDrag(ev.getY());
				if (mBeingDragged) {
					pullTo(ev.getY());
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					// Only a lift in the release state refreshes; a cancel, or a lift before the
					// threshold, shrinks the layouts back.
					if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
						startRefreshing();
					} else {
						resetLayouts();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void checkStartDrag(float y) {
		if (mBeingDragged) {
			return;
		}
		float dy = y - mInitialY;
		// With a slop of 16 px, moving 20 px down while the child shows its top starts a pull from
		// the start; the drag keeps that direction until the finger lifts.
		if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
			mBeingDragged = true;
			mPullingFromStart = true;
		} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
			mBeingDragged = true;
			mPullingFromStart = false;
		}
	}

	private void pullTo(float y) {
		float dy = y - mInitialY;
		// Measured from the down point, not from where the slop was passed: a finger 250 px below
		// it gives 125 px. Moving back past the start clamps to 0.
		int pull = Math.round(Math.max(0, mPullingFromStart ? dy : -dy) / FRICTION);
		LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
		layout.setHeight(pull);
		if (!mPullingFromStart) {
			onFooterResized();
		}
		// State changes only on crossing the threshold, so labels and arrow update once per
		// crossing; with a content size of 120 px, the 125 px pull above is in release state.
		if (pull >= layout.getContentSize()) {
			if (mState != STATE_RELEASE_TO_REFRESH) {
				mState = STATE_RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
			}
		} else if (mState != STATE_PULL_TO_REFRESH) {
			mState = STATE_PULL_TO_REFRESH;
			layout.pullToRefresh();
		}
	}

	private void startRefreshing() {
		mState = STATE_REFRESHING;
		LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
		// Holds the layout at its content size while the listener's work runs.
		layout.setHeight(layout.getContentSize());
		layout.refreshing();
		if (!mPullingFromStart) {
			onFooterResized();
		}
		if (mOnRefreshListener != null) {
			if (mPullingFromStart) {
				mOnRefreshListener.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	private void resetLayouts() {
		mState = STATE_RESET;
		mHeaderLayout.reset();
		mFooterLayout.reset();
	}

	/**
	 * Whether the list shows its first row from the top.
	 */
	static boolean isFirstItemVisible(AbsListView view) {
		// An empty list counts as being at both ends, so either pull can start on it.
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		// The first row must also not be scrolled up under the top padding.
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	/**
	 * Whether the list shows its last row down to the bottom.
	 */
	static boolean isLastItemVisible(AbsListView view) {
		if (view.getCount() == 0 || view.getChildCount() == 0) {
			return true;
		}
		View last = view.getChildAt(view.getChildCount() - 1);
		// The last row must be laid out and end above the bottom padding.
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
