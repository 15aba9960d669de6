/*
 * Keeps the list of Nest thermostats and mirrors each one into DeviceManage whenever the list is
 * set or a scene editor is about to open. Mirroring reuses an existing device with the same
 * derived address, refreshes its name and NestInfo, and stores it without any broadcast.
 */
package io.xlink.ldssmarthome.manage;

import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.NestInfo;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The user's Nest thermostats. Each one also stands in DeviceManage as a device of type 71
 * (general type 5) whose 16-byte address is taken from the Nest device id, so that scenes can
 * use it as a sensor.
 */
public class NestManage {
	private static NestManage instance;
	private ArrayList<NestInfo> nestList = new ArrayList<NestInfo>();

	public static NestManage getInstance() {
		if (instance == null) {
			instance = new NestManage();
		}
		return instance;
	}

	public ArrayList<NestInfo> getNestList() {
		return nestList;
	}

	public void setNestList(ArrayList<NestInfo> list) {
		// The list is kept by reference, not copied, and is mirrored at once.
		nestList = list;
		putNestDevices();
	}

	/**
	 * Puts the thermostats among the devices before the scene's editor opens, since the device
	 * list is rebuilt from the gateway after each connect.
	 */
	public MasterScene addNestSceneDevice(MasterScene scene) {
		// The scene itself is returned unchanged.
		putNestDevices();
		return scene;
	}

	private void putNestDevices() {
		for (NestInfo info : nestList) {
			// Arrays.copyOf pads with zero bytes or truncates to 16. A 10-byte id gets 6 zero
			// bytes, and two ids that share their first 16 bytes map to the same device.
			ByteArray ip = new ByteArray(Arrays.copyOf(info.getDevice_id().getBytes(Charset.forName("UTF-8")), 16));
			Device device = DeviceManage.getInstance().getDevice(ip);
			if (device == null) {
				device = new Device(ip);
				device.setType(ByteConstant.DEVICE_TYPE_NEST);
				// Online is set only when the device is created; a reused device keeps its state.
				device.setOnline(true);
			}
			device.setName(info.getName());
			device.setNestInfo(info);
			// notify is false, so no device broadcast is sent for these entries.
			DeviceManage.getInstance().updateDevice(device, false);
		}
	}
}
