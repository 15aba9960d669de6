/*
 * Shows each device with the name of the room it belongs to. The room is looked up through
 * RoomManage by the device's room id every time a row is drawn.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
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
public class HaveRoomDeviceAdapter extends ActionDeviceListAdapter {

	public HaveRoomDeviceAdapter(ArrayList<Device> devices, Context context) {
		super(context, devices, R.layout.device_haveroom_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		Room room = RoomManage.getInstance().getRoom(getItem(position).getRoomId());
		TextView roomName = (TextView) XlinkUtils.getAdapterView(view, R.id.device_room);
		// When no room is found for the id, the label is cleared so that a recycled row does not
		// keep another room's name.
		roomName.setText(room == null ? "" : room.getName());
		return view;
	}
}
