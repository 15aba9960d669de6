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
 * Devices that have just joined, checked while they are to be added (Device.addIsSelect).
 */
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;

	public DeviceListAdapter(ArrayList<Device> devices, Context context) {
		this.context = context;
		this.devices = devices;
	}

	public void setDevices(ArrayList<Device> devices) {
		this.devices = devices;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_view_item,
					parent, false);
		}
		Device device = devices.get(position);
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.scna_device_image);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView,
				R.id.add_device_checkbox);
		image.setImageResource(device.getPtypeImage());
		name.setText(device.getName());
		checkBox.setChecked(device.addIsSelect);
		return convertView;
	}
}
