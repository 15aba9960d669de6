/*
 * Lists devices with a checkbox that is checked when the device is in selectedDevices. The adapter
 * stores the caller's list itself, not a copy. toggleDevice therefore adds and removes in that
 * same list, and the caller sees every change.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Devices that can be put in the room, checked when they are in selectedDevices. toggleDevice
 * changes that same list, which the host counts.
 */
public class SelectDeviceAdapter extends ActionDeviceListAdapter {
	private ArrayList<Device> selectedDevices;

	public SelectDeviceAdapter(Context context, ArrayList<Device> devices,
			ArrayList<Device> selectedDevices) {
		super(context, devices, R.layout.item_select_device);
		this.selectedDevices = selectedDevices;
	}

	public void setSelectDevices(ArrayList<Device> selectedDevices) {
		this.selectedDevices = selectedDevices;
		notifyDataSetChanged();
	}

	public void toggleDevice(Device device) {
		// contains and remove use Device.equals, so a different object that is equal to a selected
		// device counts as that device.
		if (selectedDevices.contains(device)) {
			selectedDevices.remove(device);
		} else {
			selectedDevices.add(device);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(view,
				R.id.select_device_checkbox);
		// A null list leaves every row unchecked, whereas toggleDevice needs a list to be set.
		checkBox.setChecked(selectedDevices != null && selectedDevices.contains(getItem(position)));
		return view;
	}
}
