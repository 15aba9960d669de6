/*
 * Describes one home-page shortcut by its kind and its 16-byte field, and matches it against the
 * device, room or scene it opens. getId decodes the room or scene id that equals compares against.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.buffer.ReadBuffer;

import java.io.Serializable;

/**
 * A home-page shortcut: type 1 a device (ip is its address), 2 a room, 3 a scene. For rooms and
 * scenes the 16-byte field carries the id in its first two bytes, big-endian, the rest zero.
 */
public class Shortcut implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte type;
	private ByteArray ip;

	public Shortcut(byte type, ByteArray ip) {
		this.type = type;
		this.ip = ip;
	}

	public byte getType() {
		return type;
	}

	public ByteArray getIp() {
		return ip;
	}

	public int getId() {
		// Reads the first two bytes as a big-endian short and masks the result to 0..65535, so
		// bytes 0x01 0x2C give 300 rather than a negative value. For a device shortcut the result
		// is just the first two bytes of the address.
		return new ReadBuffer(ip.getBs(), 0).readShort() & 0xffff;
	}

	/**
	 * True for the device, room or scene this shortcut opens, and for an equal shortcut.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Shortcut) {
			return ((Shortcut) o).type == type && ((Shortcut) o).ip.equals(ip);
		} else if (o instanceof Device) {
			return type == 1 && ((Device) o).getIp().equals(ip);
		} else if (o instanceof Room) {
			return type == 2 && ((Room) o).getRoomId() == getId();
		} else if (o instanceof MasterScene) {
			return type == 3 && ((MasterScene) o).getSceneId() == getId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Uses only type and ip, the two fields the Shortcut branch of equals compares, so equal
		// shortcuts hash alike.
		return ip.hashCode() * 31 + type;
	}
}
