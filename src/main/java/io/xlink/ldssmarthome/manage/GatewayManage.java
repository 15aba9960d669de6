/*
 * Keeps one shared registry of Gateway objects keyed by MAC address string, in the order they were
 * first added. init fills it from HomeManage's homes and then registers each entry's XDevice with
 * XlinkAgent, so it must run after the homes are loaded. Homes keep their own Gateway objects,
 * which may be separate from the registry's, so updateDevice writes the SDK's XDevice into the
 * registry entry and into every home copy with the same MAC.
 */
package io.xlink.ldssmarthome.manage;

import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.LinkedHashMap;

/**
 * The gateways of all homes, by MAC address.
 */
public class GatewayManage {
	private static GatewayManage instance;
	private LinkedHashMap<String, Gateway> gateways = new LinkedHashMap<String, Gateway>();

	public static GatewayManage getInstance() {
		if (instance == null) {
			instance = new GatewayManage();
		}
		return instance;
	}

	/**
	 * Takes the gateways of the stored homes, each home's selected one first, and hands their
	 * devices to the SDK.
	 */
	public void init() {
		for (Home home : HomeManage.getInstance().getHomeList()) {
			// Adding the selected gateway first gives it the earlier position. When homes share a
			// MAC, only the first Gateway object seen is kept.
			if (home.getSelectGw() != null && getDevice(home.getSelectGw().getMacAddress()) == null) {
				addDevice(home.getSelectGw());
			}
			for (Gateway gateway : home.getGateways()) {
				if (getDevice(gateway.getMacAddress()) == null) {
					addDevice(gateway);
				}
			}
		}
		// Runs after the map is complete, so each MAC is registered with the SDK exactly once.
		for (Gateway gateway : gateways.values()) {
			XlinkAgent.getInstance().initDevice(gateway.getXDevice());
		}
	}

	public void addDevice(Gateway gateway) {
		gateways.put(gateway.getMacAddress(), gateway);
	}

	public Gateway getDevice(String mac) {
		return gateways.get(mac);
	}

	/**
	 * Keeps the device the SDK answered with, in every home's copy of that gateway.
	 */
	public void updateDevice(XDevice device) {
		// A MAC missing from the registry still updates the homes' copies below.
		Gateway gateway = getDevice(device.getMacAddress());
		if (gateway != null) {
			gateway.setXDevice(device);
		}
		for (Home home : HomeManage.getInstance().getHomeList()) {
			if (home.getSelectGw() != null && home.getSelectGw().getMacAddress().equals(device.getMacAddress())) {
				home.getSelectGw().setXDevice(device);
			}
			for (Gateway g : home.getGateways()) {
				// Matching is by MAC string equality, so every copy with that MAC in every home is
				// updated.
				if (g.getMacAddress().equals(device.getMacAddress())) {
					g.setXDevice(device);
				}
			}
		}
	}

	public void removeDevice(String mac) {
		gateways.remove(mac);
	}

	public void clearAllDevice() {
		gateways.clear();
	}
}
