/*
 * Edits the device actions bound to one key of a wall switch. onCreate finds the switch by the ip
 * extra. If the key's data is already loaded, it copies the key's actions at once; otherwise it
 * requests them from the switch and copies them after the reply. The fragments work on
 * slaveDevices and call openMainFg, openEditDeviceActionFg and openSceneDeviceFg to move between
 * screens. done compares each copy with the switch's saved action, queues those that differ and
 * sends them one at a time, stopping at the first error.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.bean.WallSlaveScene;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.scene.AddSceneFragment;
import io.xlink.ldssmarthome.fragment.scene.BaseSceneDeviceFg;
import io.xlink.ldssmarthome.fragment.scene.NewSceneSmartLightFg;
import io.xlink.ldssmarthome.fragment.scene.SceneCurmainFragment;
import io.xlink.ldssmarthome.fragment.scene.SceneEditDeviceActionFg;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The device actions of one key of a wall switch: the switch's ip in the "device-ip" extra, the
 * key's slave id in "slaveid". The wall id stands for the scene id in the scene commands. The
 * edits are made on copies; done sends the actions added or changed (0x1C) and deleted (0x1B).
 */
public class WallAddSceneActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Holds the copies made by loadDevices plus any actions the fragments add; edits go to these
	 * copies, not to the switch's own list.
	 */
	public ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();
	private WallDevice wallDevice;
	private SlaveScene slaveScene;
	private String title;
	private TextView title_text;
	private AddSceneFragment addSceneFragment = new AddSceneFragment();
	private SceneEditDeviceActionFg editDeviceActionFg = new SceneEditDeviceActionFg();
	private NewSceneSmartLightFg smartLightFg = new NewSceneSmartLightFg();
	private SceneCurmainFragment curmainFragment = new SceneCurmainFragment();
	/**
	 * Queue of actions still to send; saveListener clears it on the first error.
	 */
	private ArrayList<SlaveDevice> pending = new ArrayList<SlaveDevice>();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_done).setOnClickListener(this);
		wallDevice = (WallDevice) DeviceManage.getInstance().getDevice((ByteArray) getIntent().getSerializableExtra(Constant.DEVICE_IP));
		int slaveId = getIntent().getIntExtra(Constant.SLAVEID, 0);
		// A new SlaveScene holding only the key's slave id; the fragments are given it as the
		// scene.
		slaveScene = new SlaveScene(slaveId);
		WallSlaveScene key = wallDevice.getSlaveScene(slaveId);
		// The key's own name becomes the title when it has one; otherwise the generic key-action
		// text is used.
		title = key == null || TextUtils.isEmpty(key.getName()) ? getString(R.string.key_action) : key.getName();
		// When isInitData is true, the switch already holds this key's actions, so no request is
		// sent.
		if (key != null && key.isInitData()) {
			loadDevices();
		} else {
			dialog = createProgressDialog(title, getString(R.string.loading_data));
			CmdManage.getInstance().getWallSlaveDevices(wallDevice, slaveId, new LeedarsonPacketListener() {
				@Override
				public void onReceive(ReceiveInfo info) {
					dialog.dismiss();
					// openMainFg below may already have shown the main fragment before the copies
					// exist, so it is refreshed here after loadDevices.
					loadDevices();
					addSceneFragment.updateView();
				}
			});
		}
		openMainFg();
	}

	private void loadDevices() {
		slaveDevices.clear();
		for (SlaveDevice sd : wallDevice.getSlaveDevices()) {
			// Only this key's actions are taken; slave id, ip, type and control info are carried
			// into a new SlaveDevice each.
			if (sd.getSlaveId() == slaveScene.getSlaveId()) {
				SlaveDevice copy = new SlaveDevice(sd.getSlaveId(), sd.getIp());
				copy.setType(sd.getType());
				copy.setCtrlInfo(sd.getCtrlInfo());
				slaveDevices.add(copy);
			}
		}
	}

	public SlaveScene getSlaveScene() {
		return slaveScene;
	}

	/**
	 * An edited action comes back added to slaveDevices a second time; the list keeps it once.
	 */
	public void openMainFg() {
		// Walking from the end, an item whose first equal occurrence lies earlier is dropped, so
		// the earliest one stays. Example: in [A, B, A2] with A2 equal to A, index 2 is removed.
		for (int i = slaveDevices.size() - 1; i >= 0; i--) {
			if (slaveDevices.indexOf(slaveDevices.get(i)) < i) {
				slaveDevices.remove(i);
			}
		}
		title_text.setText(title);
		addSceneFragment.updateView();
		replaceViewFragment(addSceneFragment, AddSceneFragment.class.getName());
	}

	public void openEditDeviceActionFg() {
		title_text.setText(R.string.add_action_device);
		// The fragment is handed slaveDevices itself, not a copy.
		editDeviceActionFg.setSlaveDevices(slaveScene, false, slaveDevices);
		replaceViewFragment(editDeviceActionFg, SceneEditDeviceActionFg.class.getName());
	}

	/**
	 * Opens the action editor of the device; a new action starts from the device's state.
	 */
	public void openSceneDeviceFg(SlaveScene slaveScene, SlaveDevice slaveDevice, Device device, boolean isCreated) {
		if (slaveDevice == null) {
			// A new action starts from this key's slave id and the device's ip, type and current
			// control state.
			slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
			slaveDevice.setType(device.getType());
			slaveDevice.setCtrlInfo(device.getDeviceCtrl());
		}
		// Curtains get the curtain editor; every other product type uses the smart light editor.
		BaseSceneDeviceFg fg = device.getpType() == ByteConstant.DEVICE_PTYPE_CURTAIN ? curmainFragment : smartLightFg;
		fg.setDeviceInfo(slaveScene, slaveDevice, isCreated, this);
		title_text.setText(device.getName());
		replaceViewFragment(fg, fg.getClass().getName());
	}

	/**
	 * Sends the actions that differ from the switch's: deleted ones, new ones and changed ones.
	 */
	public void done() {
		for (SlaveDevice sd : slaveDevices) {
			// indexOf relies on SlaveDevice.equals to find the saved action that matches the copy;
			// -1 means the switch has none.
			int saved = wallDevice.getSlaveDevices().indexOf(sd);
			if (isChanged(sd, saved < 0 ? null : wallDevice.getSlaveDevices().get(saved))) {
				pending.add(sd);
			}
		}
		// If nothing changed, the queue is empty and nextDevice closes the screen at once with the
		// updated tip.
		dialog = createProgressDialog(title, getString(R.string.updating_wall_ctrl));
		nextDevice();
	}

	private LeedarsonPacketListener saveListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// A non-zero code drops the rest of the queue and keeps the screen open: actions
			// already sent stay sent, and the rest are not sent.
			if (info.code != 0) {
				pending.clear();
				dialog.dismiss();
				showTopTips(info.codeStr);
				return;
			}
			nextDevice();
		}
	};

	private void nextDevice() {
		if (pending.isEmpty()) {
			dialog.dismiss();
			XlinkUtils.shortTips(R.string.updated_wall_ctrl);
			finish();
			return;
		}
		// remove(0) sends the queue in list order, one reply before the next send.
		send(wallDevice.getWallId(), pending.remove(0), saveListener);
	}

	/**
	 * Whether the action differs from the saved one (null if none): deleted, new or changed.
	 */
	static boolean isChanged(SlaveDevice sd, SlaveDevice saved) {
		// An action with isEnabled true counts as a change only if the switch has it saved. Any
		// other action counts as a change when nothing is saved or its control info differs by
		// equals.
		if (sd.isEnabled()) {
			return saved != null;
		}
		return saved == null || !sd.getCtrlInfo().equals(saved.getCtrlInfo());
	}

	/**
	 * Deletes the action flagged for deletion (0x1B), else adds or replaces it (0x1C).
	 */
	static void send(int masterId, SlaveDevice sd, LeedarsonPacketListener listener) {
		// Deletion needs only the slave id and ip; adding sends the whole action.
		if (sd.isEnabled()) {
			CmdManage.getInstance().deleteSceneDevice(masterId, sd.getSlaveId(), sd.getIp(), listener);
		} else {
			CmdManage.getInstance().addSceneDevice(masterId, sd.getSlaveId(), sd, listener);
		}
	}

	@Override
	protected void back() {
		// From the main fragment, back closes the screen; from any other fragment it returns to
		// the main one.
		if (currentViewFr == addSceneFragment) {
			finish();
			return;
		}
		if (currentViewFr instanceof BaseSceneDeviceFg) {
			// The device editor's receiver is unregistered before switching away from that
			// fragment.
			unregisterReceiver(((BaseSceneDeviceFg) currentViewFr).receiver);
		}
		openMainFg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.title_done:
			((BaseFragment) currentViewFr).doneClick(v);
			break;
		}
	}
}
