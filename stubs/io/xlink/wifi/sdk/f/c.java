// Stand-in for the XLink Wi-Fi SDK's internal f.c: the lock that keeps one pending subscription per device.
package io.xlink.wifi.sdk.f;

import io.xlink.wifi.sdk.XDevice;

import java.util.HashSet;

public class c {
	private static final c instance = new c();
	private final HashSet<String> locked = new HashSet<String>();

	public static c a() {
		return instance;
	}

	/**
	 * Takes the device's lock; false while an earlier request still holds it.
	 */
	public synchronized boolean b(XDevice device) {
		return locked.add(device.getMacAddress());
	}

	public synchronized void c(XDevice device) {
		locked.remove(device.getMacAddress());
	}

	public synchronized void d() {
		locked.clear();
	}
}
