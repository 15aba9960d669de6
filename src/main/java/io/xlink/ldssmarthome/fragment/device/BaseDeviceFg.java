/*
 * Subclasses override deviceUpdateView and read the device through getAct. This base runs that
 * redraw after findView has set up the views, and again whenever a hidden page is shown.
 */
package io.xlink.ldssmarthome.fragment.device;

import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * A page of ControlDeviceActivity that draws the host's device once its view exists and again
 * each time it shows.
 */
public abstract class BaseDeviceFg extends BaseFragment {

	@Override
	protected void initData() {
		deviceUpdateView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			deviceUpdateView();
		}
	}

	/**
	 * The cast holds only while the fragment sits in a ControlDeviceActivity.
	 */
	protected ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
