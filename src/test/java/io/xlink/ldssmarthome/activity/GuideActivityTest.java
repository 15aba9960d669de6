// Add a home with its gateway.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.loopj.android.http.TextHttpResponseHandler;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.http.HttpAgent2;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Every test here leaves state behind in the app's singletons, so tearDown calls
 * AppTestHelper.reset after each one to keep one test's sign-in, homes and LAN devices out of the
 * next.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	/**
	 * Shared by the read handler and the waitFor lambda, which both need to change it. Slot 0
	 * holds the last cloud read: null while a read is pending and empty after a failure. Slot 1 is
	 * set once the first read has been issued.
	 */
	private final String[] cloudRow = new String[2];

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void newHomeGetsTheScannedGatewayWithANewKey() throws Exception {
		// The returned appid is kept because it is the row key for the cloud read further down.
		int appid = AppTestHelper.signIn("guide@test.io");
		// A home already exists before the guide runs, so adding one more must bring the home list
		// to 2.
		AppTestHelper.addHome("Flat");
		// Exactly one gateway is on the simulated LAN, so the guide's scan must list exactly one
		// entry.
		XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, "ACCF23000002", 7002);
		MainActivity main = AppTestHelper.openMain();
		ListView menu = (ListView) main.findViewById(R.id.menu_list_view);
		// Menu position 1 is expected to launch GuideActivity, which the next two lines check.
		menu.performItemClick(null, 1, 1);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		((EditText) guide.findViewById(R.id.add_home_name_edit)).setText("Beach house");
		guide.findViewById(R.id.add_home_btn).performClick();
		// Adding the home starts the scan. Idling the main looper runs the posted result so the
		// list is filled before it is counted.
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) guide.findViewById(R.id.lv_device);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		guide.findViewById(R.id.b_search_device).performClick();
		// Idling again lets the binding of the chosen gateway finish before HomeManage is read.
		ShadowLooper.idleMainLooper();

		Home home = HomeManage.getInstance().getSelectHome();
		assertEquals("Beach house", home.getName());
		assertEquals("ACCF23000002", home.getSelectGw().getMacAddress());
		// A non-zero access key shows that a key was set on the gateway as it was bound.
		assertNotEquals(0, home.getSelectGw().getAccessKey());
		assertEquals(2, HomeManage.getInstance().getHomeList().size());
		// The app pushes the homes twice; read the cloud row again until the push with the gateway has landed.
		final TextHttpResponseHandler read = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				cloudRow[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				cloudRow[0] = "";
			}
		};
		// Each poll checks the body. The first poll (both slots null) sends a read and marks slot
		// 1. Later polls send nothing while slot 0 is null, because a read is still pending. A
		// reply without the MAC, or a failure that leaves "", clears slot 0 and sends a new read.
		// The wait ends only when a body holding "ACCF23000002" has arrived.
		AppTestHelper.waitFor(() -> {
			if (cloudRow[0] != null && cloudRow[0].contains("ACCF23000002")) {
				return true;
			}
			if (cloudRow[0] != null || cloudRow[1] == null) {
				cloudRow[0] = null;
				cloudRow[1] = "asked";
				HttpAgent2.getInstance().getData(Constant.TABLE_USER, appid + "", read);
			}
			return false;
		});
		// The same pushed row must also carry the new home's name.
		assertTrue(cloudRow[0].contains("Beach house"));

		guide.findViewById(R.id.gw_tips_btn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		// The tips button returns to MainActivity and also closes the guide.
		assertTrue(guide.isFinishing());
	}

	@Test
	public void failedRescanEmptiesTheList() throws Exception {
		AppTestHelper.signIn("rescan@test.io");
		XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, "ACCF23000002", 7002);
		AppTestHelper.openMain();
		// Built without the menu's intent this time, so the guide's own startup drives the scan.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((EditText) guide.findViewById(R.id.add_home_name_edit)).setText("Beach house");
		guide.findViewById(R.id.add_home_btn).performClick();
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) guide.findViewById(R.id.lv_device);
		assertEquals(1, found.getCount());
		// Stopping the agent makes the next scan fail.
		XlinkAgent.getInstance().stop();
		guide.findViewById(R.id.b_search_device).performClick();
		// The count is read right after the click with no looper idle, so the list must be emptied
		// synchronously when the rescan fails.
		assertEquals(0, found.getCount());
	}
}
