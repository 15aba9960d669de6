/*
 * Keeps a scene with three lists: sub-scenes keyed by slave id, and device actions and sensor
 * conditions, whose matching is decided by SlaveDevice equality. The add and put methods replace
 * an entry with the same key instead of adding a duplicate. removeSlave clears a sub-scene
 * together with every device action and sensor condition carrying its slave id. Scenes are ordered
 * by sort but are equal by sceneId only.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scene of the gateway, identified by its id: up to five sub-scenes (run by hand, timed,
 * sensor), the device actions of each, and the sensor conditions.
 */
public class MasterScene implements Serializable, Comparable<MasterScene> {
	private static final long serialVersionUID = 1L;
	private int sceneId;
	private String name;
	private String image;
	private boolean isOpen;
	private byte noticeType;
	private boolean initDate;
	private int sort;
	/**
	 * The lists start empty, so callers can add to them straight away.
	 */
	private ArrayList<SlaveScene> slaveScenes = new ArrayList<SlaveScene>();
	private ArrayList<SlaveDevice> slaveDevices = new ArrayList<SlaveDevice>();
	private ArrayList<SlaveSensorDevice> slaveSensorDevices = new ArrayList<SlaveSensorDevice>();

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		// A missing image reads as an empty string rather than null.
		return image == null ? "" : image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public byte getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(byte noticeType) {
		this.noticeType = noticeType;
	}

	/**
	 * True once the sub-scenes' devices have been read from the gateway.
	 */
	public boolean isInitDate() {
		return initDate;
	}

	public void setInitDate(boolean initDate) {
		this.initDate = initDate;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public ArrayList<SlaveScene> getSlaveScenes() {
		return slaveScenes;
	}

	/**
	 * Linear search that returns the first sub-scene with that slave id, or null when there is
	 * none.
	 */
	public SlaveScene getSlaveScene(int slaveId) {
		for (SlaveScene slaveScene : slaveScenes) {
			if (slaveScene.getSlaveId() == slaveId) {
				return slaveScene;
			}
		}
		return null;
	}

	/**
	 * Adds the sub-scene, or puts it in place of the one with the same id.
	 */
	public void addSlaveScene(SlaveScene slaveScene) {
		SlaveScene last = getSlaveScene(slaveScene.getSlaveId());
		if (last == null) {
			slaveScenes.add(slaveScene);
		} else {
			// Replacing in place keeps the sub-scene at the same position in the list.
			slaveScenes.set(slaveScenes.indexOf(last), slaveScene);
		}
	}

	/**
	 * Removes the sub-scene with its device actions and sensor conditions.
	 */
	public void removeSlave(int slaveId) {
		SlaveScene slaveScene = getSlaveScene(slaveId);
		if (slaveScene != null) {
			slaveScenes.remove(slaveScene);
		}
		removeBySlaveId(slaveDevices, slaveId);
		removeBySlaveId(slaveSensorDevices, slaveId);
	}

	static void removeBySlaveId(ArrayList<? extends SlaveDevice> list, int slaveId) {
		// The loop walks backwards so that removing an element does not shift entries still to be
		// checked. For example, matches at indexes 1 and 2 are both removed, whereas a forward
		// loop would skip the second.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getSlaveId() == slaveId) {
				list.remove(i);
			}
		}
	}

	/**
	 * The sub-scene run by hand, or null.
	 */
	public SlaveScene getCommonScene() {
		for (SlaveScene slaveScene : slaveScenes) {
			// Type 0 marks the sub-scene run by hand, and the first one found is returned.
			if (slaveScene.getType() == 0) {
				return slaveScene;
			}
		}
		return null;
	}

	public ArrayList<SlaveDevice> getSlaveDevices() {
		return slaveDevices;
	}

	public SlaveDevice getSlaveDevice(ByteArray ip, int slaveId) {
		return find(slaveDevices, ip, slaveId);
	}

	public void addSlaveDevice(SlaveDevice slaveDevice) {
		put(slaveDevices, slaveDevice);
	}

	public void removeSlaveDevice(ByteArray ip, int slaveId) {
		// A probe is built from slaveId and ip, and which entry it removes is decided by
		// SlaveDevice.equals, the same match that find and put use.
		slaveDevices.remove(new SlaveDevice(slaveId, ip));
	}

	public ArrayList<SlaveSensorDevice> getSlaveSensorDevices() {
		return slaveSensorDevices;
	}

	public SlaveSensorDevice getSensorDevice(ByteArray ip, int slaveId) {
		return find(slaveSensorDevices, ip, slaveId);
	}

	public void addSlaveSensorDevice(SlaveSensorDevice sensorDevice) {
		put(slaveSensorDevices, sensorDevice);
	}

	/**
	 * The entry of that sub-scene and ip, or null.
	 */
	private static <T extends SlaveDevice> T find(ArrayList<T> list, ByteArray ip, int slaveId) {
		// indexOf compares the probe with each entry through equals, so the lookup returns the
		// first entry that SlaveDevice.equals accepts for that slave id and ip.
		int index = list.indexOf(new SlaveDevice(slaveId, ip));
		return index < 0 ? null : list.get(index);
	}

	/**
	 * Adds the entry, or puts it in place of the one of the same sub-scene and ip.
	 */
	private static <T extends SlaveDevice> void put(ArrayList<T> list, T item) {
		// The same equality decides between replacing and adding, so two entries that are equal
		// under it never both stay in the list.
		int index = list.indexOf(item);
		if (index < 0) {
			list.add(item);
		} else {
			list.set(index, item);
		}
	}

	@Override
	public int compareTo(MasterScene another) {
		// Orders ascending by sort: for example, sorts 2 and 5 give -1. It compares instead of
		// subtracting, which avoids overflow on extreme values.
		return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hash use sceneId only, so an edited copy still matches its scene in a list
		// or set.
		return o instanceof MasterScene && ((MasterScene) o).sceneId == sceneId;
	}

	@Override
	public int hashCode() {
		return sceneId;
	}

	@Override
	public String toString() {
		return "id:" + sceneId + "--name:" + name + "--image:" + image + "--open:" + isOpen + "--slaves:"
				+ slaveScenes.size();
	}
}
