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
 * Devices that can be put in the room, checked when they are in seleteDevices. toggleDevice
 * changes that same list, which the host counts.
 */
public class SelectDeviceAdapter extends ActionDeviceListAdapter {
	private ArrayList<Device> seleteDevices;

	public SelectDeviceAdapter(Context context, ArrayList<Device> devices,
			ArrayList<Device> seleteDevices) {
		super(context, devices, R.layout.item_select_device);
		this.seleteDevices = seleteDevices;
	}

	public void setSelectDevices(ArrayList<Device> seleteDevices) {
		this.seleteDevices = seleteDevices;
		notifyDataSetChanged();
	}

	public void toggleDevice(Device device) {
		if (seleteDevices.contains(device)) {
			seleteDevices.remove(device);
		} else {
			seleteDevices.add(device);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(view,
				R.id.select_device_checkbox);
		checkBox.setChecked(seleteDevices != null && seleteDevices.contains(getItem(position)));
		return view;
	}
}
