/*
 * Shared base for fragments that set a sensor's trigger inside a scene. setDeviceInfo copies the
 * stored on/off flags and the two threshold pairs into fields that subclasses edit. doneClick
 * writes them back to the SlaveSensorDevice and hands both it and the scene to AddSceneActivity,
 * the only host type this class casts to. Delete removes an unsaved entry or flags a saved one.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.view.View;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.SensorScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;

public abstract class BaseSceneSensorFg extends BaseFragment implements View.OnClickListener {
	/**
	 * Working copies edited by subclasses; nothing reaches slaveDevice until doneClick.
	 */
	protected boolean isOpen = true;
	protected boolean isOpen2 = true;
	protected int minValue, maxValue, minValueH, maxValueH;
	protected Device device;
	protected boolean isCreated;

	public boolean isCreated() {
		return isCreated;
	}

	protected SensorScene slaveScene;
	protected SlaveSensorDevice slaveDevice;
	private View delectBtn;

	public AddSceneActivity getAct() {
		return (AddSceneActivity) getActivity();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		delectBtn = view.findViewById(R.id.delect_scene_sensor_btn);
		if (isCreated) {
			delectBtn.setVisibility(View.GONE);
		} else {
			delectBtn.setVisibility(View.VISIBLE);
		}
		delectBtn.setOnClickListener(this);
	}

	public void setDeviceInfo(SensorScene slaveScene, SlaveSensorDevice deviceCtrl, boolean isCreated) {
		this.isCreated = isCreated;
		this.slaveScene = slaveScene;
		isOpen = deviceCtrl.isOpen();
		isOpen2 = deviceCtrl.isOpen2();
		minValue = deviceCtrl.getMinValue();
		maxValue = deviceCtrl.getMaxValue();
		minValueH = deviceCtrl.getMinValueH();
		maxValueH = deviceCtrl.getMaxValueH();
		// A new entry starts from the sensor's current reading: if getD20 returns 25, minValue and
		// maxValue both become 25 and both flags become true, while the H pair keeps the stored
		// values.
		if (isCreated) {
			minValue = DeviceManage.getInstance().getDevice(deviceCtrl.getIp()).getD20();
			maxValue = minValue;
			isOpen = true;
			isOpen2 = true;
		}
		device = DeviceManage.getInstance().getDevice(deviceCtrl.getIp());
		this.slaveDevice = deviceCtrl;
		if (isInit()) {
			if (isCreated) {
				delectBtn.setVisibility(View.GONE);
			} else {
				delectBtn.setVisibility(View.VISIBLE);
			}

			setDeviceUi();
		}
	}

	public abstract void setDeviceUi();

	@Override
	public void doneClick(View v) {
		super.doneClick(v);

		slaveDevice.setMaxValue(maxValue);
		slaveDevice.setMinValue(minValue);
		slaveDevice.setMinValueH(minValueH);
		slaveDevice.setMaxValueH(maxValueH);
		slaveDevice.setSlaveId(slaveScene.getSlaveId());
		slaveDevice.setOpen(isOpen);
		slaveDevice.setIsOpen2(isOpen2);
		// Marks the scene so its sensor data is updated along with the added entries.
		slaveScene.setUpdateSensor(true);
		getAct().addSlaveScene(slaveScene);
		getAct().addSlaveSensorDevice(slaveDevice);
		getAct().openAddSceneFg();
	}

	private void delectScene() {
		// Saved entries (positive slave id) are flagged with setEnabled(true) and the scene is
		// marked for a sensor update; unsaved ones are removed from the activity.
		if (slaveDevice.getSlaveId() > 0) {
			slaveDevice.setEnabled(true);
			slaveScene.setUpdateSensor(true);
		} else {

			getAct().removeSlaveSensorDevice(slaveDevice);
		}
		getAct().openAddSceneFg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delect_scene_sensor_btn: {
			delectScene();
		}
			break;

		default:
			break;
		}

	}
}
