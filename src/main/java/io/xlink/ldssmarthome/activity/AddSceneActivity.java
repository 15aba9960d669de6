/*
 * Keeps the scene being edited, plus new objects for its actions and sensor conditions. The scene,
 * device-list and editor pages read and change these through the public getters and add methods.
 * done snapshots the actions into pending and starts nextStep. In that chain, each command's reply
 * goes to stepListener, which records what the gateway returned for the step noted in sentStep and
 * calls nextStep again. Each pass picks the first thing still to do, so the steps run in order:
 * create the scene, rename it, create the hand-run sub-scene, sync the sensor sub-scene, then send
 * the changed actions. Any error stops the chain.
 */
package io.xlink.ldssmarthome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.SensorScene;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.scene.AddSceneFragment;
import io.xlink.ldssmarthome.fragment.scene.BaseSceneDeviceFg;
import io.xlink.ldssmarthome.fragment.scene.BaseSceneSensorFg;
import io.xlink.ldssmarthome.fragment.scene.DoorContactSceneFragment;
import io.xlink.ldssmarthome.fragment.scene.HumitureDeviceFragment;
import io.xlink.ldssmarthome.fragment.scene.InfraredSensorFg;
import io.xlink.ldssmarthome.fragment.scene.NestSceneFg;
import io.xlink.ldssmarthome.fragment.scene.NewSceneSmartLightFg;
import io.xlink.ldssmarthome.fragment.scene.RaySceneSensorFg;
import io.xlink.ldssmarthome.fragment.scene.SceneCurmainFragment;
import io.xlink.ldssmarthome.fragment.scene.SceneEditDeviceActionFg;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Creates a scene (with the "NAME" extra as its name) or edits the one whose id is the "SCENE"
 * extra: its name, the actions of the sub-scene run by hand, and the sensor conditions with the
 * actions they run. The edits are made on copies; done sends them one command after the other.
 * A sub-scene that the gateway has not created yet has a negative id: -1 the one run by hand,
 * -2 the sensor one.
 */
