/*
 * Offers lights, then sockets, then curtains, as kind 1. Each device's own 16-byte ip is the
 * shortcut field, unlike rooms and scenes, whose field is built from an id.
 */
package io.xlink.ldssmarthome.fragment.shortcut;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.util.ArrayList;

/**
 * Device shortcuts: lights, sockets and curtains.
 */
public class DeviceShortcutFragment extends BaseShortcutFragment {

	@Override
	protected byte getType() {
		return 1;
	}

	@Override
	protected int getTitle() {
		return R.string.shortcut_device;
	}

	@Override
	protected ArrayList<?> getItems() {
		// Sockets and curtains are appended to the list that the light query returns.
		ArrayList<Device> devices = DeviceManage.getInstance().getLightDevice(null);
		devices.addAll(DeviceManage.getInstance().getPTypeDevice(ByteConstant.DEVICE_PTYPE_SOCKET, null));
		devices.addAll(DeviceManage.getInstance().getPTypeDevice(ByteConstant.DEVICE_PTYPE_CURTAIN, null));
		return devices;
	}

	@Override
	protected String getName(Object item) {
		return ((Device) item).getName();
	}

	@Override
	protected ByteArray getIp(Object item) {
		return ((Device) item).getIp();
	}
}
