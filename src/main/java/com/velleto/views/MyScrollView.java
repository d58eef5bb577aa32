/*
 * Scroll view that passes every scroll change to at most one listener, after the base class has
 * handled it, and reports whether the bottom of its content is in view.
 */
package com.velleto.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling and tells whether it has reached the bottom.
 */
public class MyScrollView extends ScrollView {
    private OnScrollChangedListener mListener;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    public boolean isAtBottom() {
        if (getChildCount() == 0) {
            return true;
        }
        View child = getChildAt(0);
        // Only the first child is checked, the usual single content of a ScrollView; with no child
        // at all the view counts as at the bottom. Example: scrollY 600, height 400 and child
        // bottom 1000 with no padding give 1000 >= 1000, so true.
        return getScrollY() + getHeight() >= child.getBottom() + getPaddingBottom();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
