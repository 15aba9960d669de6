package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.dao.BaseFragment;

/**
 * A light sensor (type 51): the light level in D20, read as unsigned 16 bits, and its rating
 * (below 30 night, below 100 dusk, else daytime).
 */
public class RayDeviceFragment extends BaseFragment {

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
			int ray = getAct().getDevice().getD20();
			if (ray < 0) {
				ray = ray + 65536;
			}
			ray_text.setText(ray + "");
			if (ray < 30) {
				ray_status.setText(R.string.night);
				ray_image.setImageResource(R.drawable.sense_ray_evening);
			} else if (ray < 100) {
				ray_status.setText(R.string.dusk);
				ray_image.setImageResource(R.drawable.sense_ray_dusk);
			} else {
				ray_status.setText(R.string.daytime);
				ray_image.setImageResource(R.drawable.sense_ray_daytime);
			}
		}
	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
