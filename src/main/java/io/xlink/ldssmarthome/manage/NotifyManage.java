/*
 * Keeps the notification messages in memory and mirrors them into the shared preferences as one
 * JSON array. init loads the stored array, and every change rewrites the whole array and then
 * broadcasts BROADCAST_NOTIFY_UPDATE.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.NotifyMsg;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The messages shown in the notification list, newest first, kept in the preferences
 * ("NOTIFY_MSG", as JSON) across restarts until the user logs out.
 */
public class NotifyManage {
	private static final String NOTIFY_MSG = "NOTIFY_MSG";
	private static NotifyManage instance;
	private ArrayList<NotifyMsg> notifyMsgs = new ArrayList<NotifyMsg>();

	public static NotifyManage getIns() {
		if (instance == null) {
			instance = new NotifyManage();
		}
		return instance;
	}

	public void init() {
		// Clearing first keeps a repeated init from duplicating messages.
		notifyMsgs.clear();
		String json = SharedPreferencesUtil.queryValue(NOTIFY_MSG);
		if (!TextUtils.isEmpty(json)) {
			// The fixed-size list from Arrays.asList is copied into the ArrayList, so the list
			// stays growable.
			notifyMsgs.addAll(Arrays.asList(new Gson().fromJson(json, NotifyMsg[].class)));
		}
	}

	public ArrayList<NotifyMsg> getNotifyMsgs() {
		return notifyMsgs;
	}

	public void addNotifyMsg(NotifyMsg msg) {
		// Index 0 keeps the newest message first.
		notifyMsgs.add(0, msg);
		save();
	}

	public void deleteAll() {
		notifyMsgs.clear();
		save();
	}

	private void save() {
		// The broadcast comes after storing, so receivers that reload from the preferences see the
		// change.
		SharedPreferencesUtil.keepShared(NOTIFY_MSG, new Gson().toJson(notifyMsgs));
		MyApp.getApp().sendBroadcast(new Intent(Constant.BROADCAST_NOTIFY_UPDATE));
	}
}
