/*
 * Edits one scene's contents by reading and changing state that the host activity holds, never any
 * of its own. findView wires the four buttons, initData picks the mode from the host's class, and
 * updateView rebuilds every list from the host's current lists, so the host can call it again
 * after any edit. Each row carries the SlaveDevice or SlaveSensorDevice it shows as its tag. A tap
 * opens that entry's editor in the host, and the done button hands the name back to the host.
 */
package io.xlink.ldssmarthome.fragment.scene;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.activity.WallAddSceneActivity;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;

import java.util.ArrayList;

/**
 * The main page of a scene: its name, its actions, the sensor conditions and the actions they
 * run. A row opens its editor. Hosted by AddSceneActivity, or by WallAddSceneActivity for a wall
 * switch key, which has actions only.
 */
public class AddSceneFragment extends BaseFragment implements View.OnClickListener {
	private EditText scene_edit_name;
	private LinearLayout scene_action_list;
	private LinearLayout scene_sensor_list;
	private LinearLayout scene_sensor_device_list;
	private View scene_sensor_layout;
	private View scene_sub_layout;
	private View delete_master_scene_btn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_scene, container, false);
	}

	@Override
	protected void findView(View view) {
		scene_edit_name = (EditText) view.findViewById(R.id.scene_edit_name);
		scene_action_list = (LinearLayout) view.findViewById(R.id.scene_action_list);
		scene_sensor_list = (LinearLayout) view.findViewById(R.id.scene_sensor_list);
		scene_sensor_device_list = (LinearLayout) view.findViewById(R.id.scene_sensor_device_list);
		scene_sensor_layout = view.findViewById(R.id.scene_sensor_layout);
		scene_sub_layout = view.findViewById(R.id.scene_sub_layout);
		delete_master_scene_btn = view.findViewById(R.id.delete_master_scene_btn);
		// This fragment listens to the buttons and to every row. onClick tells them apart by id,
		// and rows fall to the default case.
		delete_master_scene_btn.setOnClickListener(this);
		view.findViewById(R.id.scene_action_add).setOnClickListener(this);
		view.findViewById(R.id.scene_sensor_add).setOnClickListener(this);
		view.findViewById(R.id.scene_sensor_device_add).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (getActivity() instanceof AddSceneActivity) {
			scene_edit_name.setText(getAct().getName());
			// The delete button appears only when the host is editing an existing master scene,
			// since a new one has nothing to delete.
			delete_master_scene_btn.setVisibility(getAct().getMasterScene() == null ? View.GONE : View.VISIBLE);
		} else {
			scene_edit_name.setVisibility(View.GONE);
			scene_sensor_layout.setVisibility(View.GONE);
			delete_master_scene_btn.setVisibility(View.GONE);
		}
		updateView();
	}

	private AddSceneActivity getAct() {
		return (AddSceneActivity) getActivity();
	}

	/**
	 * Lists the host's actions and conditions again; entries flagged for deletion are left out.
	 */
	public void updateView() {
		// The views stay null until findView has run, so a call from the host before then does
		// nothing.
		if (scene_action_list == null) {
			return;
		}
		if (getActivity() instanceof AddSceneActivity) {
			// Common-scene actions and sensor-scene actions come from the same list, and
			// showDevices splits them by slaveId.
			showDevices(scene_action_list, getAct().getCommonScene(), getAct().getSlaveDevices());
			scene_sensor_list.removeAllViews();
			for (SlaveSensorDevice ssd : getAct().getSlaveSensorDevices()) {
				if (!ssd.isEnabled()) {
					addRow(scene_sensor_list, ssd.getIp(), ssd);
				}
			}
			showDevices(scene_sensor_device_list, getAct().getSensorScene(), getAct().getSlaveDevices());
			// The section for the sensor scene's actions shows only while at least one condition
			// is listed.
			scene_sub_layout.setVisibility(scene_sensor_list.getChildCount() > 0 ? View.VISIBLE : View.GONE);
		} else {
			WallAddSceneActivity act = (WallAddSceneActivity) getActivity();
			showDevices(scene_action_list, act.getSlaveScene(), act.slaveDevices);
		}
	}

	/**
	 * Rebuilds the list from the entries whose slaveId equals this slave scene's.
	 */
	private void showDevices(LinearLayout list, SlaveScene slaveScene, ArrayList<SlaveDevice> slaveDevices) {
		list.removeAllViews();
		for (SlaveDevice sd : slaveDevices) {
			if (!sd.isEnabled() && sd.getSlaveId() == slaveScene.getSlaveId()) {
				addRow(list, sd.getIp(), sd);
			}
		}
	}

	/**
	 * The label is the device name from DeviceManage. When DeviceManage no longer knows the ip,
	 * the ip's text is shown instead.
	 */
	private void addRow(LinearLayout list, ByteArray ip, Object tag) {
		Device device = DeviceManage.getInstance().getDevice(ip);
		TextView row = (TextView) LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_1, list, false);
		row.setText(device == null ? ip.toString() : device.getName());
		row.setTag(tag);
		row.setOnClickListener(this);
		list.addView(row);
	}

	@Override
	public void doneClick(View v) {
		if (getActivity() instanceof WallAddSceneActivity) {
			((WallAddSceneActivity) getActivity()).done();
			return;
		}
		String name = scene_edit_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			getAct().showTopTips(getString(R.string.empty_scene_name));
			return;
		}
		getAct().done(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scene_action_add:
			if (getActivity() instanceof AddSceneActivity) {
				getAct().openEditDeviceActionFg(getAct().getCommonScene(), false);
			} else {
				((WallAddSceneActivity) getActivity()).openEditDeviceActionFg();
			}
			break;
		case R.id.scene_sensor_add:
			// Conditions and the sensor scene's actions open the same editor on the sensor scene.
			// Only the second argument tells them apart: true for conditions, false for actions.
			getAct().openEditDeviceActionFg(getAct().getSensorScene(), true);
			break;
		case R.id.scene_sensor_device_add:
			getAct().openEditDeviceActionFg(getAct().getSensorScene(), false);
			break;
		case R.id.delete_master_scene_btn:
			getAct().showDeleteDialog();
			break;
		default:
			// Any other view reaching here is a row, since only rows and the four buttons have
			// this listener.
			openRow(v.getTag());
			break;
		}
	}

	/**
	 * A row whose device DeviceManage no longer knows opens nothing.
	 */
	private void openRow(Object tag) {
		if (tag instanceof SlaveSensorDevice) {
			SlaveSensorDevice ssd = (SlaveSensorDevice) tag;
			Device device = DeviceManage.getInstance().getDevice(ssd.getIp());
			if (device != null) {
				getAct().openSceneDeviceSensorFg(getAct().getSensorScene(), ssd, device, false);
			}
			return;
		}
		SlaveDevice sd = (SlaveDevice) tag;
		Device device = DeviceManage.getInstance().getDevice(sd.getIp());
		if (device == null) {
			return;
		}
		if (getActivity() instanceof AddSceneActivity) {
			// An action whose slaveId is not the common scene's is taken to belong to the sensor
			// scene.
			SlaveScene slaveScene = sd.getSlaveId() == getAct().getCommonScene().getSlaveId() ? getAct().getCommonScene() : getAct().getSensorScene();
			getAct().openSceneDeviceFg(slaveScene, sd, device, false);
		} else {
			WallAddSceneActivity act = (WallAddSceneActivity) getActivity();
			act.openSceneDeviceFg(act.getSlaveScene(), sd, device, false);
		}
	}
}
