/*
 * Offers the two kinds of device to add and swaps the host's content to the matching scan page.
 * The smart-device path first checks that a gateway is selected and online.
 */
package io.xlink.ldssmarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.ErrorActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * Type page of AddDeviceActivity. Each scan page is made new, so it scans again when chosen again.
 * ZigBee devices join through the selected gateway, which must be online.
 */
public class AddDeviceSortFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_devicelist_sort, container, false);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.add_gateway).setOnClickListener(this);
		view.findViewById(R.id.smart_device).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		AddDeviceActivity act = (AddDeviceActivity) getActivity();
		switch (v.getId()) {
		case R.id.add_gateway:
			// A new instance is never the current fragment and was never added, so
			// replaceViewFragment always adds it rather than showing an old one.
			act.replaceViewFragment(new SettingScanGWwFragment(), SettingScanGWwFragment.class.getName());
			break;
		case R.id.smart_device:
			// With no gateway selected, only a tip is shown and this page stays.
			if (MyApp.getApp().getSelectGw() == null) {
				XlinkUtils.shortTips(getString(R.string.add_gw_device));
			} else if (!MyApp.getApp().getSelectGw().isOnline()) {
				// With the gateway offline, an error screen opens on top and this page is left as
				// it is.
				startActivity(new Intent(act, ErrorActivity.class));
			} else {
				act.replaceViewFragment(new ScanDeviceFragment(), ScanDeviceFragment.class.getName());
			}
			break;
		}
	}
}
