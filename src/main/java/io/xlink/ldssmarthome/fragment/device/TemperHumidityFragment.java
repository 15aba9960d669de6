/*
 * Page shared by the thermometer and hygrometer. deviceUpdateView formats D20 divided by 100 to
 * one decimal and picks the label and unit from the device type.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * The reading of a thermometer (type 54, in ℃) or hygrometer (type 55, in %), both kept in D20
 * in hundredths.
 */
public class TemperHumidityFragment extends BaseDeviceFg {

	private TextView hum_temp_humidity_type;
	private TextView hum_temp_humidity_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_temp_humidity_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		hum_temp_humidity_type = (TextView) view.findViewById(R.id.hum_temp_humidity_type);
		hum_temp_humidity_text = (TextView) view.findViewById(R.id.hum_temp_humidity_text);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			Device device = getAct().getDevice();
			// Divides by 100.0 so the fraction is kept. For example, 2350 gives 23.5 with the
			// pattern "0.0".
			String value = XlinkUtils.getDecimalFormatString("0.0", device.getD20() / 100.0);
			// Only the humidity type shows %; every other type is shown as a temperature.
			if (device.getType() == ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY) {
				hum_temp_humidity_type.setText(R.string.humidity);
				hum_temp_humidity_text.setText(value + "%");
			} else {
				hum_temp_humidity_type.setText(R.string.temperature);
				hum_temp_humidity_text.setText(value + "℃");
			}
		}
	}
}
