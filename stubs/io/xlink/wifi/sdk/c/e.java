// Stand-in for the XLink Wi-Fi SDK's internal c.e: a device request's answer (device and code).
package io.xlink.wifi.sdk.c;

import io.xlink.wifi.sdk.XDevice;

public class e {
	public final XDevice a;
	public final int b;

	public e(XDevice device, int code) {
		a = device;
		b = code;
	}
}
