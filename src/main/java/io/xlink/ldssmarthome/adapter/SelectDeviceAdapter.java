package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Devices that can be put in the room, checked when they are in seleteDevices. toggleDevice
 * changes that same list, which the host counts.
 */
public class SelectDeviceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;
	private ArrayList<Device> seleteDevices;

	public SelectDeviceAdapter(Context context, ArrayList<Device> devices,
			ArrayList<Device> seleteDevices) {
		this.context = context;
		this.devices = devices;
		this.seleteDevices = seleteDevices;
	}

	public void setData(ArrayList<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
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
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_device, parent,
					false);
		}
		Device device = devices.get(position);
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.select_device_image);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.select_device_name);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView,
				R.id.select_device_checkbox);
		image.setImageResource(device.getPtypeImage());
		name.setText(device.getName());
		checkBox.setChecked(seleteDevices != null && seleteDevices.contains(device));
		return convertView;
	}
}
