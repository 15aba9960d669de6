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
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Devices that another room holds already, each with that room's name.
 */
public class HaveRoomDeviceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Device> devices;

	public HaveRoomDeviceAdapter(ArrayList<Device> devices, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.device_haveroom_item,
					parent, false);
		}
		Device device = devices.get(position);
		Room room = RoomManage.getInstance().getRoom(device.getRoomId());
		ImageView image = (ImageView) XlinkUtils.getAdapterView(convertView, R.id.device_icon);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_name);
		TextView roomName = (TextView) XlinkUtils.getAdapterView(convertView, R.id.device_room);
		image.setImageResource(device.getPtypeImage());
		name.setText(device.getName());
		roomName.setText(room == null ? "" : room.getName());
		return convertView;
	}
}
