/*
 * Grid adapter for devices that draws each one with the image for its current state and its name.
 * Taps and long presses are passed to the ClickListener with the cell position, and the owner maps
 * that position back to a device in its own list.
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
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * The devices of one type, each drawn with its current state. Taps and long presses go to the
 * ClickListener with the cell's position.
 */
public class DeviceGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;
	/**
	 * Must be set before any cell is tapped, because the cell listeners call it directly.
	 */
	private ClickListener clickListener;

	public DeviceGridAdapter(ArrayList<Device> devices, Context context) {
		this.context = context;
		this.devices = devices;
	}

	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_grid_item, parent,
					false);
		}
		Device device = devices.get(position);
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.device_icon);
		TextView text = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_text);
		// getShowImage is read on every bind, so notifyDataSetChanged after a state change draws
		// the new image.
		image.setImageResource(device.getShowImage());
		text.setText(device.getName());
		// New listeners are set on every bind, so a reused cell reports its current position, not
		// the one it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListener.onClicked(v, position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The listener's return value decides whether the long press is consumed.
				return clickListener.onLongClicked(v, position);
			}
		});
		return convertView;
	}
}
