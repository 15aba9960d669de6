/*
 * Stores the user's chosen order of scenes, rooms and each room's devices through
 * SharedPreferencesUtil and turns it back into sort numbers on the beans. The get*Sort methods
 * read the stored order and set an item's sort to its index in it. The save*Sort methods renumber
 * a list 0..n-1 in its current order and write its keys. addSceneSort works differently: it places
 * a new scene after the highest sort that SceneManage already holds, without touching the
 * preferences.
 */
package io.xlink.ldssmarthome.manage;

import android.text.TextUtils;

import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The order the user gave to scenes, rooms and each room's devices, kept in the preferences as
 * keys joined by "-" ("SORT_SCENE", "SORT_ROOM", "SORT_ROOM_DEVICE" + room id). An item's sort
 * number is its place in that order; items not in it come after, in the order they came.
 */
public class SortManage {
	private static final String SORT_SCENE = "SORT_SCENE";
	private static final String SORT_ROOM = "SORT_ROOM";
	private static final String SORT_ROOM_DEVICE = "SORT_ROOM_DEVICE";
	private static SortManage instance;

	public static SortManage getInstance() {
		if (instance == null) {
			instance = new SortManage();
		}
		return instance;
	}

	public static void init() {
		getInstance();
	}

	/**
	 * A missing or empty value gives a new empty list; otherwise Arrays.asList gives a fixed-size
	 * list backed by the split array, which callers only read.
	 */
	private List<String> getOrder(String key) {
		String value = SharedPreferencesUtil.queryValue(key);
		if (TextUtils.isEmpty(value)) {
			return new ArrayList<String>();
		}
		return Arrays.asList(value.split("-"));
	}

	/**
	 * Worked example: with "7-3-9" stored, item "3" gives 1 and item "9" gives 2, while an
	 * unstored item "5" gives 3, the size; every unknown item gets that same value.
	 */
	private int getSort(String key, String item) {
		List<String> order = getOrder(key);
		int index = order.indexOf(item);
		return index < 0 ? order.size() : index;
	}

	/**
	 * Keys are joined with "-", so a key must not itself contain "-", or it comes back as two
	 * entries when read.
	 */
	private void saveOrder(String key, List<String> items) {
		SharedPreferencesUtil.keepShared(key, TextUtils.join("-", items));
	}

	public MasterScene getSceneSort(MasterScene scene) {
		scene.setSort(getSort(SORT_SCENE, "" + scene.getSceneId()));
		return scene;
	}

	/**
	 * A new scene goes to the end.
	 */
	public MasterScene addSceneSort(MasterScene scene) {
		// Starting at -1 makes the first scene 0 when SceneManage holds none; for example, sorts
		// 0, 1 and 4 give the new scene 5. Nothing is written to the preferences until
		// saveSceneListSort runs.
		int max = -1;
		for (MasterScene ms : SceneManage.getInstance().getScenes()) {
			max = Math.max(max, ms.getSort());
		}
		scene.setSort(max + 1);
		return scene;
	}

	/**
	 * Keeps the scenes' order as it is in the list.
	 */
	public void saveSceneListSort(ArrayList<MasterScene> scenes) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < scenes.size(); i++) {
			scenes.get(i).setSort(i);
			items.add("" + scenes.get(i).getSceneId());
		}
		saveOrder(SORT_SCENE, items);
	}

	public Room getRoomSort(Room room) {
		room.setSort(getSort(SORT_ROOM, "" + room.getRoomId()));
		return room;
	}

	/**
	 * Keeps the rooms' order as it is in the list.
	 */
	public void saveRoomListSort(ArrayList<Room> rooms) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < rooms.size(); i++) {
			rooms.get(i).setSort(i);
			items.add("" + rooms.get(i).getRoomId());
		}
		saveOrder(SORT_ROOM, items);
	}

	public Device getRoomDeviceSort(Room room, Device device) {
		// Device order is stored per room under its own key, so one device can hold different
		// places in different rooms; a device is identified by its ip string.
		device.setSort(getSort(SORT_ROOM_DEVICE + room.getRoomId(), device.getIp().getString()));
		return device;
	}

	/**
	 * Keeps the order of the room's devices as it is in the list.
	 */
	public void saveRoomDeviceSort(Room room, ArrayList<Device> devices) {
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < devices.size(); i++) {
			devices.get(i).setSort(i);
			items.add(devices.get(i).getIp().getString());
		}
		saveOrder(SORT_ROOM_DEVICE + room.getRoomId(), items);
	}
}
