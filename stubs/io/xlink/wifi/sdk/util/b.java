// Stand-in for the XLink Wi-Fi SDK's internal util.b: runs a Runnable on the main thread.
package io.xlink.wifi.sdk.util;

import android.os.Handler;
import android.os.Looper;

public class b {

	public static void a(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
