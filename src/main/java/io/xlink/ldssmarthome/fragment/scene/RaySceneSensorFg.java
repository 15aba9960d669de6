/*
 * Lets the user pick one of three light-level bands for a sensor scene by storing a min/max range
 * in the inherited minValue and maxValue. The bands are 0–29, 30–99 and 100–65000. Tapping a band
 * sets its bounds and redraws. setDeviceUi sorts the current range into a band, highlights that
 * band's layout and icon, and snaps the bounds to the band's exact limits.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.xlink.ldssmarthome.R;

public class RaySceneSensorFg extends BaseSceneSensorFg {

	private View daytime_layout;
	private View dusk_layout;
	private View evening_layout;
	private View daytime_image;
	private View dusk_image;
	private View evening_image;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout root's own layout parameters are not
		// applied.
		return inflater.inflate(R.layout.scene_sensor_ray, null);
	}

	public void setDeviceUi() {
		if (getView() != null) {
			// A negative max is read as an unsigned 16-bit value, so -536 becomes 65536 - 536 =
			// 65000.
			if (maxValue < 0) {
				maxValue = maxValue & 0xffff;
			}
			// The band is chosen from min and max together. Any other combination, including a
			// range that crosses band limits, falls through to the daytime band.
			if (minValue >= 0 && maxValue < 30) {
				evening_layout.setSelected(true);
				dusk_layout.setSelected(false);
				daytime_layout.setSelected(false);
				evening_image.setVisibility(View.VISIBLE);
				dusk_image.setVisibility(View.GONE);
				daytime_image.setVisibility(View.GONE);
				minValue = 0;
				maxValue = 29;
			} else if (minValue >= 30 && maxValue < 100) {
				evening_layout.setSelected(false);
				dusk_layout.setSelected(true);
				daytime_layout.setSelected(false);
				evening_image.setVisibility(View.GONE);
				dusk_image.setVisibility(View.VISIBLE);
				daytime_image.setVisibility(View.GONE);
				minValue = 30;
				maxValue = 99;
			} else {
				evening_image.setVisibility(View.GONE);
				dusk_image.setVisibility(View.GONE);
				daytime_image.setVisibility(View.VISIBLE);
				dusk_layout.setSelected(false);
				evening_layout.setSelected(false);
				daytime_layout.setSelected(true);
				minValue = 100;
				maxValue = 65000;
			}
		}
	}

	@Override
	protected void findView(View view) {
		daytime_layout = view.findViewById(R.id.daytime_layout);
		dusk_layout = view.findViewById(R.id.dusk_layout);
		evening_layout = view.findViewById(R.id.evening_layout);
		daytime_image = view.findViewById(R.id.daytime_image);
		dusk_image = view.findViewById(R.id.dusk_image);
		evening_image = view.findViewById(R.id.evening_image);

		daytime_layout.setOnClickListener(this);
		dusk_layout.setOnClickListener(this);
		evening_layout.setOnClickListener(this);

	}

	public void onClick(View v) {
		// The band bounds are set here, and setDeviceUi maps them straight back to the same band.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.daytime_layout:
			minValue = 100;
			maxValue = 65000;
			break;
		case R.id.dusk_layout:
			minValue = 30;
			maxValue = 99;
			break;
		case R.id.evening_layout:
			minValue = 0;
			maxValue = 29;
			break;
		default:
			break;
		}
		this.setDeviceUi();
	}

	@Override
	protected void initData() {
		setDeviceUi();
	}
}
