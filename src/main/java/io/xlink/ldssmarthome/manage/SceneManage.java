/*
 * Keeps the selected gateway's scenes in one shared list, with the total count the gateway
 * reported. Adding, replacing and removing scenes find them through MasterScene's equals and
 * broadcast BROADCAST_SCENE_UPDATA. getScenes sorts in place through MasterScene's ordering.
 * clearData resets the list, the count and initData together, before the scenes are read again.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.MasterScene;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The selected gateway's scenes, in their sort order.
 */
public class SceneManage {
	private static SceneManage instance;
	private ArrayList<MasterScene> scenes = new ArrayList<MasterScene>();
	private int totalCount;
	private boolean initData;

	public static SceneManage getInstance() {
		if (instance == null) {
			instance = new SceneManage();
		}
		return instance;
	}

	public MasterScene getScene(int sceneId) {
		for (MasterScene scene : scenes) {
			if (scene.getSceneId() == sceneId) {
				return scene;
			}
		}
		return null;
	}

	public ArrayList<MasterScene> getScenes() {
		// Sorts the internal list in place and returns it, not a copy.
		Collections.sort(scenes);
		return scenes;
	}

	public MasterScene getNameScene(String name) {
		for (MasterScene scene : scenes) {
			// An exact, case-sensitive comparison that returns the first scene with that name.
			if (name.equals(scene.getName())) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * Adds the scene, or puts it in place of the one with the same id.
	 */
	public void addScene(MasterScene scene) {
		// indexOf uses MasterScene's equals to find the scene to replace.
		int index = scenes.indexOf(scene);
		if (index < 0) {
			scenes.add(scene);
		} else {
			scenes.set(index, scene);
		}
		// Broadcasts on both an add and a replacement.
		notifyScene();
	}

	public void updateScene(MasterScene scene) {
		addScene(scene);
	}

	public void removeScene(MasterScene scene) {
		// Broadcasts even when the scene was not in the list.
		scenes.remove(scene);
		notifyScene();
	}

	public void clearData() {
		scenes.clear();
		// The count is reset with the list, so paging starts again from zero.
		totalCount = 0;
		initData = false;
	}

	/**
	 * The number of scenes the gateway holds; the list is read in pages until it has them all.
	 */
	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * True while no scene has been read, or after clearData.
	 */
	public boolean isNull() {
		return scenes.isEmpty();
	}

	public void setInitData(boolean initData) {
		this.initData = initData;
	}

	public void notifyScene() {
		MyApp.getApp().sendBroadcast(new Intent(Constant.BROADCAST_SCENE_UPDATA));
	}
}
