/*
 * Shows the success message chosen by the argument and closes the whole host screen when done is
 * pressed.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * Success page of AddDeviceActivity; argument Constant.TYPE 3 means a gateway, else devices.
 */
public class AddDeviceSuccessFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_device_success, container, false);
	}

	@Override
	protected void findView(View view) {
		TextView succeed_text = (TextView) view.findViewById(R.id.succeed_text);
		// Arguments must be set by whoever creates the fragment, or this throws. Any type other
		// than 3, including a missing key, which reads as 0, shows the device message.
		succeed_text.setText(getArguments().getInt(Constant.TYPE) == 3 ? R.string.add_gw_succ : R.string.add_device_success);
		view.findViewById(R.id.add_device_done).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		// Finishes the activity rather than going back a page, so the add flow ends here.
		getActivity().finish();
	}
}
