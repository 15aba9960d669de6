/*
 * Base for the sub-scene kinds. It carries the gateway slot id and, through the two-argument
 * setter, the position that wall keys use; subclasses override getType to say which kind they are.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A sub-scene of a master scene. Ids 1..50 are run by hand (type 0); TimerScene (51..70) and
 * SensorScene (71..100) are the other kinds.
 */
public class SlaveScene implements Serializable {
	private static final long serialVersionUID = 1L;
	private int slaveId;
	/** slot of this sub-scene in its master (0..4), or a wall key's position (1-based) */
	private int index;

	public SlaveScene(int slaveId) {
		this.slaveId = slaveId;
	}

	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int slaveId) {
		this.slaveId = slaveId;
	}

	public void setSlaveId(int index, int slaveId) {
		this.index = index;
		this.slaveId = slaveId;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 0 run by hand, 1 timer, 2 sensor.
	 */
	public int getType() {
		// A plain sub-scene is always type 0; TimerScene overrides this to return 1.
		return 0;
	}
}
