// Stand-in for the XLink Wi-Fi SDK's XlinkNetListener: the agent's callbacks to the app.
package io.xlink.wifi.sdk.listener;

import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.bean.EventNotify;

public interface XlinkNetListener {

	void onStart(int code);

	void onLogin(int code);

	void onLocalDisconnect(int code);

	void onDisconnect(int code);

	void onRecvPipeData(XDevice device, byte dataType, byte[] data);

	void onRecvPipeSyncData(XDevice device, byte dataType, byte[] data);

	void onDeviceStateChanged(XDevice device, int state);

	void onEventNotify(EventNotify eventNotify);

	void onDataPointUpdate(XDevice device, int key, Object value, int channel, int type);
}
