// Stand-in for the XLink Wi-Fi SDK's ConnectDeviceListener: the answer to XlinkAgent.connectDevice.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface ConnectDeviceListener {

	void onConnectDevice(XDevice device, int code);
}
