/*
 * Starts the app's launcher activity under Robolectric with a CloudServer running. It prints the
 * server address, the Application class, the launcher class and the visible text of the first
 * screen. The launcher is looked up through the package manager rather than named, so it follows
 * the manifest. print walks the view tree depth first.
 */
package io.xlink.ldssmarthome;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric creates MyApp and the manifest's launcher activity, with the cloud
 * stand-in on 127.0.0.1, and this prints what the first screen shows. Run it with the README's
 * start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Stopped in the finally block, even when start-up throws.
		CloudServer server = CloudServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			// Runs the work the activity posted during start-up before the screen is read.
			ShadowLooper.idleMainLooper();
			System.out.println("Cloud stand-in: " + server.getUrl());
			System.out.println("Application: " + activity.getApplication().getClass().getName());
			System.out.println("First screen: " + cls.getName());
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty TextView shows its hint in brackets instead; one with neither text nor hint
			// prints nothing.
			if (text.getText().length() > 0) {
				System.out.println("  " + text.getText());
			} else if (text.getHint() != null) {
				System.out.println("  [" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
