/*
 * A sub-scene of type 2 that adds a time window, stored as separate start and end hour and minute
 * fields, plus a buzzer flag, an all-or-any flag and an updateSensor flag. None of the values are
 * checked here, so keeping hours and minutes in range is up to the callers.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A sub-scene run when its sensor conditions hold (all of them, or any) within a time window.
 */
public class SensorScene extends SlaveScene {
	private static final long serialVersionUID = 1L;
	private int startHour;
	private int startMin;
	private int endHour;
	private int endMin;
	private boolean isAlarmBuzzer;
	/**
	 * True means every condition must hold; false means any one is enough.
	 */
	private boolean isAll;
	private boolean updateSensor;

	public SensorScene(int slaveId) {
		super(slaveId);
	}

	@Override
	public int getType() {
		// Type 2 sets this sub-scene apart from type 0, the hand-run sub-scene that
		// MasterScene.getCommonScene looks for.
		return 2;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMin() {
		return startMin;
	}

	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMin() {
		return endMin;
	}

	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}

	public boolean isAlarmBuzzer() {
		return isAlarmBuzzer;
	}

	public void setIsAlarmBuzzer(boolean isAlarmBuzzer) {
		this.isAlarmBuzzer = isAlarmBuzzer;
	}

	public boolean isAll() {
		return isAll;
	}

	public void setIsAll(boolean isAll) {
		this.isAll = isAll;
	}

	/**
	 * True when its conditions were edited and must be sent to the gateway.
	 */
	public boolean isUpdateSensor() {
		return updateSensor;
	}

	public void setUpdateSensor(boolean updateSensor) {
		this.updateSensor = updateSensor;
	}
}
