/*
 * Keeps the selected gateway's rooms in one shared list. Room membership is stored on each device
 * as its room id, not in the Room, so adding or deleting a room rewrites the devices' ids in
 * DeviceManage. Replacement and removal find rooms through Room's equals, and getRooms sorts
 * through Room's own ordering. Changes end in a BROADCAST_ROOM_UPDATA broadcast that carries the
 * room, or no room for a full-list change.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The selected gateway's rooms, in their sort order. A device belongs to the room whose id it
 * carries (-1: none).
 */
public class RoomManage {
	private static RoomManage instance;
	private ArrayList<Room> rooms = new ArrayList<Room>();

	public static RoomManage getInstance() {
		if (instance == null) {
			instance = new RoomManage();
		}
		return instance;
	}

	public Room getRoom(int roomId) {
		for (Room room : rooms) {
			if (room.getRoomId() == roomId) {
				return room;
			}
		}
		return null;
	}

	public ArrayList<Room> getRooms() {
		// Sorts the internal list in place and returns it, not a copy.
		Collections.sort(rooms);
		return rooms;
	}

	public Room getDeviceRoom(Device device) {
		return getRoom(device.getRoomId());
	}

	/**
	 * Adds the room, or puts it in place of the one with the same id. With a device list, those
	 * devices are the room's and no others.
	 */
	public void addRoom(Room room, ArrayList<Device> devices) {
		putRoom(room);
		if (devices != null) {
			for (Device device : DeviceManage.getInstance().getDevices()) {
				// contains uses Device's equals. Devices of this room that are missing from the
				// list become unassigned.
				if (device.getRoomId() == room.getRoomId() && !devices.contains(device)) {
					device.setRoomId(-1);
				}
			}
			for (Device device : devices) {
				// A listed device moves here from whatever room it was in before.
				device.setRoomId(room.getRoomId());
			}
		}
		noticeAllRoomUpdata(room);
	}

	public void updateRoom(Room room) {
		putRoom(room);
		noticeAllRoomUpdata(room);
	}

	private void putRoom(Room room) {
		// indexOf uses Room's equals to find the entry to replace.
		int index = rooms.indexOf(room);
		if (index < 0) {
			rooms.add(room);
		} else {
			rooms.set(index, room);
		}
	}

	public void delectRoom(Room room) {
		rooms.remove(room);
		// The deleted room's devices become unassigned, with room id -1.
		for (Device device : DeviceManage.getInstance().getDevices()) {
			if (device.getRoomId() == room.getRoomId()) {
				device.setRoomId(-1);
			}
		}
		noticeAllRoomUpdata(null);
	}

	public void clearRoom() {
		rooms.clear();
	}

	public void roomAddDevice(Room room, Device device) {
		// Unlike roomDelectDevice, this sends no broadcast.
		device.setRoomId(room.getRoomId());
	}

	public void roomDelectDevice(Device device) {
		// The room is read before the id is cleared, so the broadcast names the old room. A device
		// in no room gives null, which means a full-list refresh.
		Room room = getDeviceRoom(device);
		device.setRoomId(-1);
		noticeAllRoomUpdata(room);
	}

	/**
	 * Of the given devices, those that belong to a room other than this one (room may be null for
	 * a room not created yet), in the list out (cleared first) or a new one.
	 */
	public ArrayList<Device> getNoneRoomDevice(ArrayList<Device> devices, Room room, int pType, ArrayList<Device> out) {
		if (out == null) {
			out = new ArrayList<Device>();
		}
		out.clear();
		for (Device device : devices) {
			// Unassigned devices are left out. With a null room, every assigned device of pType is
			// returned.
			if (device.getpType() == pType && device.getRoomId() != -1
					&& (room == null || device.getRoomId() != room.getRoomId())) {
				out.add(device);
			}
		}
		return out;
	}

	/**
	 * Appends the room's devices that can be switched (lights, sockets, curtains), and with
	 * withSensor its sensors too.
	 */
	public ArrayList<Device> getRoomDetailsCtrlDevice(Room room, ArrayList<Device> list, boolean withSensor) {
		// The list is not cleared, unlike getNoneRoomDevice; devices are appended to what it
		// already holds.
		if (list == null) {
			list = new ArrayList<Device>();
		}
		for (Device device : DeviceManage.getInstance().getDevices()) {
			int pType = device.getpType();
			if (device.getRoomId() == room.getRoomId()
					&& (pType == ByteConstant.DEVICE_PTYPE_LIGHT || pType == ByteConstant.DEVICE_PTYPE_SOCKET || pType == ByteConstant.DEVICE_PTYPE_CURTAIN
					|| (withSensor && pType == ByteConstant.DEVICE_PTYPE_SENSOR))) {
				// Adds the Device that SortManage returns for this room and device.
				list.add(SortManage.getInstance().getRoomDeviceSort(room, device));
			}
		}
		return list;
	}

	/**
	 * Sensors only, always in a new list.
	 */
	public ArrayList<Device> getRoomDetailsSenseDevice(Room room) {
		ArrayList<Device> list = new ArrayList<Device>();
		for (Device device : DeviceManage.getInstance().getDevices()) {
			if (device.getRoomId() == room.getRoomId() && device.getpType() == ByteConstant.DEVICE_PTYPE_SENSOR) {
				list.add(device);
			}
		}
		return list;
	}

	/**
	 * Tells the screens that the room changed, or with null that the list changed.
	 */
	public void noticeAllRoomUpdata(Room room) {
		Intent intent = new Intent(Constant.BROADCAST_ROOM_UPDATA);
		if (room != null) {
			intent.putExtra(Constant.ROOM, room);
		}
		MyApp.getApp().sendBroadcast(intent);
	}
}
