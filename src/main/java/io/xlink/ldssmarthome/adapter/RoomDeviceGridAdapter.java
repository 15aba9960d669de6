/*
 * Reuses the device grid adapter unchanged; setData only forwards the new list to setDevices.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;

import io.xlink.ldssmarthome.bean.Device;

import java.util.ArrayList;

/**
 * A room's devices, the one-key tile among them, drawn as the device grid draws them.
 */
public class RoomDeviceGridAdapter extends DeviceGridAdapter {

	public RoomDeviceGridAdapter(ArrayList<Device> devices, Context context) {
		super(devices, context);
	}

	public void setData(ArrayList<Device> devices) {
		setDevices(devices);
	}
}
