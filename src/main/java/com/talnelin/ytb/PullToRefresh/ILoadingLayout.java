package com.talnelin.ytb.PullToRefresh;

/**
 * Contract for a loading layout: its content size, current State, pull callback and state setter.
 */
public interface ILoadingLayout {
	
	public enum State {
		/**默认状态，初始化**/
		NONE,
		/**复位状态，通过调用的{@link #setState(State)} 方法进行改变**/
		RESET,
		/**重新拉的状态**/
		PULL_TO_REFRESH,
		/**松开刷新状态**/
		RELEASE_TO_REFRESH,
		/**刷新状态**/
		REFRESHING,
		/**加载中，废弃**/
		@Deprecated
		LOADING,
		/**包含“暂无更多数据”*/
		NO_MORE_DATA
	}

	public int getContentSize();
	
	public State getState();
	
	public void onPull(float scale);
	
	public void setState(State state);

}
