// Stand-in for the pull-to-refresh library's IPullToRefresh: what a pull-to-refresh view offers its screen.
package io.xlink.widget.pulltorefresh;

import android.view.View;

public interface IPullToRefresh<T extends View> {

	enum Mode {
		DISABLED, PULL_FROM_START
	}

	interface OnRefreshListener<V extends View> {
		/**
		 * headerOrFooter is true for a pull from the start (the header).
		 */
		void onRefresh(PullToRefreshBase<V> refreshView, boolean headerOrFooter);
	}
}
