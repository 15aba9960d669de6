/*
 * Page of the PM2.5 sensor. deviceUpdateView shows D20 as a number and picks a rating text from it
 * on each redraw.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * The PM2.5 reading (type 58, D20) and its rating: up to 70 good, up to 150 moderate, above that
 * poor.
 */
public class Pm2_5Fragment extends BaseDeviceFg {

	private TextView pm_value;
	private TextView pm_rank;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_pm_2_5_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		pm_value = (TextView) view.findViewById(R.id.pm_value);
		pm_rank = (TextView) view.findViewById(R.id.pm_rank);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			int pm25 = getAct().getDevice().getD20();
			pm_value.setText(pm25 + "");
			// Bounds are inclusive. For example, 70 rates good, 71 moderate, 150 moderate and 151
			// poor.
			if (pm25 <= 70) {
				pm_rank.setText(R.string.well);
			} else if (pm25 <= 150) {
				pm_rank.setText(R.string.general);
			} else {
				pm_rank.setText(R.string.worse);
			}
		}
	}
}
