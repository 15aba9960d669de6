/*
 * Shared base for fragments that edit one device's action inside a scene. setDeviceInfo must run
 * first: it registers a broadcast receiver, looks up the live Device by IP in DeviceManage and
 * replays the stored control values to that device, so the subclass UI drawn by setDeviceUi
 * matches the scene setting. While editing, broadcasts about the same IP reload the device and
 * redraw the UI. Confirming or deleting unregisters the receiver, updates the host activity's
 * slave-device list and navigates back; any host that is not an AddSceneActivity is cast to
 * WallAddSceneActivity.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.activity.WallAddSceneActivity;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.io.Serializable;

public abstract class BaseSceneDeviceFg extends BaseFragment implements
		View.OnClickListener {
	protected Device device;
	protected SlaveScene slaveScene;
	protected SlaveDevice slaveDevice;
	private View delectBtn;
	/**
	 * When true, the delete button is hidden.
	 */
	protected boolean isCreated;

	public boolean isCreated() {
		return isCreated;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delectBtn = view.findViewById(R.id.delect_scene_btn);
		delectBtn.setOnClickListener(this);
		// Visibility is set here and again in setDeviceInfo, so it is right whichever of the two
		// runs last.
		if (isCreated) {
			delectBtn.setVisibility(View.GONE);
		} else {
			delectBtn.setVisibility(View.VISIBLE);
		}
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a broadcast carrying a ByteArray under "device-ip" that equals this device's IP
			// triggers a reload.
			Serializable se = intent.getSerializableExtra("device-ip");

			if (se != null) {
				ByteArray ip = (ByteArray) se;
				if (device.getIp().equals(ip)) {
					device = DeviceManage.getInstance().getDevice(ip);
					setDeviceUi();
				}
			}
		};
	};

	public void setDeviceInfo(SlaveScene slaveScene, SlaveDevice deviceCtrl,
			boolean isCreated, Context context) {
		// Registered on the given context on every call; doneClick and delectScene unregister
		// through getActivity(), and Android throws if the receiver is not registered there.
		IntentFilter filter = new IntentFilter(Constant.BROADCAST_ZIGBEE_UPDATA);
		context.registerReceiver(this.receiver, filter);
		this.isCreated = isCreated;
		this.slaveScene = slaveScene;
		device = DeviceManage.getInstance().getDevice(deviceCtrl.getIp());
		this.slaveDevice = deviceCtrl;
		// isInit holds back UI work until the view exists; otherwise onViewCreated applies the
		// button state.
		if (isInit()) {
			if (isCreated) {
				delectBtn.setVisibility(View.GONE);
			} else {
				delectBtn.setVisibility(View.VISIBLE);
			}
			setDeviceUi();
		}

		// control type 1 opens, 0 closes
		if (deviceCtrl.getCtrlInfo().isOpen()) {
			ctrlDevice(ByteConstant.CTRL_TYPE_ON, 0);
		} else {
			ctrlDevice(ByteConstant.CTRL_TYPE_OFF, 0);
		}
		// After on/off, all three light types also get brightness; colour-temperature and RGBW
		// lights then get one more value, so an RGBW light receives three commands in all.
		int deviceType = device.getType();

		if (deviceType == ByteConstant.DEVICE_TYPE_LIGHT
				|| deviceType == ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT
				|| deviceType == ByteConstant.DEVICE_TYPE_RGBW_LIGHT) {
			ctrlDevice(ByteConstant.CTRL_TYPE_lIGHT,
					deviceCtrl.getCtrlInfo().getUD19());
		}

		if (deviceType == ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT) {
			ctrlDevice(ByteConstant.CTRL_TYPE_COLOR_TEMP, deviceCtrl.getCtrlInfo().getD20());
		}
		
		if (deviceType == ByteConstant.DEVICE_TYPE_RGBW_LIGHT) {
			ctrlDevice(ByteConstant.CTRL_TYPE_RGBW, deviceCtrl.getCtrlInfo().getD26());
		}
	}

	public void ctrlDevice(int type, int value) {
		CmdManage.getInstance().ctrlDevice(device, type, value);
	}

	public abstract void setDeviceUi();

	private void delectScene() {
		getActivity().unregisterReceiver(receiver);
		// A positive slave id marks an already saved entry, which is flagged with setEnabled(true)
		// rather than dropped; unsaved entries are removed from the host's list.
		if (slaveDevice.getSlaveId() > 0) {
			slaveDevice.setEnabled(true);
		} else {
			if (getActivity() instanceof AddSceneActivity) {
				((AddSceneActivity) getActivity()).getSlaveDevices().remove(
						slaveDevice);
			} else {
				((WallAddSceneActivity) getActivity()).slaveDevices
						.remove(slaveDevice);
			}

		}
		if (getActivity() instanceof AddSceneActivity) {
			((AddSceneActivity) getActivity()).openAddSceneFg();
		} else {
			((WallAddSceneActivity) getActivity()).openMainFg();
		}
	}

	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		getActivity().unregisterReceiver(receiver);
		// Copies the device's current control state, as last reloaded, into the entry and ties the
		// entry to the scene's slave id.
		slaveDevice.setCtrlInfo(device.getDeviceCtrl());
		slaveDevice.setSlaveId(slaveScene.getSlaveId());

		if (getActivity() instanceof AddSceneActivity) {
			((AddSceneActivity) getActivity()).addSlaveDevice(slaveDevice);
			((AddSceneActivity) getActivity()).openAddSceneFg();
		} else {
			((WallAddSceneActivity) getActivity()).slaveDevices
					.add(slaveDevice);
			((WallAddSceneActivity) getActivity()).openMainFg();

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delect_scene_btn: {
			delectScene();
		}
			break;
		default:
			break;
		}

	}
}
