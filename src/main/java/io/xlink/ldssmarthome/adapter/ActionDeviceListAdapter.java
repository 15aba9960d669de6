package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Devices that can still be added to the scene.
 */
public class ActionDeviceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;

	public ActionDeviceListAdapter(Context context, ArrayList<Device> devices) {
		this.context = context;
		this.devices = devices;
	}

	public void setData(ArrayList<Device> devices) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_action_device,
					parent, false);
		}
		Device device = devices.get(position);
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView,
				R.id.select_device_image);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView,
				R.id.select_device_name);
		image.setImageResource(device.getPtypeImage());
		name.setText(device.getName());
		return convertView;
	}
}
