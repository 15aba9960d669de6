/*
 * Shows temperature and humidity from the activity's current device, each formatted with the
 * pattern "0.0". deviceUpdateView scales the raw D20 and D22 values into the two float fields and
 * then calls initData, which only writes those fields into the text views. onResume, and
 * onHiddenChanged when the fragment is shown, run that refresh so the values update when the
 * screen comes back.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.utils.XlinkUtils;

public class HumidityTempFragment extends BaseFragment {

	private TextView hum_temp;
	private TextView hum_text;
	/**
	 * Both start at 0 and keep that until a device value has been read.
	 */
	float valueTemp = 0;
	float valueHumidity = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_humiture_layout, container,
				false);
	}

	@Override
	protected void findView(View view) {

		hum_temp = (TextView) findViewById(R.id.hum_temp);

		hum_text = (TextView) findViewById(R.id.hum_text);

	}

	@Override
	protected void initData() {

		// initData can run before findView binds the views, so each write is guarded.
		if (hum_temp != null) {
			hum_temp.setText(XlinkUtils.getDecimalFormatString("0.0",
					valueTemp));
		}
		if (hum_text != null) {
			hum_text.setText(XlinkUtils.getDecimalFormatString("0.0",
					valueHumidity));
		}
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getAct()!=null && getAct().getDevice()!=null) {
			// Raw values are scaled by 1/100: a D20 of 2537 becomes 25.37f and a D22 of 4810
			// becomes 48.1f. With no activity or device, the previous values are kept and shown
			// again.
			valueTemp = getAct().getDevice().getD20()/100f;
			valueHumidity =getAct().getDevice().getD22()/100f;
		}
		initData();
	}


	@Override
	public void onResume() {
		super.onResume();
		deviceUpdateView();
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Refreshes only when the fragment becomes visible, not when it is hidden.
		if(!hidden){
			deviceUpdateView();
		}
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
