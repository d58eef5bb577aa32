/*
 * Plugs a GridView into PullToRefreshBase, which keeps the loading layouts above and below it, and
 * answers the readiness checks with the shared list helpers.
 */
package com.velleto.pullrefreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.velleto.pullrefreshload.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh GridView; the loading layouts sit above and below the grid.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new InternalGridView(context, attrs);
		// the layout's id stays with this wrapper
		gridView.setId(android.R.id.list);
		return gridView;
	}

	@Override
	protected void onFooterResized() {
		GridView gridView = getRefreshableView();
		// Selecting the last item keeps the grid scrolled to its end as the growing footer takes
		// height from it.
		gridView.setSelection(gridView.getCount() - 1);
	}

	@Override
	protected boolean isReadyForPullStart() {
		// A pull from the start needs the first row at the top; an empty grid is ready at both
		// ends.
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible(getRefreshableView());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	static class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View ev) {
			super.setEmptyView(ev);
		}

		@Override
		public void setEmptyView(View ev) {
			// Routes through setEmptyViewInternal, so both entry points end in GridView's own
			// setEmptyView.
			setEmptyViewInternal(ev);
		}
	}
}
