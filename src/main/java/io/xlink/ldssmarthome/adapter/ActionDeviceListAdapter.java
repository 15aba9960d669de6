/*
 * Adapter for lists of Device rows, each showing the device's product type image and its name. The
 * public constructor uses the scene action layout, while subclasses pass their own layout, which
 * must contain select_device_image and select_device_name.
 */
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
 * Devices that can still be added to the scene. The other device lists draw their rows with it,
 * each in its own layout that holds the same image and name.
 */
public class ActionDeviceListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;
	private int layoutId;

	public ActionDeviceListAdapter(Context context, ArrayList<Device> devices) {
		this(context, devices, R.layout.item_scene_action_device);
	}

	/**
	 * Protected so that subclasses can choose the row layout.
	 */
	protected ActionDeviceListAdapter(Context context, ArrayList<Device> devices, int layoutId) {
		this.context = context;
		this.devices = devices;
		this.layoutId = layoutId;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list show on
	 * the next redraw.
	 */
	public void setData(ArrayList<Device> devices) {
		this.devices = devices;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list draws no rows.
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Device getItem(int position) {
		// Typed as Device so callers need no cast.
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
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
