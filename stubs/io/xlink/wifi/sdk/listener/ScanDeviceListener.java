// Stand-in for the XLink Wi-Fi SDK's ScanDeviceListener: one call per device found by a scan.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ScanDeviceListener {

	void onGotDeviceByScan(XDevice device);
}
