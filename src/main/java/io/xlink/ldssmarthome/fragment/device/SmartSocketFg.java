/*
 * Page of the socket. Both the image and the text button share one click listener that sends on or
 * off. deviceUpdateView redraws the image and the button word from the host's device.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.parse.ByteConstant;

/**
 * A socket (type 10): a tap on its image or button switches it through the host's ctrlDevice.
 * The image and the button's word follow the device's state once the gateway answers.
 */
public class SmartSocketFg extends BaseDeviceFg implements View.OnClickListener {

	private ImageView socket_status;
	private TextView device_status;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.new_smart_layout, container, false);
	}

	@Override
	protected void findView(View view) {
		socket_status = (ImageView) view.findViewById(R.id.socket_status);
		socket_status.setOnClickListener(this);
		device_status = (TextView) view.findViewById(R.id.device_status);
		device_status.setOnClickListener(this);
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		if (getView() != null) {
			// The image is whatever the device reports as its current picture.
			socket_status.setImageResource(getAct().getDevice().getShowImage());
			// The word names the action a tap will take: "turn off" while open, "turn on" while
			// closed.
			device_status.setText(getAct().getDevice().isOpen() ? R.string.turn_off : R.string.turn_on);
		}
	}

	@Override
	public void onClick(View v) {
		// Both views land here, so the view is not checked; the command is the opposite of the
		// state known now.
		getAct().ctrlDevice(getAct().getDevice().isOpen() ? ByteConstant.CTRL_TYPE_OFF : ByteConstant.CTRL_TYPE_ON, 0);
	}
}
