/*
 * Static wrappers over MyApp.sharedPreferences, which must be set before any call. Each write
 * opens an editor and commits, and each read supplies a default of "", 0 or false.
 */
package io.xlink.ldssmarthome.utils;

import io.xlink.ldssmarthome.MyApp;

/**
 * The app's settings, in MyApp.sharedPreferences. A missing text reads as "".
 */
public class SharedPreferencesUtil {

	public static void keepShared(String key, String value) {
		// commit() writes on the calling thread and returns a success flag that is not checked
		// here.
		MyApp.sharedPreferences.edit().putString(key, value).commit();
	}

	public static void keepShared(String key, int value) {
		MyApp.sharedPreferences.edit().putInt(key, value).commit();
	}

	public static void keepShared(String key, boolean value) {
		MyApp.sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public static String queryValue(String key) {
		return queryValue(key, "");
	}

	public static String queryValue(String key, String defValue) {
		return MyApp.sharedPreferences.getString(key, defValue);
	}

	public static int queryIntValue(String key) {
		return MyApp.sharedPreferences.getInt(key, 0);
	}

	public static boolean queryBooleanValue(String key) {
		return MyApp.sharedPreferences.getBoolean(key, false);
	}
}
