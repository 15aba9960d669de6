/*
 * Shows rooms in the home grid's cells, and isAdd decides whether the add cell the parent appends
 * is kept.
 */
package io.xlink.ldssmarthome.adapter;

import android.content.Context;

import io.xlink.ldssmarthome.bean.Room;

import java.util.ArrayList;

/**
 * The rooms, drawn as the home page draws them, and with isAdd the add cell after them.
 */
public class RoomGridViewAdapter extends HomeGridViewAdapter {
	private boolean isAdd;

	public RoomGridViewAdapter(Context context, ArrayList<Room> rooms, boolean isAdd) {
		super(context, rooms);
		this.isAdd = isAdd;
	}

	public void setRooms(ArrayList<Room> rooms) {
		setShortcuts(rooms);
	}

	@Override
	public int getCount() {
		// With isAdd false the count drops by one, which hides the trailing add cell. For example,
		// 3 rooms give 4 cells with isAdd and 3 without.
		return isAdd ? super.getCount() : super.getCount() - 1;
	}
}
