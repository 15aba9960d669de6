package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * A motion and light sensor (type 60): motion from D20 (not 0 = motion), light from D22 read as
 * unsigned 16 bits (below 30 night, below 100 dusk, else daytime). The host hands back to this
 * page, which closes the screen.
 */
public class PirLightFragment extends BaseFragment {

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
	protected void initData() {
		deviceUpdateView();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			deviceUpdateView();
		}
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			Device device = getAct().getDevice();
			pir_status.setText(device.getD20() != 0 ? R.string.active : R.string.no_move);
			int ray = device.getD22();
			if (ray < 0) {
				ray = ray + 65536;
			}
			if (ray < 30) {
				pir_ray_status.setText(R.string.night);
				pir_ray_image.setImageResource(R.drawable.sense_ray_evening);
			} else if (ray < 100) {
				pir_ray_status.setText(R.string.dusk);
				pir_ray_image.setImageResource(R.drawable.sense_ray_dusk);
			} else {
				pir_ray_status.setText(R.string.daytime);
				pir_ray_image.setImageResource(R.drawable.sense_ray_daytime);
			}
		}
	}

	@Override
	public boolean back() {
		getActivity().finish();
		return true;
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
