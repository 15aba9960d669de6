/*
 * Extends Device with a wall switch's gateway state: its wall id, flags, its keys and the device
 * actions bound to those keys. Keys are looked up by their gateway scene id or by their position.
 * removeSlave drops a key and hands its id to MasterScene.removeBySlaveId on the action list,
 * which keeps both lists keyed by the same slave id.
 */
package io.xlink.ldssmarthome.bean;

import java.util.ArrayList;

/**
 * A wall switch (device type 67). Once configured it has a wall id (256 and up) that stands for
 * a scene id in the scene commands, and keys, each with its device actions.
 */
public class WallDevice extends Device {
	private static final long serialVersionUID = 1L;
	private int wallId;
	private boolean config;
	private boolean enabled;
	private boolean initData;
	/**
	 * The switch's keys. Each key's slaveId is the id that removeSlave also passes for the device
	 * actions.
	 */
	private ArrayList<WallSlaveScene> slaveScenes = new ArrayList<WallSlaveScene>();
	/**
	 * Device actions of all keys in one list, told apart by slaveId.
	 */
	private ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();

	public WallDevice(ByteArray ip) {
		super(ip);
	}

	public int getWallId() {
		return wallId;
	}

	public void setWallId(int wallId) {
		this.wallId = wallId;
	}

	public void setConfig(boolean config) {
		this.config = config;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * True once the keys have been read from the gateway.
	 */
	public boolean isInitData() {
		return initData;
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	public ArrayList<WallSlaveScene> getSlaveScenes() {
		return slaveScenes;
	}

	public void setSlaveScenes(ArrayList<WallSlaveScene> slaveScenes) {
		this.slaveScenes = slaveScenes;
	}

	public WallSlaveScene getSlaveScene(int slaveId) {
		// Linear search that returns the first key with that scene id, or null when none matches.
		for (WallSlaveScene wallSlaveScene : slaveScenes) {
			if (wallSlaveScene.getSlaveId() == slaveId) {
				return wallSlaveScene;
			}
		}
		return null;
	}

	/**
	 * The key at that position (1-based), or null.
	 */
	public WallSlaveScene inOffsetGetSlaveScene(int offset) {
		for (WallSlaveScene wallSlaveScene : slaveScenes) {
			if (wallSlaveScene.getIndex() == offset) {
				return wallSlaveScene;
			}
		}
		return null;
	}

	public ArrayList<SlaveDevice> getSlaveDevices() {
		return slaveDevices;
	}

	public void addSlaveDevice(SlaveDevice slaveDevice) {
		// Removing first drops any equal entry (same slot id and address), so each device appears
		// at most once per key and the new entry goes to the end of the list.
		slaveDevices.remove(slaveDevice);
		slaveDevices.add(slaveDevice);
	}

	public void removeSlaveDevice(ByteArray ip, int slaveId) {
		// A throwaway SlaveDevice serves as the match key for remove, since equality uses only the
		// slot id and the address.
		slaveDevices.remove(new SlaveDevice(slaveId, ip));
	}

	/**
	 * Removes the key and its device actions.
	 */
	public void removeSlave(int slaveId) {
		WallSlaveScene wallSlaveScene = getSlaveScene(slaveId);
		if (wallSlaveScene != null) {
			slaveScenes.remove(wallSlaveScene);
		}
		// Runs even when no key had that id, so device actions filed under the id are cleared
		// either way.
		MasterScene.removeBySlaveId(slaveDevices, slaveId);
	}
}
