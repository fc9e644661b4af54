package com.talnelin.ytb.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.talnelin.ytb.PullToRefresh.ILoadingLayout.State;

/**
 * A vertical LinearLayout holding a header and a refreshable view. A drag down while the view is
 * at its top shows the header and, released far enough, calls onPullDownToRefresh; with pull load
 * enabled, a drag up while it is at its end calls onPullUpToRefresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private OnRefreshListener<T> listener;
	private boolean pullLoadEnabled;
	protected boolean scrollLoadEnabled;
	private boolean pullLoading;
	private final int touchSlop;
	private float startY;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pulling;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new LoadingLayout(context, true);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
	}

	protected boolean isRefreshing() {
		return pullLoading || header.getState() == State.REFRESHING;
	}

	public void onPullDownRefreshComplete() {
		header.setState(State.RESET);
		setHeaderHeight(0);
	}

	public void onPullUpRefreshComplete() {
		pullLoading = false;
	}

	/** Shows the header as refreshing and asks the listener for a fresh first page. */
	protected void startRefreshing() {
		header.setState(State.REFRESHING);
		setHeaderHeight(header.getContentSize());
		if (listener != null)
			listener.onPullDownToRefresh(this);
	}

	/** Asks the listener for the next page. */
	protected void startLoading() {
		pullLoading = true;
		if (listener != null)
			listener.onPullUpToRefresh(this);
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = height;
		header.requestLayout();
	}

	/** Decides from the drag so far whether this layout takes the gesture over. */
	private boolean decide(float y) {
		float dy = y - startY;
		if (pulling == 0 && Math.abs(dy) > touchSlop) {
			if (dy > 0 && header.getState() != State.REFRESHING && isReadyForPullDown())
				pulling = 1;
			else if (dy < 0 && pullLoadEnabled && !isRefreshing() && isReadyForPullUp())
				pulling = -1;
		}
		return pulling != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = ev.getY();
			pulling = 0;
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE)
			return decide(ev.getY());
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			pulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (decide(ev.getY()) && pulling == 1) {
				int offset = (int) Math.max(0, (ev.getY() - startY) / 2);
				setHeaderHeight(offset);
				header.setState(offset > header.getContentSize() ? State.RELEASE_TO_REFRESH
						: State.PULL_TO_REFRESH);
				header.onPull(offset / (float) header.getContentSize());
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling == 1) {
				if (header.getState() == State.RELEASE_TO_REFRESH)
					startRefreshing();
				else
					onPullDownRefreshComplete();
			} else if (pulling == -1 && (startY - ev.getY()) / 2 > header.getContentSize()) {
				startLoading();
			}
			pulling = 0;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
