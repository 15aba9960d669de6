/*
 * Page of the light sensor. deviceUpdateView passes D20 to the static showRay, which sets the
 * rating text and image and returns the level that is then shown as a number. PirLightFragment
 * reuses showRay for its own light reading.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * A light sensor (type 51): the light level in D20, read as unsigned 16 bits, and its rating
 * (below 30 night, below 100 dusk, else daytime).
 */
public class RayDeviceFragment extends BaseDeviceFg {

	private TextView ray_text;
	private TextView ray_status;
	private ImageView ray_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_ray_fragment, container, false);
	}

	@Override
	protected void findView(View view) {
		ray_text = (TextView) view.findViewById(R.id.ray_text);
		ray_status = (TextView) view.findViewById(R.id.ray_status);
		ray_image = (ImageView) view.findViewById(R.id.ray_image);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			// The shown number is the unsigned level showRay returns, not the raw D20.
			ray_text.setText(showRay(getAct().getDevice().getD20(), ray_status, ray_image) + "");
		}
	}

	/**
	 * Rates a light level read as unsigned 16 bits and returns that level.
	 */
	static int showRay(int ray, TextView status, ImageView image) {
		// Negative values are taken as unsigned 16 bits. For example, -1 becomes 65535 and -32768
		// becomes 32768.
		if (ray < 0) {
			ray = ray + 65536;
		}
		// 29 rates night, 30 to 99 dusk, and 100 or more daytime.
		if (ray < 30) {
			status.setText(R.string.night);
			image.setImageResource(R.drawable.sense_ray_evening);
		} else if (ray < 100) {
			status.setText(R.string.dusk);
			image.setImageResource(R.drawable.sense_ray_dusk);
		} else {
			status.setText(R.string.daytime);
			image.setImageResource(R.drawable.sense_ray_daytime);
		}
		return ray;
	}
}
