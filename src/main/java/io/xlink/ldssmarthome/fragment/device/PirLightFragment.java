/*
 * Page of the combined motion and light sensor. deviceUpdateView redraws both readings from the
 * host's device whenever it is called with a view present. The light rating is delegated to
 * RayDeviceFragment.showRay.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;

/**
 * A motion and light sensor (type 60): motion from D20 (not 0 = motion), light from D22 rated as
 * on the light sensor's page. The host hands back to this page, which closes the screen.
 */
public class PirLightFragment extends BaseDeviceFg {

	private TextView pir_status;
	private TextView pir_ray_status;
	private ImageView pir_ray_image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_pir_ray_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		pir_status = (TextView) view.findViewById(R.id.pir_status);
		pir_ray_status = (TextView) view.findViewById(R.id.pir_ray_status);
		pir_ray_image = (ImageView) view.findViewById(R.id.pir_ray_image);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Redraws only while the views from findView exist.
		if (getView() != null) {
			Device device = getAct().getDevice();
			pir_status.setText(device.getD20() != 0 ? R.string.active : R.string.no_move);
			// showRay sets the rating text and image itself; the level it returns is not used here
			// because this page has no number field for it.
			RayDeviceFragment.showRay(device.getD22(), pir_ray_status, pir_ray_image);
		}
	}

	@Override
	public boolean back() {
		// Back closes the whole activity from this page rather than leaving it to the host.
		getActivity().finish();
		return true;
	}
}
