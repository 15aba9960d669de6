/*
 * All overloads go through show(), which falls back to the application context when the context is
 * null. It shows the toast directly when already on the main looper, and otherwise posts it
 * through MyApp.postToMainThread.
 */
package io.xlink.ldssmarthome.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import io.xlink.ldssmarthome.MyApp;

/**
 * Toasts from any thread; they are shown on the main thread.
 */
public class ToastHelper {

	public static void makeText(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void makeText(String text) {
		show(MyApp.getApp(), text, Toast.LENGTH_SHORT);
	}

	/**
	 * Longer than 2 seconds shows as a long toast.
	 */
	public static void makeText(String text, int duration) {
		show(MyApp.getApp(), text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	static void show(Context context, final String text, final int duration) {
		final Context ctx = context != null ? context : MyApp.getApp();
		// Comparing loopers tells whether this is the main thread, where the toast can be shown at
		// once without posting.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(ctx, text, duration).show();
		} else {
			MyApp.postToMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(ctx, text, duration).show();
				}
			});
		}
	}
}
