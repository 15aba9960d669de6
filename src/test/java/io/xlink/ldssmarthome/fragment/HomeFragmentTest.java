// Home tab.
package io.xlink.ldssmarthome.fragment;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.GuideActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.NotifyManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.manage.ShortcutManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	/**
	 * Resets the shared helper state after every test, since the managers used here are reached
	 * through getInstance() and would otherwise carry devices, scenes and shortcuts into the next
	 * test.
	 */
	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void shortcutSwitchesItsDeviceAndSceneButtonRunsTheScene() throws Exception {
		AppTestHelper.signIn("hometab@test.io");
		AppTestHelper.addHome("Home");
		MainActivity main = AppTestHelper.openMain();
		AppTestHelper.handshake();
		// Loads one device at ip(1); the value 10 comes back as the byte after the IP in the 0x0F
		// command below.
		AppTestHelper.loadDevices(10);
		String home = main.getString(R.string.scene_home);
		// This is a one-page scene list: shorts(1, 0, 1) gives 1 scene in all, offset 0 and one
		// entry in the page. It is followed by scene 4, named with the scene_home string, with
		// open flag 1 and a single slave id 1.
		AppTestHelper.reply(0x59, cat(shorts(1, 0, 1, 4), text(home, 30), text("", 20), new byte[] { 1 }, shorts(1, 0, 0, 0, 0), new byte[] { 0 }));
		// This shortcut reply names the device at ip(1), and the assertion below shows it yields
		// exactly one shortcut.
		AppTestHelper.reply(0x53, cat(shorts(0, 0, 1), ip(1), new byte[] { 1 }));
		assertEquals(1, ShortcutManage.getInstance().getShortcuts().size());

		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.home_gridview)).getRefreshableView();
		// The grid holds one shortcut plus the trailing add cell, which the non-admin test clicks
		// as the last position.
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking the shortcut cell sends 0x0F with the device IP, the byte 10, the byte 1 and
		// four zero bytes.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertArrayEquals(cat(ip(1), new byte[] { 10, 1 }, new byte[] { 0, 0, 0, 0 }), payload(AppTestHelper.lastSent(0x0F)));

		// The scene_home button targets scene 4, the scene given the scene_home name above, and
		// its 0x1E payload starts with that id.
		main.findViewById(R.id.scene_home).performClick();
		assertArrayEquals(shorts(4, 1), payload(AppTestHelper.lastSent(0x1E)));
		// Once the reply echoes the request, a notify message appears carrying the scene's name.
		AppTestHelper.reply(0x1E, cat(new byte[] { 0 }, shorts(4, 1)));
		assertEquals(home, NotifyManage.getIns().getNotifyMsgs().get(0).getName());
	}

	@Test
	public void withoutAHomeTheAddCellStartsTheGuide() throws Exception {
		// There is no addHome call, so the account has no home when the main screen opens.
		AppTestHelper.signIn("nohome@test.io");
		MainActivity main = AppTestHelper.openMain();
		main.findViewById(R.id.home2_add_gw).performClick();
		// Without a home, the add cell leads to the guide and main finishes. In
		// SettingScanGWwFragmentTest, where a home exists, the same cell opens AddDeviceActivity.
		assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void nonAdminAddCellIsRefused() throws Exception {
		AppTestHelper.signIn("guest@test.io");
		AppTestHelper.addHome("Home");
		// Drops admin rights on the selected gateway before the screen is built, so the grid is
		// created for a non-admin.
		HomeManage.getInstance().getSelectHome().getSelectGw().setIsAdmin(false);
		MainActivity main = AppTestHelper.openMain();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.home_gridview)).getRefreshableView();
		// The last adapter position is the add cell.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		// A refusal means no screen is started and a dialog is shown instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void failedOrLateSceneDetailsOpenNoEditor() throws Exception {
		AppTestHelper.signIn("late@test.io");
		AppTestHelper.addHome("Home");
		// startMain returns the controller, so the test can later drive the activity through
		// pause, stop and destroy.
		ActivityController<MainActivity> controller = AppTestHelper.startMain();
		AppTestHelper.handshake();
		AppTestHelper.loadDevices(10);
		String home = controller.get().getString(R.string.scene_home);
		AppTestHelper.reply(0x59, cat(shorts(1, 0, 1, 4), text(home, 30), text("", 20), new byte[] { 1 }, shorts(1, 0, 0, 0, 0), new byte[] { 0 }));
		// A long click asks for the scene's details with 0x5A, and refuse answers that request
		// with failure code 3.
		controller.get().findViewById(R.id.scene_home).performLongClick();
		AppTestHelper.refuse(0x5A, 3);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		// A failed detail request leaves the scene uninitialised and opens no editor.
		assertFalse(SceneManage.getInstance().getScene(4).isInitDate());

		controller.get().findViewById(R.id.scene_home).performLongClick();
		// The activity is destroyed before the late reply to the second request arrives.
		controller.pause().stop().destroy();
		AppTestHelper.reply(0x5A, shorts(0, 0, 4, 1, 0));
		// The scene manager still stores the details, so the reply is not dropped when the screen
		// that asked for it is gone.
		assertTrue(SceneManage.getInstance().getScene(4).isInitDate());
	}
}
