/*
 * Lists devices in the item_select_device row, letting the parent adapter build each row and then
 * setting the row's checkbox from the device's addIsSelect flag. setDevices passes the new list on
 * to the parent's setData.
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
 * Devices that have just joined, checked while they are to be added (Device.addIsSelect).
 */
public class DeviceListAdapter extends ActionDeviceListAdapter {

	public DeviceListAdapter(ArrayList<Device> devices, Context context) {
		super(context, devices, R.layout.item_select_device);
	}

	public void setDevices(ArrayList<Device> devices) {
		setData(devices);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent builds or recycles the row first, and the checkbox is set after that on every
		// draw, so a recycled row never keeps the previous device's state.
		View view = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(view,
				R.id.select_device_checkbox);
		checkBox.setChecked(getItem(position).addIsSelect);
		return view;
	}
}
