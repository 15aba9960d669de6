/*
 * Holds a gateway's SDK device together with its access key, admin flag and online flag. Equality
 * and hash come from the device's MAC address alone. Two Gateway objects with the same MAC
 * therefore match in lists and sets, whatever their other fields hold.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.wifi.sdk.XDevice;

import java.io.Serializable;

/**
 * A gateway of a home, identified by its MAC address. Stored inside Home with Gson.
 */
public class Gateway implements Serializable {
	private static final long serialVersionUID = 1L;
	private XDevice xDevice;
	private int accessKey;
	private boolean isAdmin;
	private boolean isOnline;

	public Gateway(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	public XDevice getXDevice() {
		return xDevice;
	}

	public void setXDevice(XDevice xDevice) {
		this.xDevice = xDevice;
	}

	public String getMacAddress() {
		return xDevice.getMacAddress();
	}

	public int getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(int accessKey) {
		this.accessKey = accessKey;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	@Override
	public boolean equals(Object o) {
		// Both gateways need an xDevice, because the MAC is read through it on each side.
		return o instanceof Gateway && ((Gateway) o).getMacAddress().equals(getMacAddress());
	}

	@Override
	public int hashCode() {
		return getMacAddress().hashCode();
	}
}
