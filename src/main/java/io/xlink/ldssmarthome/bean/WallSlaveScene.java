package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A key of a wall switch: its scene id on the gateway, its position (1-based), name and state.
 */
public class WallSlaveScene implements Serializable {
	private static final long serialVersionUID = 1L;
	private int slaveId;
	private int index;
	private String name;
	private boolean enable;
	private boolean initData;

	public WallSlaveScene(int slaveId) {
		this.slaveId = slaveId;
	}

	public int getSlaveId() {
		return slaveId;
	}

	public void setSlaveId(int index, int slaveId) {
		this.index = index;
		this.slaveId = slaveId;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * True once the key's devices have been read from the gateway.
	 */
	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}
}
