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
		for (int i = slaveDevices.size() - 1; i >= 0; i--) {
			if (slaveDevices.get(i).getSlaveId() == slaveId) {
				slaveDevices.remove(i);
			}
		}
		for (int i = slaveSensorDevices.size() - 1; i >= 0; i--) {
			if (slaveSensorDevices.get(i).getSlaveId() == slaveId) {
				slaveSensorDevices.remove(i);
			}
		}
	}

	/**
	 * The sub-scene run by hand, or null.
	 */
	public SlaveScene getCommonScene() {
		for (SlaveScene slaveScene : slaveScenes) {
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
		for (SlaveDevice sd : slaveDevices) {
			if (sd.getSlaveId() == slaveId && sd.getIp().equals(ip)) {
				return sd;
			}
		}
		return null;
	}

	public void addSlaveDevice(SlaveDevice slaveDevice) {
		SlaveDevice last = getSlaveDevice(slaveDevice.getIp(), slaveDevice.getSlaveId());
		if (last == null) {
			slaveDevices.add(slaveDevice);
		} else {
			slaveDevices.set(slaveDevices.indexOf(last), slaveDevice);
		}
	}

	public void removeSlaveDevice(ByteArray ip, int slaveId) {
		SlaveDevice sd = getSlaveDevice(ip, slaveId);
		if (sd != null) {
			slaveDevices.remove(sd);
		}
	}

	public ArrayList<SlaveSensorDevice> getSlaveSensorDevices() {
		return slaveSensorDevices;
	}

	public SlaveSensorDevice getSensorDevice(ByteArray ip, int slaveId) {
		for (SlaveSensorDevice ssd : slaveSensorDevices) {
			if (ssd.getSlaveId() == slaveId && ssd.getIp().equals(ip)) {
				return ssd;
			}
		}
		return null;
	}

	public void addSlaveSensorDevice(SlaveSensorDevice sensorDevice) {
		SlaveSensorDevice last = getSensorDevice(sensorDevice.getIp(), sensorDevice.getSlaveId());
		if (last == null) {
			slaveSensorDevices.add(sensorDevice);
		} else {
			slaveSensorDevices.set(slaveSensorDevices.indexOf(last), sensorDevice);
		}
	}

	@Override
	public int compareTo(MasterScene another) {
		return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
	}

	@Override
	public boolean equals(Object o) {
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
