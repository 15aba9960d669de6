/*
 * Controls a curtain device inside a scene: tapping the state image toggles open or closed through
 * CmdManage and redraws, and the slider sends its position when released. The study button is
 * hidden here. deviceUpdateView keeps the image and slider in step with the device's state.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

public class SceneCurmainFragment extends BaseSceneDeviceFg {

	private SeekBar seekBar;
	private ImageView imageView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.device_curmain_fragment, container,
				false);
	}

	@Override
	public void setDeviceUi() {
		// Redrawing goes through deviceUpdateView, the same path the icon tap uses.
		this.deviceUpdateView();
	}

	@Override
	protected void findView(View view) {

		findViewById(R.id.btn_study).setVisibility(View.GONE);
		imageView = (ImageView) findViewById(R.id.curmain_curmain_state);
		imageView.setImageResource(device.getShowImage());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (device.isOpen()) {
					CmdManage.getInstance().ctrlDevice(device, ByteConstant.CTRL_TYPE_OFF, 0);
				} else {
					CmdManage.getInstance().ctrlDevice(device, ByteConstant.CTRL_TYPE_ON, 0);

				}
				// The local open flag is flipped right after sending, so the redraw shows the new
				// state at once.
				device.getDeviceCtrl().setOpen(!device.isOpen());
				deviceUpdateView();
			}
		});


		seekBar = (SeekBar) findViewById(R.id.seekBar);
		// Progress 0..253 is sent in onStopTrackingTouch as progress + 1, so the device gets
		// 1..254.
		seekBar.setMax(253);
		seekBar.setProgress(device.getD19());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Uses the literal control type 2 rather than a named constant.
				CmdManage.getInstance().ctrlDevice(device, 2, seekBar.getProgress() + 1);
			}
		});
	}



	@Override
	protected void initData() {
	}

	@Override
	public void deviceUpdateView() {
		super.deviceUpdateView();
		// Before the view exists the image and slider fields are unbound, so the update stops
		// here.
		if (getView()==null)
			return;
		imageView.setImageResource(device.getShowImage());
		seekBar.setProgress(device.getD19());

	}

}
