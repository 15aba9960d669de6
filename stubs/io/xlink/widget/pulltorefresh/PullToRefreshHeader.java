// Stand-in for the pull-to-refresh library's PullToRefreshHeader: a hint line and a last-refresh line.
package io.xlink.widget.pulltorefresh;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

public class PullToRefreshHeader extends LoadingLayout {
	private final TextView hint;
	private final TextView lastRefresh;

	public PullToRefreshHeader(Context context) {
		super(context);
		LinearLayout lines = new LinearLayout(context);
		lines.setOrientation(LinearLayout.VERTICAL);
		lines.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		lines.setPadding(pad, pad, pad, pad);
		hint = new TextView(context);
		lastRefresh = new TextView(context);
		lastRefresh.setVisibility(View.GONE);
		lines.addView(hint);
		lines.addView(lastRefresh);
		addView(lines, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		reset();
	}

	public void setLastRefreshHint(String text) {
		lastRefresh.setText(text);
		lastRefresh.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void pullToRefresh() {
		hint.setText(R.string.pull_to_refresh_pull_label);
	}

	@Override
	public void releaseToRefresh() {
		hint.setText(R.string.pull_to_refresh_release_label);
	}

	@Override
	public void refreshing() {
		hint.setText(R.string.pull_to_refresh_refreshing_label);
	}

	@Override
	public void reset() {
		hint.setText(R.string.pull_to_refresh_pull_label);
	}
}
