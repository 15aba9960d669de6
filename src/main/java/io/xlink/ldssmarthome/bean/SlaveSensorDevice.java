/*
 * Extends a sub-scene device entry with the thresholds that trigger a sensor sub-scene: an on/off
 * flag with a min and a max for the first reading and, separately, for the humidity reading.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A sensor condition of a sensor sub-scene: condition 1 (open, min, max) and, for humiture,
 * condition 2 on humidity. Equal to the Device with the same ip. A saved entry (slaveId > 0) that
 * the user removes is flagged enabled, to be deleted on save.
 */
public class SlaveSensorDevice extends SlaveDevice {
	private static final long serialVersionUID = 1L;
	private boolean isOpen;
	private int minValue;
	private int maxValue;
	/**
	 * Flag of the second condition; minValueH and maxValueH are its bounds, kept apart from
	 * minValue and maxValue.
	 */
	private boolean isOpen2;
	private int minValueH;
	private int maxValueH;

	public SlaveSensorDevice(ByteArray ip, byte type, int slaveId) {
		super(slaveId, ip);
		// The type is set here because SlaveDevice's constructor takes only the slot id and the
		// address.
		setType(type);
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
}
