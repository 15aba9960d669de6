/*
 * Keeps one shared table of the selected gateway's devices, keyed by their 16-byte address.
 * parseDeviceInfo turns gateway records into Device objects, reusing any it already holds, but it
 * never stores them; callers add them through updateDevice or addDevice. Every change ends in a
 * BROADCAST_ZIGBEE_UPDATA broadcast, which names one device by its ip or, with no ip, asks for a
 * full refresh. Per-room "one key" tiles are kept in a separate map, so they never appear in
 * getDevices or in the type queries. clearData empties both maps before the list is read again.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The selected gateway's devices, by ip, in the order they were first seen. Rebuilt from the
 * gateway after each connect.
 */
public class DeviceManage {
	/**
	 * Created on first call and shared from then on, like the other manage classes.
	 */
	private static DeviceManage instance;
	/**
	 * Lookups come with a freshly built ByteArray, so they depend on ByteArray's equals and
	 * hashCode. Putting an existing key again keeps its first position in the order.
	 */
	private LinkedHashMap<ByteArray, Device> devices = new LinkedHashMap<ByteArray, Device>();
	/**
	 * Keyed by room id, and cleared only by clearData.
	 */
	private HashMap<Integer, Device> roomOpenDevices = new HashMap<Integer, Device>();
	private boolean initData;
	private boolean errorData;

	public static DeviceManage getInstance() {
		if (instance == null) {
			instance = new DeviceManage();
		}
		return instance;
	}

	/**
	 * Reads a 68-byte device record: ip16 type1 name30 image20 ctrlCode1. A known device is
	 * updated in place; type 67 makes a new device a WallDevice.
	 */
	public static Device parseDeviceInfo(byte[] bs, int offset) {
		// Each read moves the buffer forward, so the reads below must keep the record's field
		// order.
		ReadBuffer readBuffer = new ReadBuffer(bs, offset);
		ByteArray ip = new ByteArray(readBuffer.readBytes(16));
		byte type = readBuffer.readByte();
		// A known device is reused, so screens that hold the same object see the new values. The
		// result is not put into the map here.
		Device device = getInstance().getDevice(ip);
		if (device == null) {
			// The class is chosen only when the device is first seen, so a known device keeps its
			// class even if its type byte changes.
			device = type == ByteConstant.DEVICE_TYPE_WALL_CTRL ? new WallDevice(ip) : new Device(ip);
		}
		device.setType(type);
		device.setName(XlinkUtils.byteToString(readBuffer.readBytes(30)));
		device.setImage(XlinkUtils.byteToString(readBuffer.readBytes(20)));
		device.ctrlCode = readBuffer.readByte();
		return device;
	}

	public Device getDevice(ByteArray ip) {
		return devices.get(ip);
	}

	public ArrayList<Device> getDevices() {
		// A new list each call: adding to it or removing from it leaves the map alone, but the
		// Device objects in it are shared.
		return new ArrayList<Device>(devices.values());
	}

	/**
	 * A linear scan that returns the first match, or null when no WallDevice carries that id.
	 */
	public WallDevice inWallIdGetDevice(int wallId) {
		for (Device device : devices.values()) {
			if (device instanceof WallDevice && ((WallDevice) device).getWallId() == wallId) {
				return (WallDevice) device;
			}
		}
		return null;
	}

