/*
 * Placeholder page shown when the home has no sensor. findView sets the title, hides the right
 * button and hooks the single add button. The click opens the add-device screen and closes this
 * one.
 */
package io.xlink.ldssmarthome.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * CommonActivity 101: the home has no sensor yet; the button adds devices.
 */
public class NoSensorFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.no_sensor_device_fg, container, false);
	}

	@Override
	protected void findView(View view) {
		((CommonActivity) getActivity()).setTitle(R.string.add_sensor_device);
		((CommonActivity) getActivity()).getRightBtnView().setVisibility(View.GONE);
		view.findViewById(R.id.add_device_btn).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Only add_device_btn has this listener, so the view's id is not checked.
		startActivity(new Intent(getActivity(), AddDeviceActivity.class));
		// Closing this screen means leaving AddDeviceActivity does not return to the empty
		// placeholder.
		getActivity().finish();
	}
}
