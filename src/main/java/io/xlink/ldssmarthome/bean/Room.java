/*
 * Holds a room's id, name, image, icon and sort order. Equality and hash use roomId only, so
 * lookups in lists and sets match by id, while sorting orders rooms by sort ascending.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A room of the gateway, identified by its id alone. Its devices carry the room id.
 */
public class Room implements Serializable, Comparable<Room> {
	private static final long serialVersionUID = 1L;
	private int roomId;
	private String name;
	private String image;
	private Icon icon;
	private int sort;

	public Room(int roomId) {
		this.roomId = roomId;
	}

	public int getRoomId() {
		return roomId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public int compareTo(Room another) {
		// Compares instead of subtracting, which avoids overflow. Rooms with equal sort give 0,
		// and since Collections.sort is stable they keep their existing order.
		return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Room && ((Room) o).roomId == roomId;
	}

	@Override
	public int hashCode() {
		return roomId;
	}
}
