package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A sensor condition of a sensor sub-scene: condition 1 (open, min, max) and, for humiture,
 * condition 2 on humidity. Equal to the Device with the same ip. A saved entry (slaveId > 0) that
 * the user removes is flagged enabled, to be deleted on save.
 */
public class SlaveSensorDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	private ByteArray ip;
	private byte type;
	private int slaveId;
	private boolean isOpen;
	private int minValue;
	private int maxValue;
	private boolean isOpen2;
	private int minValueH;
	private int maxValueH;
	private boolean enabled;

	public SlaveSensorDevice(ByteArray ip, byte type, int slaveId) {
		this.ip = ip;
		this.type = type;
		this.slaveId = slaveId;
	}

	public ByteArray getIp() {
		return ip;
	}

	public byte getType() {
		return type;
	}

	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
	}

	public boolean isOpen2() {
		return isOpen2;
	}

	public void setIsOpen2(boolean isOpen2) {
		this.isOpen2 = isOpen2;
	}

	public int getMinValueH() {
		return minValueH;
	}

	public void setMinValueH(int minValueH) {
		this.minValueH = minValueH;
	}

	public int getMaxValueH() {
		return maxValueH;
	}

	public void setMaxValueH(int maxValueH) {
		this.maxValueH = maxValueH;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof SlaveSensorDevice) {
			SlaveSensorDevice ssd = (SlaveSensorDevice) o;
			return ssd.slaveId == slaveId && ssd.ip.equals(ip);
		}
		return o instanceof Device && ((Device) o).getIp().equals(ip);
	}

	@Override
	public int hashCode() {
		return ip.hashCode();
	}
}
