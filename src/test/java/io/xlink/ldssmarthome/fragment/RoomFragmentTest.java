// Rooms tab.
package io.xlink.ldssmarthome.fragment;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.SortActivity;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RoomFragmentTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void emptyTabRefreshesTheRoomsPageByPageAndOffersItsMenu() throws Exception {
		// connected() leaves a MainActivity as the app's current activity, which is fetched below.
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		// An empty room list (total 0, index 0) makes the tab start with no rooms.
		AppTestHelper.reply(0x56, shorts(0, 0));
		MainActivity main = (MainActivity) MyApp.getApp().getCurrentActivity();
		main.findViewById(R.id.room_ll).performClick();
		// Runs the queued tab switch before any views are looked up.
		ShadowLooper.idleMainLooper();
		PullToRefreshGridView grid = (PullToRefreshGridView) main.findViewById(R.id.room_gridview);
		// With no rooms, the refresh_root placeholder shows and the grid stays hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.refresh_root).getVisibility());
		assertEquals(View.GONE, grid.getVisibility());

		grid.setRefreshing();
		// Page 0 of 2 holds room 3, "Kitchen", with one device: ip(1) followed by the byte 1.
		// After it, the next request asks for page index 1.
		AppTestHelper.reply(0x56, cat(shorts(2, 0, 3), text("Kitchen", 30), text("", 20), shorts(1), ip(1), new byte[] { 1 }));
		assertArrayEquals(shorts(1), AppTestHelper.payload(AppTestHelper.lastSent(0x56)));
		// The last page holds room 5, "Bath", with no devices, and it ends the refresh.
		AppTestHelper.reply(0x56, cat(shorts(2, 1, 5), text("Bath", 30), text("", 20), shorts(0)));
		assertEquals(2, RoomManage.getInstance().getRooms().size());
		// ip(1) now belongs to room 3, taken from the Kitchen page.
		assertEquals(3, DeviceManage.getInstance().getDevice(new ByteArray(ip(1))).getRoomId());
		assertEquals(View.VISIBLE, grid.getVisibility());
		GridView gridView = grid.getRefreshableView();
		// The grid shows two rooms plus the add cell at position 2.
		assertEquals(3, gridView.getAdapter().getCount());
		View kitchen = gridView.getAdapter().getView(0, null, gridView);
		assertEquals("Kitchen", ((TextView) kitchen.findViewById(R.id.home_shortcut_name)).getText().toString());

		// A long press opens a menu dialog, and its sort item starts SortActivity with INTENT_TYPE
		// 2.
		kitchen.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_sort).performClick();
		Intent sort = shadowOf(main).getNextStartedActivity();
		assertEquals(SortActivity.class.getName(), sort.getComponent().getClassName());
		assertEquals(2, sort.getIntExtra(Constant.INTENT_TYPE, 0));
		gridView.getAdapter().getView(2, null, gridView).performClick();
		assertEquals(AddRoomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// A new refresh that lists only Kitchen drops Bath from the grid, leaving one room and the
		// add cell.
		grid.setRefreshing();
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), text("", 20), shorts(0)));
		assertEquals(2, gridView.getAdapter().getCount());
	}

	@Test
	public void roomsArrivingAfterTheTabIsGoneAreStillKept() throws Exception {
		AppTestHelper.signIn("rooms@test.io");
		AppTestHelper.addHome("Home");
		ActivityController<MainActivity> controller = AppTestHelper.startMain();
		AppTestHelper.handshake();
		AppTestHelper.loadDevices(1);
		AppTestHelper.reply(0x56, shorts(0, 0));
		controller.get().findViewById(R.id.room_ll).performClick();
		ShadowLooper.idleMainLooper();
		((PullToRefreshGridView) controller.get().findViewById(R.id.room_gridview)).setRefreshing();
		// The activity is torn down while the refresh is still waiting for its reply.
		controller.pause().stop().destroy();
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), text("", 20), shorts(0)));
		// The room manager keeps the page even though no tab is left to show it.
		assertEquals("Kitchen", RoomManage.getInstance().getRoom(3).getName());
	}
}
