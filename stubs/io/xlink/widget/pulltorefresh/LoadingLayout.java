// Stand-in for the pull-to-refresh library's LoadingLayout: the header that shows how far a refresh has come.
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class LoadingLayout extends FrameLayout {

	public LoadingLayout(Context context) {
		super(context);
	}

	public abstract void pullToRefresh();

	public abstract void releaseToRefresh();

	public abstract void refreshing();

	public abstract void reset();
}
