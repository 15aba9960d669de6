/*
 * Pairs a device address with the sub-scene or key slot it belongs to, its type and the control to
 * send, plus a removal flag. Lists of these are matched against Device objects by address alone.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A device's action in a sub-scene or on a wall switch key. Equal to the Device with the same ip.
 * A saved entry (slaveId > 0) that the user removes is flagged enabled, to be deleted on save.
 */
public class SlaveDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private int slaveId;
	private ByteArray ip;
	private byte type;
	private DeviceCtrlInfo ctrlInfo;
	private boolean enabled;

	public SlaveDevice(int slaveId, ByteArray ip) {
		this.slaveId = slaveId;
		this.ip = ip;
	}

	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}

	public ByteArray getIp() {
		return ip;
	}

	public void setIp(ByteArray ip) {
		this.ip = ip;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public DeviceCtrlInfo getCtrlInfo() {
		return ctrlInfo;
	}

	public void setCtrlInfo(DeviceCtrlInfo ctrlInfo) {
		this.ctrlInfo = ctrlInfo;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SlaveDevice) {
			SlaveDevice sd = (SlaveDevice) o;
			// Two entries match only when both the slot id and the address match, so the same
			// device can appear once in each slot.
			return sd.slaveId == slaveId && sd.ip.equals(ip);
		}
		return o instanceof Device && ((Device) o).getIp().equals(ip);
	}

	@Override
	public int hashCode() {
		// Hashes the address only. Entries that differ just in slaveId collide but stay unequal,
		// which keeps hashCode consistent with the SlaveDevice branch of equals.
		return ip.hashCode();
	}
}
