/*
 * Lists rooms with a checkbox, checking the room whose id equals selectRoomid. The selection is
 * held as a room id rather than a position, so it follows the room if the caller's list changes
 * order. setSelectRoomid redraws the rows.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Rooms, the chosen one checked (-1 for none).
 */
public class SelectRoomAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Room> rooms;
	/**
	 * -1 is the starting value, so nothing is checked until an id is set, unless a room has that
	 * id.
	 */
	private int selectRoomid = -1;

	public SelectRoomAdapter(ArrayList<Room> rooms, Context context) {
		this.context = context;
		this.rooms = rooms;
	}

	public void setSelectRoomid(int selectRoomid) {
		this.selectRoomid = selectRoomid;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position) {
		// Reads the list without a null check, so only positions below getCount are valid.
		return rooms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_select_room, parent,
					false);
		}
		Room room = rooms.get(position);
		TextView name = (TextView) XlinkUtils.getAdapterView(convertView, R.id.select_room_name);
		CheckBox checkBox = (CheckBox) XlinkUtils.getAdapterView(convertView,
				R.id.select_room_checkbox);
		name.setText(room.getName());
		// The checkbox is set on every draw, so recycled rows never keep a stale check.
		checkBox.setChecked(room.getRoomId() == selectRoomid);
		return convertView;
	}
}
