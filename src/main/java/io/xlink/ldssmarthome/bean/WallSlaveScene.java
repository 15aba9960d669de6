/*
 * Adds a wall key's display name, its enable flag and a loaded flag to a sub-scene. WallDevice
 * keeps these in its key list and finds them by slot id or by position.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A key of a wall switch: its scene id on the gateway, its position (1-based), name and state.
 */
public class WallSlaveScene extends SlaveScene {
	private static final long serialVersionUID = 1L;
	private String name;
	private boolean enable;
	private boolean initData;

	public WallSlaveScene(int slaveId) {
		super(slaveId);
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
