// Stand-in for the XLink Wi-Fi SDK's XDevice: one Wi-Fi device (here the ZigBee gateway) as the SDK describes it.
package io.xlink.wifi.sdk;

public class XDevice {
	String macAddress;
	int deviceId;
	String productId;
	int accessKey;
	int version;
	int mcuSoftVersion;
	boolean init;

	XDevice(String productId, String macAddress, int deviceId) {
		this.productId = productId;
		this.macAddress = macAddress;
		this.deviceId = deviceId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public int getAccessKey() {
		return accessKey;
	}

	/**
	 * True once the app has handed the device to XlinkAgent.initDevice.
	 */
	public boolean isInit() {
		return init;
	}

	@Override
	public String toString() {
		return "XDevice[" + macAddress + ", id " + deviceId + ", product " + productId + "]";
	}
}
