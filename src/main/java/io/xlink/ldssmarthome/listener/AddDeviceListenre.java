/*
 * CmdManage's searchRunnable drives these once a second during a search.
 */
package io.xlink.ldssmarthome.listener;

/**
 * Progress of the gateway's search for new devices: the seconds left each second, 0 when done.
 */
public interface AddDeviceListenre {
	void onSearchStatus(int time);

	void onFinish();
}
