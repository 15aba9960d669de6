/*
 * Page of the motion sensor. deviceUpdateView turns D20 into "active" or "no move" text whenever
 * the host redraws it.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;

/**
 * A motion sensor (type 52): D20 other than 0 means it sees motion.
 */
public class PirSensorFragment extends BaseDeviceFg {

	private TextView pir_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_pir_light_fg1, container, false);
	}

	@Override
	protected void findView(View view) {
		pir_status = (TextView) view.findViewById(R.id.pir_status);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Redraws only while the view exists, since pir_status is set in findView.
		if (getView() != null) {
			pir_status.setText(getAct().getDevice().getD20() != 0 ? R.string.active : R.string.no_move);
		}
	}
}
