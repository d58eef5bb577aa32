/*
 * Footer row of the list, showing a hint, an arrow or a progress bar for its three states; while
 * the user pulls up, a bottom margin on its inner content pushes that content upward. The list
 * reads and writes the margin through getBottomMargin and setBottomMargin and switches states with
 * setState. show and hide toggle only the inflated layout, while the row itself stays added to the
 * list.
 */
package com.velleto.pulltorefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * XListView's footer row (vw_footer). Pulling up grows its bottom margin.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final View mContainer;
    private final View mContent;
    private final ProgressBar mProgressBar;
    private final TextView mHintText;
    private final ImageView mArrow;

    public XListViewFooter(Context context) {
        super(context);
        mContainer = LayoutInflater.from(context).inflate(R.layout.vw_footer, this, false);
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mContent = findViewById(R.id.footer_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.footer_progressbar);
        mHintText = (TextView) findViewById(R.id.footer_hint_text);
        mArrow = (ImageView) findViewById(R.id.footer_arrow);
        setState(STATE_NORMAL);
    }

    /**
     * Ready turns the arrow 180 degrees and swaps the hint; loading shows only the progress bar,
     * and the views it hides keep their space.
     */
    public void setState(int state) {
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintText.setVisibility(View.INVISIBLE);
            mArrow.setVisibility(View.INVISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(state == STATE_READY ? R.string.footer_hint_load_ready
                    : R.string.footer_hint_load_normal);
            mArrow.setVisibility(View.VISIBLE);
            mArrow.setRotation(state == STATE_READY ? 180 : 0);
        }
    }

    public void setBottomMargin(int margin) {
        MarginLayoutParams lp = (MarginLayoutParams) mContent.getLayoutParams();
        // Negative margins become 0, e.g. -12 gives 0, so no margin set here is ever below 0.
        lp.bottomMargin = Math.max(margin, 0);
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((MarginLayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void show() {
        mContainer.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE takes the inflated layout out of measurement, unlike INVISIBLE, which keeps its
        // space.
        mContainer.setVisibility(View.GONE);
    }
}
