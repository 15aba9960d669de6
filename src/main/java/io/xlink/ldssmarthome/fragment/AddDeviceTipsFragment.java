/*
 * Shows the guide's closing tip and passes the single button press to
 * GuideActivity.openDeviceActiviy.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.GuideActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * Last page of GuideActivity: the gateway is in the home, and devices are added from the app.
 */
public class AddDeviceTipsFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.add_device_tips, container, false);
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.gw_tips_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	/**
	 * The host is cast without a check, so this fragment only works inside GuideActivity.
	 */
	@Override
	public void onClick(View v) {
		((GuideActivity) getActivity()).openDeviceActiviy();
	}
}