	/**
	 * Any type not listed here falls to no_type_device.
	 */
	public String getDefaultName(byte type) {
		int resId;
		switch (type) {
		case ByteConstant.DEVICE_TYPE_LIGHT:
			resId = R.string.device_bright_light;
			break;
		case ByteConstant.DEVICE_TYPE_WHITE_LIGHT:
			resId = R.string.device_light;
			break;
		case ByteConstant.DEVICE_TYPE_Color_Temp_LIGHT:
			resId = R.string.device_temp_light;
			break;
		case ByteConstant.DEVICE_TYPE_RGBW_LIGHT:
			resId = R.string.device_rgb_light;
			break;
		case ByteConstant.DEVICE_TYPE_CLASS_LIGHT:
			resId = R.string.device_smart_light;
			break;
		case ByteConstant.DEVICE_TYPE_SOCKET:
			resId = R.string.device_socket;
			break;
		case ByteConstant.DEVICE_TYPE_CURTAIN:
			resId = R.string.device_curmain;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_RAY:
			resId = R.string.device_ray;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
			resId = R.string.device_red;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
			resId = R.string.device_temp_sensor;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
			resId = R.string.device_humidity_sensor;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
			resId = R.string.device_door;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
			resId = R.string.device_pm_25;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
			resId = R.string.device_temp_humidity;
			break;
		case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
			resId = R.string.device_pir_light;
			break;
		case ByteConstant.DEVICE_TYPE_WALL_CTRL:
			resId = R.string.device_wall;
			break;
		case ByteConstant.DEVICE_TYPE_NEST:
			resId = R.string.nest_title;
			break;
		default:
			resId = R.string.no_type_device;
			break;
		}
		// Resolved through the app context, so the name follows the current locale.
		return MyApp.getApp().getString(resId);
	}

	public void updateDevice(Device device, boolean notify) {
		// A device with the same ip is replaced by this object, and it keeps its place in the
		// order.
		devices.put(device.getIp(), device);
		if (notify) {
			noticeAllDeviceUpdata(device);
		}
	}

	public void addDevice(Device device, boolean notify) {
		updateDevice(device, notify);
	}

	/**
	 * Null entries are skipped, and the whole batch sends a single full-refresh broadcast rather
	 * than one per device.
	 */
	public void addDevice(Device[] list) {
		for (Device device : list) {
			if (device != null) {
				devices.put(device.getIp(), device);
			}
		}
		noticeAllDeviceUpdata(null);
	}

	public void deleteDevice(ByteArray ip) {
		Device device = devices.remove(ip);
		// A broadcast is sent only when the ip was present.
		if (device != null) {
			noticeAllDeviceUpdata(null);
		}
	}

	public void clearData() {
		devices.clear();
		// The room tiles are dropped too, so the next gateway's rooms get fresh ones.
		roomOpenDevices.clear();
		initData = false;
	}

	/**
	 * The devices of one general type, in the given list (cleared first) or a new one.
	 */
	public ArrayList<Device> getPTypeDevice(int pType, ArrayList<Device> list) {
		if (list == null) {
			list = new ArrayList<Device>();
		}
		// The caller's list is emptied first. For example, a reused list holding 5 sockets comes
		// back holding only the devices of pType.
		list.clear();
		for (Device device : devices.values()) {
			if (device.getpType() == pType) {
				list.add(device);
			}
		}
		return list;
	}

	public ArrayList<Device> getLightDevice(ArrayList<Device> list) {
		return getPTypeDevice(ByteConstant.DEVICE_PTYPE_LIGHT, list);
	}

	public ArrayList<Device> getSensorDevice(ArrayList<Device> list) {
		return getPTypeDevice(ByteConstant.DEVICE_PTYPE_SENSOR, list);
	}

