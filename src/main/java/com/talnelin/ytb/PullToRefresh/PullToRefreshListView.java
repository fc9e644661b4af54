package com.talnelin.ytb.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talnelin.ytb.PullToRefresh.ILoadingLayout.State;

/**
 * The list of the paged screens. With scroll load enabled, a footer sits at the end of the list,
 * and a scroll that stops with the last row in view loads the next page.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		AbsListView.OnScrollListener {
	private ListView listView;
	private LoadingLayout footer;
	private boolean hasMoreData = true;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		listView = new ListView(context);
		listView.setOnScrollListener(this);
		footer = new LoadingLayout(context, false);
		return listView;
	}

	/** Puts the footer at the end of the list (not clickable). */
	public void addFootView() {
		if (listView.getFooterViewsCount() == 0)
			listView.addFooterView(footer, null, false);
	}

	public void removeFootView() {
		listView.removeFooterView(footer);
	}

	@Override
	public void setScrollLoadEnabled(boolean enabled) {
		super.setScrollLoadEnabled(enabled);
		if (enabled)
			addFootView();
		else
			removeFootView();
	}

	/** false shows "没有更多数据了" in the footer and stops loading on scroll. */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	@Override
	protected void startLoading() {
		footer.setState(State.REFRESHING);
		super.startLoading();
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		footer.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
	}

	@Override
	protected boolean isReadyForPullDown() {
		View first = listView.getChildAt(0);
		return first == null || (listView.getFirstVisiblePosition() == 0
				&& first.getTop() >= listView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		return listView.getLastVisiblePosition() >= listView.getCount() - 1
				- listView.getFooterViewsCount();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollLoadEnabled && hasMoreData && !isRefreshing()
				&& scrollState != SCROLL_STATE_TOUCH_SCROLL && isReadyForPullUp())
			startLoading();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
