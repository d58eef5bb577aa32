/*
 * Turns vertical drags into pull-to-refresh and pull-to-load gestures on a list that carries one
 * header row and one footer row. onTouchEvent grows the header's visible height while the list
 * sits at its top, or the footer's bottom margin while it sits at its bottom, by the finger's
 * travel divided by 1.8, and switches that row to its ready state past a threshold. Releasing past
 * the threshold calls startRefresh or startLoadMore; a footer tap also calls startLoadMore. Each
 * sets a busy flag and notifies the listener, and the flag blocks another start of the same kind
 * until the caller calls stopRefresh or stopLoadMore.
 */
package com.velleto.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with pull-down refresh (its one header row) and pull-up or tap load-more (its footer
 * row).
 */
public class XListView extends ListView {
    /**
     * Finger travel per pixel of header height or footer margin: a 90 px drag moves the row by
     * round(90 / 1.8) = 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;
    private static final float NO_Y = -1f;

    private XListViewHeader mHeaderView;
    private XListViewFooter mFooterView;
    private IXListViewListener mListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad;
    private boolean mPullRefreshing;
    private boolean mPullLoading;
    /**
     * Set by the first move that grew the header or footer and cleared on up or cancel; until then
     * every later move is consumed, so the list does not scroll during that gesture.
     */
    private boolean mPulling;
    private float mLastY = NO_Y;
    /**
     * Footer margin, in pixels, beyond which a release loads more: 50 dp, e.g. 100 px at density
     * 2.
     */
    private int mLoadMoreDelta;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mLoadMoreDelta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
        mHeaderView = new XListViewHeader(context);
        // Added as a non-selectable row with no data; the footer below is added the same way and
        // stays hidden until setPullLoadEnable(true).
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        addFooterView(mFooterView, null, false);
        mFooterView.hide();
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Turning refresh off only hides the header's content; the row stays, and pulls no longer
     * enter the refresh branch.
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderView.setContentVisible(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            mPullLoading = false;
            mFooterView.show();
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        } else {
            mFooterView.hide();
            mFooterView.setOnClickListener(null);
            // Setting a null listener leaves the view clickable, so clickability is dropped
            // separately.
            mFooterView.setClickable(false);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            mHeaderView.setVisibleHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down still has mLastY at NO_Y, so it starts from its
                // own position and gets dy = 0.
                if (mLastY == NO_Y) {
                    mLastY = y;
                }
                float dy = y - mLastY;
                mLastY = y;
                // Once the header shows, moves up shrink it too; setVisibleHeight stops it at 0.
                if (mEnablePullRefresh && !mPullRefreshing && isAtTop()
                        && (mHeaderView.getVisibleHeight() > 0 || dy > 0)) {
                    startPulling(ev);
                    int height = mHeaderView.getVisibleHeight() + Math.round(dy / OFFSET_RATIO);
                    mHeaderView.setVisibleHeight(height);
                    mHeaderView.setState(height > mHeaderView.getContentHeight()
                            ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    setSelection(0);
                    return true;
                } else if (mEnablePullLoad && !mPullLoading && isAtBottom()
                        && (mFooterView.getBottomMargin() > 0 || dy < 0)) {
                    startPulling(ev);
                    // Dragging up gives a negative dy, so subtracting grows the margin: a -90 px
                    // move adds 50 px.
                    int margin = mFooterView.getBottomMargin() - Math.round(dy / OFFSET_RATIO);
                    mFooterView.setBottomMargin(margin);
                    mFooterView.setState(margin > mLoadMoreDelta
                            ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
                    // the footer row is not selectable: selecting the row above keeps it in sight
                    setSelection(getCount() - 2);
                    return true;
                }
                // Moves after a pull began stay consumed even when neither branch applies, e.g. a
                // drag back up after the header closed.
                if (mPulling) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = NO_Y;
                // Only a real lift can trigger refresh or load; a cancel just collapses the rows.
                boolean release = ev.getActionMasked() == MotionEvent.ACTION_UP;
                // While refreshing, the header stays open at its content height until stopRefresh.
                if (!mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
                    if (release && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        startRefresh();
                    } else {
                        mHeaderView.setState(XListViewHeader.STATE_NORMAL);
                        mHeaderView.setVisibleHeight(0);
                    }
                }
                if (mFooterView.getBottomMargin() > 0) {
                    boolean load = release && mFooterView.getBottomMargin() > mLoadMoreDelta;
                    // The margin returns to 0 on every up or cancel; a load already running keeps
                    // its loading state.
                    mFooterView.setBottomMargin(0);
                    if (load) {
                        startLoadMore();
                    } else if (!mPullLoading) {
                        mFooterView.setState(XListViewFooter.STATE_NORMAL);
                    }
                }
                // The list already received a cancel from startPulling, so the end of a taken-over
                // gesture is not passed to it.
                if (mPulling) {
                    mPulling = false;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The first move of a pull cancels the list's own gesture, so it neither scrolls nor clicks.
     */
    private void startPulling(MotionEvent ev) {
        if (!mPulling) {
            mPulling = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
    }

    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean isAtBottom() {
        return getLastVisiblePosition() == getCount() - 1 && (getChildCount() == 0
                || getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom());
    }

    private void startRefresh() {
        mPullRefreshing = true;
        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
        mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Guards footer taps and releases alike: no load while loading is off or one is already
        // running.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /**
     * onRefresh follows a release past the header threshold; onLoadMore follows a release past the
     * footer threshold or a footer tap. Each needs a matching stopRefresh or stopLoadMore before
     * the next can start.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
