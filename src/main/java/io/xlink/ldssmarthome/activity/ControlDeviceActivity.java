/*
 * Hosts the control screen for one device, found through the ByteArray address passed in the
 * "device-ip" intent extra, and swaps fragments inside it: a type-specific control fragment first,
 * then settings, room, remote-code or icon pickers reached from settings. Each fragment is created
 * on first use and cached in a field, so going back and forth reuses the same instance. A ZigBee
 * update broadcast re-reads the device from DeviceManage, refreshes the title and asks the shown
 * fragment to redraw. back() walks the fragments back toward the control fragment, and finish()
 * runs only from the control level.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.IconFragment;
import io.xlink.ldssmarthome.fragment.device.CurmainFragment;
import io.xlink.ldssmarthome.fragment.device.DeviceSettingFragment;
import io.xlink.ldssmarthome.fragment.device.DoorSensorFragment;
import io.xlink.ldssmarthome.fragment.device.HumidityTempFragment;
import io.xlink.ldssmarthome.fragment.device.NewSmartLightFragment;
import io.xlink.ldssmarthome.fragment.device.PirLightFragment;
import io.xlink.ldssmarthome.fragment.device.PirSensorFragment;
import io.xlink.ldssmarthome.fragment.device.Pm2_5Fragment;
import io.xlink.ldssmarthome.fragment.device.RayDeviceFragment;
import io.xlink.ldssmarthome.fragment.device.RemoteCtrlFragment;
import io.xlink.ldssmarthome.fragment.device.SelectRoomFragment;
import io.xlink.ldssmarthome.fragment.device.SmartLightFragment;
import io.xlink.ldssmarthome.fragment.device.SmartSocketFg;
import io.xlink.ldssmarthome.fragment.device.TemperHumidityFragment;
import io.xlink.ldssmarthome.fragment.device.WallDeviceFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.io.Serializable;

public class ControlDeviceActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * The device being controlled; the update receiver replaces it with a fresh lookup, so
	 * fragments should read it through getDevice() rather than keep their own copy.
	 */
	private Device device;
	private IconFragment iconFg;
	private CurmainFragment curmainFragment;
	private PirLightFragment pirLightFragment;
	private HumidityTempFragment humidityTempFragment;
	private WallDeviceFragment wallDeviceFragment;
	View conntrol_setting_done;
	private PirSensorFragment pirSensorFragment;
	private TemperHumidityFragment temperHumidityFg;
	private DoorSensorFragment doorSensorFragment;
	private NewSmartLightFragment newSmartLightFragment;
	private SmartSocketFg smartSocketFg;
	private Pm2_5Fragment pm2_5Fg;
	private RayDeviceFragment rayDeviceFg;

	private DeviceSettingFragment deviceSettingFg;
	private SelectRoomFragment selectRoomFg;
	private RemoteCtrlFragment remoteCtrlFragment;
	private TextView title_text;
	ImageView title_back;
	View conntrol_setting_image;
	Dialog dialog;
	private SmartLightFragment smartLightFg;

	public Device getDevice() {
		return device;
	}

	public DeviceSettingFragment getDeviceSettingFg() {
		return deviceSettingFg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extra holds the device address, not the device itself; the live object is always
		// looked up in DeviceManage so this screen shares state with the rest of the app.
		ByteArray ip = (ByteArray) intent
				.getSerializableExtra("device-ip");
		device = DeviceManage.getInstance().getDevice(ip);
		// An unknown address, for example a device removed while the intent was in flight, closes
		// the screen before any view is set up, which is why onDestroy tolerates an unregistered
		// receiver.
		if (device == null) {
			finish();
			XlinkUtils.shortTips(getString(R.string.no_found_device));
			return;
		}
		setContentView(R.layout.activity_control_device);
		title_text = (TextView) findViewById(R.id.title_text);
		if (device.getName() != null) {
			title_text.setText(device.getName());
		}
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		conntrol_setting_done = findViewById(R.id.conntrol_setting_done);
		conntrol_setting_image = findViewById(R.id.control_device_setting);
		conntrol_setting_image.setOnClickListener(this);
		// openDeviceCtrlFg makes the settings entry visible, so the admin check below has to run
		// after it to be able to hide the entry again.
		openDeviceCtrlFg();
		conntrol_setting_done.setOnClickListener(this);
		// Only an admin of the selected home's gateway may open device settings; with no selected
		// gateway the entry stays visible.
		if (HomeManage.getInstance().getSelectHome().getSelectGw() != null
				&& !HomeManage.getInstance().getSelectHome().getSelectGw()
						.isAdmin())
			conntrol_setting_image.setVisibility(View.GONE);
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast that names an address only matters when it is this device's address; one
			// with no address is treated as a general refresh and re-reads this device by its own
			// address.
			if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
				Serializable object = intent
						.getSerializableExtra("device-ip");
				if (object != null) {
					ByteArray tempIp = (ByteArray) object;
					if (device == null) {
						finish();
						return;
					}
					if (device.getIp().equals(tempIp)) {
						device = DeviceManage.getInstance().getDevice(tempIp);
						// The device may have been removed from DeviceManage since the screen
						// opened; in that case the screen closes instead of showing stale data.
						if (device == null) {
							finish();
							return;
						}
						if (device.getName() != null)
							title_text.setText(device.getName());
					}
				} else {
					if (device == null) {
						finish();
						return;
					}
					device = DeviceManage.getInstance().getDevice(
							device.getIp());
					if (device == null) {
						finish();
						return;
					}
					if (device.getName() != null)
						title_text.setText(device.getName());
				}
				// currentViewFr is the fragment shown by the base activity; deviceUpdateView lets
				// it redraw from the refreshed device.
				if (currentViewFr != null) {
					((BaseFragment) currentViewFr).deviceUpdateView();
				}
			}

		}
	};

	/**
	 * Fragments call this to send a command; cmd and v pass unchanged to CmdManage together with
	 * the current device.
	 */
	public void ctrlDevice(int cmd, int v) {
		CmdManage.getInstance().ctrlDevice(device, cmd, v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// the receiver is not registered when onCreate finished early
		}
	}

	/**
	 * Chooses the control fragment from the device type byte. The four light types share one light
	 * fragment, the temperature and humidity types share TemperHumidityFragment, and the humiture
	 * type gets HumidityTempFragment. An unmatched type leaves fr null, so the current fragment
	 * stays and a tip ending in the numeric type is shown.
	 */
	public void openDeviceCtrlFg() {
		title_back.setImageResource(R.drawable.back);
		conntrol_setting_image.setVisibility(View.VISIBLE);
		conntrol_setting_done.setVisibility(View.GONE);
		BaseFragment fr = null;
		byte type = device.getType();
		switch (type) {
		case ByteConstant.DEVICE_TYPE_LIGHT:
		case ByteConstant.DEVICE_TYPE_WHITE_LIGHT:
		case ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT:
		case ByteConstant.DEVICE_TYPE_RGBW_LIGHT:
			fr = openSmartLightFg();
			break;
		case ByteConstant.DEVICE_TYPE_CURTAIN:// 窗帘
			fr = openCurmainFg();
			break;
		case ByteConstant.DEVICE_TYPE_WALL_CTRL:// 墙控
			fr = openWallDeviceFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:// 温度计类型1
			fr = openHumidityTempFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:// 温度计
			fr = openTemperHumidityFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:// 温度计
			fr = openTemperHumidityFg();
			break;
		case ByteConstant.DEVICE_TYPE_SOCKET:
			if (smartSocketFg == null) {
				smartSocketFg = new SmartSocketFg();
			}
			fr = smartSocketFg;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
			fr = openPm25Fg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:// 感应灯
			fr = openPirSensorFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:// 人体加光感
			fr = openPirLightFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_RAY:// 遥控
			fr = rayFg();
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:// 门磁
			fr = openSenserDoor();
			break;
		default:
			break;
		}
		if (fr != null) {
			conntrol_setting_image.setVisibility(View.VISIBLE);
			conntrol_setting_done.setVisibility(View.GONE);
			// The class name doubles as the fragment tag, so each fragment class has a single tag.
			replaceViewFragment(fr, fr.getClass().getName());
		} else {
			XlinkUtils.shortTips(getString(R.string.no_support_type)
					+ type);
		}
	}

	/**
	 * The icon picker is built with IconManage.All_ICON and kept in iconFg; back() from it returns
	 * to the settings fragment.
	 */
	public void showSelectIcon() {
		if (iconFg == null) {
			iconFg = new IconFragment(IconManage.All_ICON);
		}
		conntrol_setting_done.setVisibility(View.GONE);
		title_text.setText(R.string.select_icon);
		replaceViewFragment(iconFg, "iconFg");
	}

	public CurmainFragment openCurmainFg() {
		if (curmainFragment == null)
			curmainFragment = new CurmainFragment();
		return curmainFragment;
	}

	public PirLightFragment openPirLightFg() {
		if (pirLightFragment == null)
			pirLightFragment = new PirLightFragment();
		return pirLightFragment;
	}

	public HumidityTempFragment openHumidityTempFg() {
		if (humidityTempFragment == null)
			humidityTempFragment = new HumidityTempFragment();
		return humidityTempFragment;
	}

	public WallDeviceFragment openWallDeviceFg() {
		if (wallDeviceFragment == null)
			wallDeviceFragment = new WallDeviceFragment();
		return wallDeviceFragment;
	}

	private PirSensorFragment openPirSensorFg() {
		if (pirSensorFragment == null) {
			pirSensorFragment = new PirSensorFragment();
		}
		return pirSensorFragment;
	}

	private BaseFragment openTemperHumidityFg() {
		if (temperHumidityFg == null) {
			temperHumidityFg = new TemperHumidityFragment();
		}
		return temperHumidityFg;
	}

	private BaseFragment openSenserDoor() {
		if (doorSensorFragment == null) {
			doorSensorFragment = new DoorSensorFragment();
		}
		return doorSensorFragment;
	}

	private BaseFragment openSmartLightFg() {
		if (newSmartLightFragment == null) {
			newSmartLightFragment = new NewSmartLightFragment();
		}
		return newSmartLightFragment;
	}

	private BaseFragment openPm25Fg() {
		if (pm2_5Fg == null) {
			pm2_5Fg = new Pm2_5Fragment();
		}
		return pm2_5Fg;
	}

	private BaseFragment rayFg() {
		if (rayDeviceFg == null) {
			rayDeviceFg = new RayDeviceFragment();
		}
		return rayDeviceFg;
	}
 
	/**
	 * Settings swaps the header: the settings entry is hidden and the done button shown, and the
	 * done button forwards to the current fragment's doneClick.
	 */
	public void openDeviceSetting() {
		conntrol_setting_image.setVisibility(View.GONE);
		conntrol_setting_done.setVisibility(View.VISIBLE);
		title_back.setImageResource(R.drawable.back);
		if (deviceSettingFg == null)
			deviceSettingFg = new DeviceSettingFragment();
		// setRoominfo is called on each visit, before the fragment is shown, so a room changed in
		// SelectRoomFragment appears when the user returns.
		deviceSettingFg.setRoominfo();
		replaceViewFragment(deviceSettingFg, deviceSettingFg.getClass()
				.getName());
	}

	public void openSelectRoomFg() {
		title_back.setImageResource(R.drawable.back);
		if (selectRoomFg == null) {
			selectRoomFg = new SelectRoomFragment();
		}
		// A device with no room leaves the picker's previous selection as it was.
		Room room = RoomManage.getInstance().getDeviceRoom(getDevice());
		if (room != null)
			selectRoomFg.setSelectRoom(room.getRoomId());
		replaceViewFragment(selectRoomFg, selectRoomFg.getClass().getName());
	}

	public void openRemoteCtrlFg() {
		title_back.setImageResource(R.drawable.back);
		if (remoteCtrlFragment == null) {
			remoteCtrlFragment = new RemoteCtrlFragment();
		}
		// updateUi runs before the fragment is shown, on every visit, so a cached instance still
		// reflects the current device.
		remoteCtrlFragment.updateUi();
		replaceViewFragment(remoteCtrlFragment, remoteCtrlFragment.getClass()
				.getName());
	}

	/**
	 * Not assigned in this class; when non-null, updateName stores its name as the device image
	 * before sending.
	 */
	public Icon icon;

	/**
	 * Sends the new name with the current image and control code, then returns to the control
	 * fragment without waiting; the listener only reports the result.
	 */
	public void updateName(String name) {
		if (icon != null)
			device.setImage(icon.getName());
		CmdManage.getInstance().updateDeviceInfo(device, name,
				device.getImage(), device.ctrlCode, listener);
		openDeviceCtrlFg();
	}

	LeedarsonPacketListener listener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// A reply code of 0 means success; any other code is shown with its text.
			if (parse.code != 0) {
				ToastHelper.makeText(getString(R.string.modify_device_name_fail,
						parse.codeStr));
			} else {
				ToastHelper.makeText(getString(R.string.modify_device_info_succ));
			}
		}
	};

	// 更新遥控码

	public void updateRemoteCode(byte ctrlCode) {
		// An unchanged code sends nothing and returns straight to settings; otherwise the name and
		// image stay as they are and only the code changes.
		if (ctrlCode == device.ctrlCode) {
			openDeviceSetting();
		} else {
			CmdManage.getInstance().updateDeviceInfo(device, device.getName(),
					device.getImage(), ctrlCode, setRemoteCodeListener);
			dialog = CustomDialog
					.createProgressDialog(this, getString(R.string.modify_remote_belong));
		}
	}

	LeedarsonPacketListener setRemoteCodeListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// The reply returns the user to settings and closes the progress dialog opened by
			// updateRemoteCode, whether the change succeeded or failed.
			openDeviceSetting();
			dialog.dismiss();
			if (parse.code != 0) {
				ToastHelper.makeText(parse.codeStr);
			} else {
				ToastHelper.makeText(getString(R.string.modify_remote_belong_succ));
			}
		}
	};

	/**
	 * Applies the given visibility to the settings entry view conntrol_setting_image.
	 */
	public void setDoneViewVisibility(int visibility) {
		conntrol_setting_image.setVisibility(visibility);
	}

	@Override
	protected void back() {
		// PirLightFragment handles back itself, while the room, remote-code and icon pickers lead
		// back to settings.
		if (currentViewFr instanceof DeviceSettingFragment)
			openDeviceCtrlFg();
		else if (currentViewFr instanceof SelectRoomFragment)
			openDeviceSetting();
		else if (currentViewFr instanceof RemoteCtrlFragment)
			openDeviceSetting();
		else if (currentViewFr instanceof PirLightFragment)
			((BaseFragment) currentViewFr).back();
		else if (currentViewFr instanceof IconFragment)
			openDeviceSetting();
		else
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.conntrol_setting_done:
			((BaseFragment) currentViewFr).doneClick(v);
			break;
		case R.id.control_device_setting:
			openDeviceSetting();
			break;
		default:
			break;
		}

	}

}
