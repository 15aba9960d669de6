/*
 * Requests room index 0, then uses roomListener, the callback for every reply, to ask for index+1
 * until max rooms are read, parsing each room into RoomManage. The static isRun flag is set by
 * run(), is cleared just before the listener hears the final or failing reply, and can also be
 * forced through setRun.
 */
package io.xlink.ldssmarthome.task;

import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.listener.GetRoomListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.ReceivePacketManage;
import io.xlink.ldssmarthome.manage.RoomManage;

/**
 * Reads the gateway's rooms into RoomManage, one room per request (0x56: max2 index2, then the
 * room), and answers the listener once. The first page replaces the rooms held. isRun() is true
 * while it reads.
 */
public class GetRoomListTask {
	/**
	 * Static, so one flag is shared by every instance.
	 */
	private static boolean isRun;
	private int timeout;
	private GetRoomListener listener;

	public GetRoomListTask(int timeout, GetRoomListener listener) {
		this.timeout = timeout;
		this.listener = listener;
	}

	public static boolean isRun() {
		return isRun;
	}

	public static void setRun(boolean run) {
		isRun = run;
	}

	public void run() {
		isRun = true;
		CmdManage.getInstance().getRoomList(0, timeout, roomListener);
	}

	private LeedarsonPacketListener roomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			if (info.code == 0) {
				ReadBuffer readBuffer = new ReadBuffer(info.parse.contentBuff, 0);
				int max = readBuffer.readShort();
				int index = readBuffer.readShort();
				// Clearing only on index 0 lets a new read replace the rooms held, while later
				// replies add to them.
				if (index == 0) {
					RoomManage.getInstance().clearRoom();
				}
				ReceivePacketManage.getInstance().parseRoomList(info.parse);
				// Worked example: with max 3, indexes 0, 1 and 2 are requested, and at index 2 the
				// test 3 < 3 fails, so the read ends. With max 0 it ends after clearing.
				if (index + 1 < max) {
					CmdManage.getInstance().getRoomList(index + 1, timeout, roomListener);
					return;
				}
			}
			// After a mid-way failure, the rooms read so far stay in RoomManage.
			isRun = false;
			listener.onReceive(info);
		}
	};
}
