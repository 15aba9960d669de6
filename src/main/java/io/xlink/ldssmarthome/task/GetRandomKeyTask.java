/*
 * Signs in with a two-step exchange chained through listeners. run() requests the random key;
 * randomKeyListener stores it in MyApp and sends the login; loginListener stores both channel
 * keys, tells the caller, and then starts the loaders. The caller hears exactly one result: either
 * the first failure or the login reply. listener must not be null, because both steps call it
 * without a check.
 */
package io.xlink.ldssmarthome.task;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;

/**
 * Signs in to the selected gateway: 0x66 gets the random key (MyApp.randomKey), 0x60, sent with
 * it, gets the channel keys (MyApp.CommKey for what the app sends, MyApp.CommKeyRevc for what it
 * receives). The listener hears the code; after a success the gateway's devices, rooms, scenes
 * and shortcuts are loaded with MyApp's listeners.
 */
public class GetRandomKeyTask {
	private LeedarsonPacketListener listener;

	public GetRandomKeyTask(LeedarsonPacketListener listener) {
		this.listener = listener;
	}

	public void run() {
		CmdManage.getInstance().getRandomKey(randomKeyListener);
	}

	private LeedarsonPacketListener randomKeyListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			if (info.code != 0) {
				listener.onReceive(info);
				return;
			}
			// loginGateway is called only after MyApp.randomKey is set, because the login is sent
			// with that key.
			MyApp.randomKey = info.parse.readBuffer.readBytes(32);
			CmdManage.getInstance().loginGateway(loginListener);
		}
	};

	private LeedarsonPacketListener loginListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			if (info.code == 0) {
				// The send key is read before the receive key, since both come from the same
				// buffer in sequence.
				MyApp.CommKey = info.parse.readBuffer.readBytes(32);
				MyApp.CommKeyRevc = info.parse.readBuffer.readBytes(32);
			}
			// The caller hears the login result before the loaders start; on failure no loader
			// runs.
			listener.onReceive(info);
			if (info.code == 0) {
				MyApp app = MyApp.getApp();
				// The four loads are started one after another without waiting, and each reports
				// to its own listener in MyApp.
				new GetDeviceInfoTask(app.getDeviceListListener).run();
				new GetRoomListTask(15000, app.roomListener).run();
				CmdManage.getInstance().getMasterScene(app.getMasterSceneListener, 0);
				CmdManage.getInstance().getShortcutListInfo(app.getShortcutListener);
			}
		}
	};
}
