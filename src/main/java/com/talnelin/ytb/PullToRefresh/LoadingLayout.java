/*
 * Builds in code the header or footer strip of the pull-to-refresh list: a gray state label over a
 * smaller last-updated label that starts hidden. The strip is padded by a sixth of a 60dp content
 * size. setState records the state and picks the label text, and the wording for the refreshing
 * and idle states depends on whether the strip is a header. getContentSize tells the pulling
 * container how far a drag must go before release counts.
 */
package com.talnelin.ytb.PullToRefresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header (pull down to refresh) or footer (load more) of a PullToRefreshBase: a state label and,
 * in the header, the last-updated label.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	private final boolean header;
	private final TextView stateText;
	private final TextView timeText;
	private final int contentSize;
	private State state = State.NONE;

	public LoadingLayout(Context context, boolean header) {
		super(context);
		this.header = header;
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// 60dp in pixels; at density 2.0 this is 120 px, so the padding below is 20 px at top and
		// bottom.
		contentSize = (int) (60 * getResources().getDisplayMetrics().density);
		stateText = new TextView(context);
		stateText.setTextColor(Color.GRAY);
		timeText = new TextView(context);
		timeText.setTextColor(Color.GRAY);
		timeText.setTextSize(12);
		timeText.setVisibility(GONE);
		addView(stateText);
		addView(timeText);
		int pad = contentSize / 6;
		setPadding(0, pad, 0, pad);
		// Starting in RESET shows the idle text at once: pull-down wording for a header, load-more
		// wording for a footer.
		setState(State.RESET);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		timeText.setText("最后更新：" + label);
		timeText.setVisibility(VISIBLE);
	}

	@Override
	public int getContentSize() {
		return contentSize;
	}

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void onPull(float scale) {
	}

	@Override
	public void setState(State state) {
		this.state = state;
		switch (state) {
		case PULL_TO_REFRESH:
			stateText.setText("下拉可以刷新");
			break;
		case RELEASE_TO_REFRESH:
			stateText.setText("松开后刷新");
			break;
		case REFRESHING:
		case LOADING:
			stateText.setText(header ? "正在刷新..." : "正在加载...");
			break;
		case NO_MORE_DATA:
			stateText.setText("没有更多数据了");
			break;
		default:
			stateText.setText(header ? "下拉可以刷新" : "上拉加载更多");
			break;
		}
	}
}
