/*
 * CmdManage stores each one in the SendTask of the command it was sent with.
 */
package io.xlink.ldssmarthome.listener;

import io.xlink.ldssmarthome.bean.ReceiveInfo;

/**
 * Answer to one command sent to the gateway, called on the main thread.
 */
public abstract class LeedarsonPacketListener {
	public abstract void onReceive(ReceiveInfo info);
}
