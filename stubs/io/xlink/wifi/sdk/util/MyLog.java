// Stand-in for the XLink Wi-Fi SDK's MyLog: error-level logging to android.util.Log.
package io.xlink.wifi.sdk.util;

import android.util.Log;

public class MyLog {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
