// Stand-in for the XLink Wi-Fi SDK's SetDeviceAccessKeyListener: the answer to XlinkAgent.setDeviceAccessKey.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;

public interface SetDeviceAccessKeyListener {

	void onSetLocalDeviceAccessKey(XDevice device, int code, int extra);
}
