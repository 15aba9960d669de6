/*
 * Adds a trigger time and a week mask to a sub-scene and reports type 1. Hour, minute and week are
 * only written in this class.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A sub-scene run at a time of day on the days of the week bitmask.
 */
public class TimerScene extends SlaveScene {
	private static final long serialVersionUID = 1L;
	private int hour;
	private int minute;
	private byte week;

	public TimerScene(int slaveId) {
		super(slaveId);
	}

	@Override
	public int getType() {
		return 1;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setWeek(byte week) {
		this.week = week;
	}
}
