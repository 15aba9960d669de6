/*
 * Walks a copy of the master scene's slave list by index. next() requests the current slave,
 * slaveListener records any failing code, advances index and calls next() again, and once index
 * passes the end the result is posted to the main thread. Only one request is in flight at a time,
 * and index and code are instance fields, so an instance should not be run again while a walk is
 * in progress.
 */
package io.xlink.ldssmarthome.task;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;

import java.util.ArrayList;

/**
 * Reads the devices and settings of each slave scene of a master scene, one after the other
 * (0x5A, 0x5B or 0x5C by the slave's type), and then answers the listener once: code 0, or the
 * code of the last slave that failed.
 */
public class GetSlaveSceneTask {
	private MasterScene masterScene;
	private LeedarsonPacketListener listener;
	private ArrayList<SlaveScene> slaveScenes;
	private int index;
	private int code;

	public GetSlaveSceneTask(MasterScene masterScene, LeedarsonPacketListener listener) {
		this.masterScene = masterScene;
		this.listener = listener;
	}

	public void run() {
		// Copying the list means changes to the master scene's list during the walk do not shift
		// the indexes.
		slaveScenes = new ArrayList<SlaveScene>(masterScene.getSlaveScenes());
		index = 0;
		next();
	}

	private void next() {
		// With no slaves, the listener is answered at once with code 0.
		if (index < slaveScenes.size()) {
			CmdManage.getInstance().getSlaveScene(masterScene, slaveScenes.get(index), slaveListener);
		} else {
			MyApp.postToMainThread(new Runnable() {
				@Override
				public void run() {
					listener.onReceive(ReceiveInfo.newParse(code));
				}
			});
		}
	}

	private LeedarsonPacketListener slaveListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// Worked example: codes 0, 5, 0, 7 report 7, and codes 0, 5, 0 report 5; a failure
			// does not stop the walk.
			if (info.code != 0) {
				code = info.code;
			}
			index++;
			next();
		}
	};
}
