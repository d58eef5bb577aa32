package com.velleto.pullrefreshload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velleto.pullrefreshload.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView. Its loading header is the list's first header row and its loading
 * footer a footer row, so callers' header rows come after it in the click positions.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new InternalListView(context, attrs);
		// the layout's id stays with this wrapper
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
		ListView listView = getRefreshableView();
		listView.addHeaderView(wrap(header), null, false);
		listView.addFooterView(wrap(footer), null, false);
	}

	private View wrap(LoadingLayout layout) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		return frame;
	}

	@Override
	protected void onFooterResized() {
		// The footer row is not selectable, so the row above it is selected; the list then ends
		// with the footer at its bottom.
		ListView listView = getRefreshableView();
		listView.setSelection(listView.getCount() - listView.getFooterViewsCount() - 1);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return isFirstItemVisible(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return isLastItemVisible(getRefreshableView());
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	static class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyViewInternal(View ev) {
			super.setEmptyView(ev);
		}

		@Override
		public void setEmptyView(View ev) {
			setEmptyViewInternal(ev);
		}
	}
}
