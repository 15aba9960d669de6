/*
 * Hosts the add-device pages in one view slot. onCreate shows the type page. openAddDeviceSuccess
 * swaps in a fresh success page that carries the type as its argument. The title bar's back button
 * goes through the base class's back.
 */
package io.xlink.ldssmarthome.activity;

import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.AddDeviceSortFragment;
import io.xlink.ldssmarthome.fragment.AddDeviceSuccessFragment;

/**
 * Adds a gateway or ZigBee devices: the type page, the scan page for the chosen type, then the
 * success page. Back goes to the shown page first.
 */
public class AddDeviceActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * One type page is kept for the activity's life, so each return to it reuses the same
	 * fragment.
	 */
	private AddDeviceSortFragment sortFragment = new AddDeviceSortFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		findViewById(R.id.title_back).setOnClickListener(this);
		openAddDeviceSortFg();
	}

	public void openAddDeviceSortFg() {
		replaceViewFragment(sortFragment, AddDeviceSortFragment.class.getName());
	}

	/**
	 * type 2: ZigBee devices were added, 3: a gateway was added.
	 */
	public void openAddDeviceSuccess(int type) {
		// A new success page is made on every call, so each one carries only its own type
		// argument.
		AddDeviceSuccessFragment fragment = new AddDeviceSuccessFragment();
		Bundle args = new Bundle();
		args.putInt(Constant.TYPE, type);
		fragment.setArguments(args);
		replaceViewFragment(fragment, AddDeviceSuccessFragment.class.getName());
	}

	@Override
	public void onClick(View v) {
		back();
	}
}
