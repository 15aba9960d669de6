/*
 * Keeps one in-memory list of shortcuts behind a lazily created instance. Every add, delete or
 * clear ends by sending the BROADCAST_SHORTCUT_UPDATE broadcast through MyApp, so screens can
 * reload from getShortcuts(). Lookups scan the list in order, matching on the type and either an
 * ip or an id, and the deletes reuse those lookups.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Shortcut;

import java.util.ArrayList;

/**
 * The home page shortcuts of the selected gateway. Each change is broadcast.
 */
public class ShortcutManage {
	private static ShortcutManage instance;
	private ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();

	public static ShortcutManage getInstance() {
		if (instance == null) {
			instance = new ShortcutManage();
		}
		return instance;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it send no broadcast.
	 */
	public ArrayList<Shortcut> getShortcuts() {
		return shortcuts;
	}

	public void addShortcut(Shortcut shortcut) {
		// contains() relies on Shortcut.equals, so an equal shortcut is not added twice; the
		// broadcast is still sent even when nothing was added.
		if (!shortcuts.contains(shortcut)) {
			shortcuts.add(shortcut);
		}
		notifyShortcut();
	}

	public void addShortcuts(ArrayList<Shortcut> list) {
		for (Shortcut shortcut : list) {
			if (!shortcuts.contains(shortcut)) {
				shortcuts.add(shortcut);
			}
		}
		notifyShortcut();
	}

	public Shortcut getShortcut(byte type, ByteArray ip) {
		for (Shortcut shortcut : shortcuts) {
			if (shortcut.getType() == type && shortcut.getIp().equals(ip)) {
				return shortcut;
			}
		}
		return null;
	}

	/**
	 * The room (type 2) or scene (type 3) shortcut with that id.
	 */
	public Shortcut getShortcut(byte type, int id) {
		for (Shortcut shortcut : shortcuts) {
			if (shortcut.getType() == type && shortcut.getId() == id) {
				return shortcut;
			}
		}
		return null;
	}

	/**
	 * Only the first match is removed, and the broadcast is sent only when a match was found.
	 */
	public void deleteShortcut(byte type, ByteArray ip) {
		Shortcut shortcut = getShortcut(type, ip);
		if (shortcut != null) {
			shortcuts.remove(shortcut);
			notifyShortcut();
		}
	}

	public void deleteShortcut(byte type, int id) {
		Shortcut shortcut = getShortcut(type, id);
		if (shortcut != null) {
			shortcuts.remove(shortcut);
			notifyShortcut();
		}
	}

	public void clearData() {
		shortcuts.clear();
		notifyShortcut();
	}

	private void notifyShortcut() {
		MyApp.getApp().sendBroadcast(new Intent(Constant.BROADCAST_SHORTCUT_UPDATE));
	}
}