public class AddSceneActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * These codes tell stepListener how to read the reply to the command just sent; a code of 0
	 * means the reply needs no bookkeeping.
	 */
	private static final int STEP_MASTER = 1, STEP_COMMON = 2, STEP_SENSOR = 3, STEP_SENSOR_DELETE = 4,
			STEP_NAME = 5;
	private MasterScene masterScene;
	private String name;
	private SlaveScene commonScene;
	private SensorScene sensorScene;
	private ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();
	private ArrayList<SlaveSensorDevice> slaveSensorDevices = new ArrayList<SlaveSensorDevice>();
	/** the actions still to be compared with the saved ones on done */
	private ArrayList<SlaveDevice> pending;
	private TextView title_text;
	private AddSceneFragment addSceneFragment = new AddSceneFragment();
	private SceneEditDeviceActionFg editDeviceActionFg = new SceneEditDeviceActionFg();
	private NewSceneSmartLightFg smartLightFg = new NewSceneSmartLightFg();
	private SceneCurmainFragment curmainFragment = new SceneCurmainFragment();
	private InfraredSensorFg infraredSensorFg = new InfraredSensorFg();
	private RaySceneSensorFg raySceneSensorFg = new RaySceneSensorFg();
	private HumitureDeviceFragment humitureDeviceFragment = new HumitureDeviceFragment();
	private DoorContactSceneFragment doorContactSceneFragment = new DoorContactSceneFragment();
	private NestSceneFg nestSceneFg = new NestSceneFg();
	private Dialog dialog;
	/**
	 * Set before each send and reset to 0 at the start of every nextStep pass.
	 */
	private int sentStep;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_done).setOnClickListener(this);
		// With no SCENE extra the id is -1; a null result is taken as a new scene, named by the
		// NAME extra.
		masterScene = SceneManage.getInstance().getScene(getIntent().getIntExtra("SCENE", -1));
		if (masterScene == null) {
			name = getIntent().getStringExtra("NAME");
		} else {
			name = masterScene.getName();
			commonScene = masterScene.getCommonScene();
			// The sensor sub-scene is found by its class. Its update flag is cleared so that a
			// save sends nothing for the sensors unless an editor sets it again.
			for (SlaveScene slaveScene : masterScene.getSlaveScenes()) {
				if (slaveScene instanceof SensorScene) {
					sensorScene = (SensorScene) slaveScene;
					sensorScene.setUpdateSensor(false);
				}
			}
			// Actions and conditions are edited as new objects built from the stored ones, so
			// nextStep can compare each edited action with the stored action.
			copySlaves();
		}
		// A scene without these sub-scenes gets placeholders with the negative ids. The sensor
		// placeholder's time window ends at 23:59 by default.
		if (commonScene == null) {
			commonScene = new SlaveScene(-1);
		}
		if (sensorScene == null) {
			sensorScene = new SensorScene(-2);
			sensorScene.setEndHour(23);
			sensorScene.setEndMin(59);
		}
		openAddSceneFg();
	}

	private void copySlaves() {
		for (SlaveDevice sd : masterScene.getSlaveDevices()) {
			SlaveDevice copy = new SlaveDevice(sd.getSlaveId(), sd.getIp());
			copy.setType(sd.getType());
			copy.setCtrlInfo(sd.getCtrlInfo());
			slaveDevices.add(copy);
		}
		for (SlaveSensorDevice ssd : masterScene.getSlaveSensorDevices()) {
			SlaveSensorDevice copy = new SlaveSensorDevice(ssd.getIp(), ssd.getType(), ssd.getSlaveId());
			copy.setOpen(ssd.isOpen());
			copy.setMinValue(ssd.getMinValue());
			copy.setMaxValue(ssd.getMaxValue());
			copy.setIsOpen2(ssd.isOpen2());
			copy.setMinValueH(ssd.getMinValueH());
			copy.setMaxValueH(ssd.getMaxValueH());
			slaveSensorDevices.add(copy);
		}
	}

	public MasterScene getMasterScene() {
		return masterScene;
	}

	public String getName() {
		return name;
	}

	public SlaveScene getCommonScene() {
		return commonScene;
	}

	public SensorScene getSensorScene() {
		return sensorScene;
	}

	public ArrayList<SlaveDevice> getSlaveDevices() {
		return slaveDevices;
	}

	public ArrayList<SlaveSensorDevice> getSlaveSensorDevices() {
		return slaveSensorDevices;
	}

	public void addSlaveDevice(SlaveDevice slaveDevice) {
		if (!slaveDevices.contains(slaveDevice)) {
			slaveDevices.add(slaveDevice);
		}
	}

	/**
	 * Replaces the sensor sub-scene, so the new object's id and update flag are what nextStep
	 * uses.
	 */
	public void addSlaveScene(SensorScene slaveScene) {
		sensorScene = slaveScene;
	}

	public void addSlaveSensorDevice(SlaveSensorDevice slaveSensorDevice) {
		if (!slaveSensorDevices.contains(slaveSensorDevice)) {
			slaveSensorDevices.add(slaveSensorDevice);
		}
	}

	public void removeSlaveSensorDevice(SlaveSensorDevice slaveSensorDevice) {
		slaveSensorDevices.remove(slaveSensorDevice);
	}

	/**
	 * Also writes the custom title bar; Activity.setTitle(int) ends in this method, so resource
	 * titles show there too.
	 */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		title_text.setText(title);
	}

	public void openAddSceneFg() {
		setTitle(masterScene == null ? R.string.add_scene : R.string.modify_scene);
		addSceneFragment.updateView();
		replaceViewFragment(addSceneFragment, AddSceneFragment.class.getName());
	}

	/**
	 * The devices that can be added to the sub-scene: sensors for the conditions, else actions.
	 */
	public void openEditDeviceActionFg(SlaveScene slaveScene, boolean isSensor) {
		if (isSensor) {
			setTitle(R.string.add_sensor_device);
			editDeviceActionFg.setSlaveSensorDevices((SensorScene) slaveScene, slaveSensorDevices);
		} else {
			setTitle(R.string.add_action_device);
			// Only the actions of this sub-scene are listed, in a new list, so removing items from
			// it leaves slaveDevices as it is.
			ArrayList<SlaveDevice> list = new ArrayList<SlaveDevice>();
			for (SlaveDevice sd : slaveDevices) {
				if (sd.getSlaveId() == slaveScene.getSlaveId()) {
					list.add(sd);
				}
			}
			editDeviceActionFg.setSlaveDevices(slaveScene, false, list);
		}
		replaceViewFragment(editDeviceActionFg, SceneEditDeviceActionFg.class.getName());
	}

	/**
	 * Opens the action editor of the device; a new action starts from the device's state.
	 */
	public void openSceneDeviceFg(SlaveScene slaveScene, SlaveDevice slaveDevice, Device device, boolean isCreated) {
		// A device with no action yet gets one for this sub-scene, starting from the device's
		// current control state.
		if (slaveDevice == null) {
			slaveDevice = new SlaveDevice(slaveScene.getSlaveId(), device.getIp());
			slaveDevice.setType(device.getType());
			slaveDevice.setCtrlInfo(device.getDeviceCtrl());
		}
		// Curtains use the curtain editor; every other device uses the light editor.
		BaseSceneDeviceFg fg = device.getpType() == ByteConstant.DEVICE_PTYPE_CURTAIN ? curmainFragment : smartLightFg;
		fg.setDeviceInfo(slaveScene, slaveDevice, isCreated, this);
		setTitle(device.getName());
		replaceViewFragment(fg, fg.getClass().getName());
	}

	/**
	 * Opens the condition editor of the sensor, by its type; a sensor with none is refused.
	 */
	public void openSceneDeviceSensorFg(SensorScene slaveScene, SlaveSensorDevice slaveDevice, Device device, boolean isCreated) {
		BaseSceneSensorFg fg = null;
		switch (device.getType()) {
		case ByteConstant.DEVICE_TYPE_SENSOR_RAY:
			fg = raySceneSensorFg;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
		case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
			fg = infraredSensorFg;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
			fg = humitureDeviceFragment;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
			fg = doorContactSceneFragment;
			break;
		}
		// This check comes after the switch, so a NEST device gets its own editor whatever its
		// type.
		if (device.getpType() == ByteConstant.DEVICE_PTYPE_NEST) {
			fg = nestSceneFg;
		}
		// A type with no editor only shows a tip, and the current page stays.
		if (fg == null) {
			showTopTips(getString(R.string.no_support_type));
			return;
		}
		if (slaveDevice == null) {
			slaveDevice = new SlaveSensorDevice(device.getIp(), device.getType(), slaveScene.getSlaveId());
		}
		fg.setDeviceInfo(slaveScene, slaveDevice, isCreated);
		setTitle(device.getName());
		replaceViewFragment(fg, fg.getClass().getName());
	}

	/**
	 * Saves the scene under this name.
	 */
	public void done(String name) {
		this.name = name;
		// A copy, so removing actions from pending as they are sent leaves slaveDevices whole.
		pending = new ArrayList<SlaveDevice>(slaveDevices);
		if (masterScene == null) {
			dialog = createProgressDialog(getString(R.string.create_scene), getString(R.string.creating_scene));
		} else {
			dialog = createProgressDialog(getString(R.string.modify_scene), getString(R.string.modifying_scene));
		}
		nextStep();
	}

	/**
	 * Sends the next command of the save: the scene, its name, the sub-scene run by hand, the
	 * sensor conditions, then each action that differs from the saved one.
	 */
	private void nextStep() {
		CmdManage cmd = CmdManage.getInstance();
		// Cleared first, so the reply to a command that needs no bookkeeping, such as the sensor
		// update, falls through stepListener's switch.
		sentStep = 0;
		// The scene is created first. Every later branch reads masterScene, so none can run until
		// the reply has set it.
		if (masterScene == null) {
			sentStep = STEP_MASTER;
			cmd.createMasterScene(name, "", (byte) 0, true, stepListener);
		} else if (!name.equals(masterScene.getName())) {
			sentStep = STEP_NAME;
			cmd.updateMasterScene(masterScene, name, masterScene.getImage(), masterScene.getNoticeType(), masterScene.isOpen(), stepListener);
		} else if (commonScene.getSlaveId() < 0) {
			sentStep = STEP_COMMON;
			cmd.createSlaveScene(masterScene, stepListener);
		} else if (sensorScene.isUpdateSensor()) {
			// Cleared before sending, so this branch runs at most once per save.
			sensorScene.setUpdateSensor(false);
			ArrayList<SlaveSensorDevice> sensors = new ArrayList<SlaveSensorDevice>();
			for (SlaveSensorDevice ssd : slaveSensorDevices) {
				if (!ssd.isEnabled()) {
					sensors.add(ssd);
				}
			}
			// A sensor sub-scene that was never created and has no conditions needs no command, so
			// the chain moves straight on.
			if (sensorScene.getSlaveId() < 0) {
				if (sensors.isEmpty()) {
					nextStep();
				} else {
					sentStep = STEP_SENSOR;
					cmd.createSensorScene(masterScene, sensorScene, sensors, stepListener);
				}
			} else if (sensors.isEmpty()) {
				sentStep = STEP_SENSOR_DELETE;
				cmd.deleteScene(masterScene, sensorScene.getSlaveId(), stepListener);
			} else {
				// sentStep stays 0 here, so the reply only moves the chain on.
				cmd.updateSensorScene(masterScene, sensorScene, sensors, stepListener);
			}
		} else if (!pending.isEmpty()) {
			// Actions whose sub-scene id is still negative are skipped, and so are actions that
			// WallAddSceneActivity.isChanged finds equal to the stored one. Each remaining action
			// is sent on its own.
			SlaveDevice sd = pending.remove(0);
			if (sd.getSlaveId() >= 0 && WallAddSceneActivity.isChanged(sd, masterScene.getSlaveDevice(sd.getIp(), sd.getSlaveId()))) {
				WallAddSceneActivity.send(masterScene.getSceneId(), sd, stepListener);
			} else {
				// Skipped items recurse at once, so the chain goes on without waiting for a reply.
				nextStep();
			}
		} else {
			dialog.dismiss();
			XlinkUtils.shortTips(R.string.update_scene_finish);
			finish();
		}
	}

	/**
	 * Gives the id the gateway chose to the sub-scene that had the negative id "from".
	 */
	private void setSlaveId(int from, int to) {
		// Moves the sub-scene, its actions and its conditions from one id to another. For example,
		// once the hand-run sub-scene is created as 5, every object holding -1 gets 5.
		if (commonScene.getSlaveId() == from) {
			commonScene.setSlaveId(to);
		}
		if (sensorScene.getSlaveId() == from) {
			sensorScene.setSlaveId(to);
		}
		for (SlaveDevice sd : slaveDevices) {
			if (sd.getSlaveId() == from) {
				sd.setSlaveId(to);
			}
		}
		for (SlaveSensorDevice ssd : slaveSensorDevices) {
			if (ssd.getSlaveId() == from) {
				ssd.setSlaveId(to);
			}
		}
	}

	private LeedarsonPacketListener stepListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// Any failure closes the dialog and ends the chain; no further step is sent.
			if (info.code != 0) {
				dialog.dismiss();
				showTopTips(info.codeStr);
				return;
			}
			switch (sentStep) {
			case STEP_MASTER:
				// The reply's roomId holds the new scene's id, which is looked up in SceneManage.
				masterScene = SceneManage.getInstance().getScene(info.roomId);
				break;
			case STEP_COMMON:
				// Here roomId holds the id the gateway gave the new sub-scene.
				setSlaveId(commonScene.getSlaveId(), info.roomId);
				break;
			case STEP_SENSOR:
				setSlaveId(sensorScene.getSlaveId(), info.roomId);
				break;
			case STEP_SENSOR_DELETE:
				// After the deletion, the sensor sub-scene and its conditions go back to -2, so a
				// later save would create it again.
				setSlaveId(sensorScene.getSlaveId(), -2);
				break;
			case STEP_NAME:
				// Taking the stored name makes the rename branch false on the next pass, even if
				// the stored name differs from the one sent.
				name = masterScene.getName();
				break;
			}
			nextStep();
		}
	};

	public void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.delete_scene_sure);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				dialog = createProgressDialog(getString(R.string.delete_scene), getString(R.string.deleting_scene));
				CmdManage.getInstance().deleteScene(masterScene, -1, new LeedarsonPacketListener() {
					@Override
					public void onReceive(ReceiveInfo info) {
						dialog.dismiss();
						XlinkUtils.shortTips(getString(R.string.delete_scene) + ":" + info.codeStr);
						// The screen closes only on success; on failure it stays open, with the
						// reported code shown.
						if (info.code == 0) {
							finish();
						}
					}
				});
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Back leaves an editor page for the scene page, dropping the edits made there.
	 */
	@Override
	protected void back() {
		if (currentViewFr == addSceneFragment) {
			finish();
			return;
		}
		// A page that handles back itself returns true and stays shown.
		if (((BaseFragment) currentViewFr).back()) {
			return;
		}
		// Leaving a device editor unregisters that editor's receiver before the scene page is
		// shown again.
		if (currentViewFr instanceof BaseSceneDeviceFg) {
			unregisterReceiver(((BaseSceneDeviceFg) currentViewFr).receiver);
		}
		openAddSceneFg();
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