	public boolean isHaveTypeDevice(int pType) {
		// Stops at the first match; an empty table gives false.
		for (Device device : devices.values()) {
			if (device.getpType() == pType) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The "one key" tile of a room (general type -1): switches all of the room's devices at once.
	 * One per room, kept until the data is cleared.
	 */
	public Device getRoomOpenDevice(Room room) {
		Device device = roomOpenDevices.get(room.getRoomId());
		if (device == null) {
			// Built address: bytes 0 and 1 are 0xff, bytes 2 and 3 are the room id high byte then
			// low byte, and the rest are zero. For example, room 258 gives ff ff 01 02 00 ….
			byte[] ip = new byte[16];
			ip[0] = (byte) 0xff;
			ip[1] = (byte) 0xff;
			ip[2] = (byte) (room.getRoomId() >> 8);
			ip[3] = (byte) room.getRoomId();
			device = new Device(new ByteArray(ip));
			device.setpType(ByteConstant.DEVICE_PTYPE_ROOM_OPEN);
			// An empty image name makes IconManage fall back to the room_all_open and
			// room_all_close defaults of general type -1.
			device.setImage("");
			roomOpenDevices.put(room.getRoomId(), device);
		}
		return device;
	}

	/**
	 * Applies a room-wide control (0x36) to the room's devices: 0 off and 1 on for the devices
	 * that switch, 2 brightness, 3 colour temperature and 4 colour for the lights.
	 */
	public void ctrlRoomDevice(int roomId, byte ctrlType, int value) {
		// Only the local objects change; this loop sends nothing to the gateway.
		for (Device device : devices.values()) {
			if (device.getRoomId() != roomId) {
				continue;
			}
			int pType = device.getpType();
			switch (ctrlType) {
			case ByteConstant.CTRL_TYPE_OFF:
			case ByteConstant.CTRL_TYPE_ON:
				// Sensors, wall controls and other general types ignore on and off.
				if (pType == ByteConstant.DEVICE_PTYPE_LIGHT || pType == ByteConstant.DEVICE_PTYPE_SOCKET || pType == ByteConstant.DEVICE_PTYPE_CURTAIN) {
					device.getDeviceCtrl().setOpen(ctrlType == ByteConstant.CTRL_TYPE_ON);
				}
				break;
			case ByteConstant.CTRL_TYPE_lIGHT:
				if (pType == ByteConstant.DEVICE_PTYPE_LIGHT) {
					// The cast keeps only the low 8 bits, so a value of 300 is stored as 44.
					device.getDeviceCtrl().setD19((byte) value);
				}
				break;
			case ByteConstant.CTRL_TYPE_COLOR_TEMP:
				if (pType == ByteConstant.DEVICE_PTYPE_LIGHT) {
					// The cast keeps only the low 16 bits of value.
					device.getDeviceCtrl().setD20((short) value);
				}
				break;
			case ByteConstant.CTRL_TYPE_RGBW:
				if (pType == ByteConstant.DEVICE_PTYPE_LIGHT) {
					device.getDeviceCtrl().setD26(value);
				}
				break;
			default:
				break;
			}
		}
		// The room's tile follows on and off only, and only if getRoomOpenDevice has already
		// created it.
		Device roomOpen = roomOpenDevices.get(roomId);
		if (roomOpen != null && (ctrlType == ByteConstant.CTRL_TYPE_OFF || ctrlType == ByteConstant.CTRL_TYPE_ON)) {
			roomOpen.getDeviceCtrl().setOpen(ctrlType == ByteConstant.CTRL_TYPE_ON);
		}
		// A single full-refresh broadcast covers every device changed above.
		noticeAllDeviceUpdata(null);
	}

	/**
	 * Switches the device to the other state; its state changes when the gateway answers.
	 */
	public void deviceCtrl(Device device, LeedarsonPacketListener listener) {
		// The command is chosen from the current local state; the value 0 is passed because on and
		// off carry no value.
		CmdManage.getInstance().ctrlDevice(device, device.isOpen() ? ByteConstant.CTRL_TYPE_OFF : ByteConstant.CTRL_TYPE_ON, 0, listener);
	}

	/**
	 * Tells the screens that the device changed, or with null that all may have changed.
	 */
	public void noticeAllDeviceUpdata(Device device) {
		Intent intent = new Intent(Constant.BROADCAST_ZIGBEE_UPDATA);
		if (device != null) {
			// Receivers tell a one-device change from a full refresh by whether this extra is
			// present.
			intent.putExtra(Constant.DEVICE_IP, device.getIp());
		}
		MyApp.getApp().sendBroadcast(intent);
	}

	/**
	 * True once the whole device list has been read from the gateway.
	 */
	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	public void setErrorData(boolean errorData) {
		this.errorData = errorData;
	}
}
