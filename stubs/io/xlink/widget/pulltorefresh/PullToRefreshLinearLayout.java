// Stand-in for the pull-to-refresh library's PullToRefreshLinearLayout: a LinearLayout that refreshes on a pull.
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Its children come from the layout file; a pull down on it shows the header and calls the RefreshListener
 * until finishRefresh.
 */
public class PullToRefreshLinearLayout extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(PullToRefreshLinearLayout view);
	}

	private final PullToRefreshHeader header;
	private RefreshListener refreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new PullToRefreshHeader(context);
		header.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void finishRefresh() {
		refreshing = false;
		header.reset();
		header.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() > downY;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean far = ev.getY() - downY >= 60 * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!refreshing) {
				header.setVisibility(View.VISIBLE);
				if (far) {
					header.releaseToRefresh();
				} else {
					header.pullToRefresh();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			if (refreshing) {
				break;
			}
			if (far) {
				refreshing = true;
				header.refreshing();
				if (refreshListener != null) {
					refreshListener.onRefresh(this);
				}
			} else {
				finishRefresh();
			}
			break;
		}
		return true;
	}
}
