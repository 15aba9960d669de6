/*
 * Drives a paged read of the device list. run() asks for offset 0, and pageListener, the callback
 * for every page, parses each reply, adds the devices to DeviceManage and requests the next offset
 * until sum is reached. Only the last page or a failing reply reaches the caller's listener, after
 * DeviceManage's init and error flags are set.
 */
package io.xlink.ldssmarthome.task;

import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.ReceivePacketManage;

/**
 * Reads the gateway's device list into DeviceManage, page by page (0x51: sum2 offset2 size2,
 * then size 68-byte records), and answers the listener (may be null) once with the last code.
 */
public class GetDeviceInfoTask {
	private LeedarsonPacketListener listener;

	public GetDeviceInfoTask(LeedarsonPacketListener listener) {
		this.listener = listener;
	}

	public void run() {
		CmdManage.getInstance().getDeviceInfo(0, pageListener);
	}

	private LeedarsonPacketListener pageListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			if (info.code == 0) {
				ReadBuffer readBuffer = new ReadBuffer(info.parse.contentBuff, 0);
				int sum = readBuffer.readShort();
				int offset = readBuffer.readShort();
				// The records are parsed from byte 4, after the sum and offset already read.
				Device[] devices = ReceivePacketManage.getInstance().parseDeviceInfo(info.parse.contentBuff, 4);
				int size = devices == null ? 0 : devices.length;
				if (size > 0) {
					DeviceManage.getInstance().addDevice(devices);
				}
				// Worked example: sum 30, offset 0 and 20 devices leave 10, so the next request is
				// at offset 20; that page of 10 leaves 0 and ends the read. An empty page also
				// ends it, so a zero-size reply cannot loop.
				if (size > 0 && sum - offset - size > 0) {
					CmdManage.getInstance().getDeviceInfo(offset + size, pageListener);
					return;
				}
				DeviceManage.getInstance().setInitData(true);
				DeviceManage.getInstance().setErrorData(false);
			} else {
				// Devices added from earlier pages stay in DeviceManage; only the error flag is
				// set.
				DeviceManage.getInstance().setErrorData(true);
			}
			if (listener != null) {
				listener.onReceive(info);
			}
		}
	};
}
