// Room details.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomDetailsActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void oneKeyTileSwitchesTheWholeRoomAndTilesOpenTheirScreens() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		// The reply gives room 3, named "Kitchen", holding the device at ip(1). getRoom(3) and the
		// payload checks below depend on those values.
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), new byte[20], shorts(1), ip(1), new byte[] { 1 }));
		Intent intent = new Intent().putExtra("ROOM", RoomManage.getInstance().getRoom(3));
		RoomDetailsActivity details = Robolectric.buildActivity(RoomDetailsActivity.class, intent).setup().get();
		assertEquals("Kitchen", ((TextView) details.findViewById(R.id.title_text)).getText().toString());
		GridView grid = ((PullToRefreshGridView) details.findViewById(R.id.device_grid_view)).getRefreshableView();
		// The grid holds the room's one device plus the one-key tile. Their order is not fixed, so
		// the one-key tile is found by its label.
		assertEquals(2, grid.getAdapter().getCount());
		int oneKey = ((Device) grid.getAdapter().getItem(0)).getName().equals(details.getString(R.string.one_key_on)) ? 0 : 1;
		assertEquals("Device 1", ((Device) grid.getAdapter().getItem(1 - oneKey)).getName());

		grid.getAdapter().getView(oneKey, null, grid).performClick();
		// Clicking the one-key tile sends frame 0x36 for room 3 with these bytes. Its label
		// switches to one_key_off at once, before any reply.
		assertArrayEquals(cat(shorts(3), new byte[] { 1, 0, 0, 0, 1 }), payload(AppTestHelper.lastSent(0x36)));
		assertEquals(details.getString(R.string.one_key_off), ((Device) grid.getAdapter().getItem(oneKey)).getName());
		AppTestHelper.deliver(AppTestHelper.frame(0x36, 0, cat(new byte[1], shorts(3), new byte[] { 1, 0, 0, 0, 1 })));
		// The device only reads as open after the matching frame is delivered, so its state
		// follows the gateway's frame rather than the click.
		assertTrue(DeviceManage.getInstance().getDevice(new ByteArray(ip(1))).isOpen());

		grid.getAdapter().getView(oneKey, null, grid).performLongClick();
		Intent common = shadowOf(details).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), common.getComponent().getClassName());
		// A long press on the one-key tile opens CommonActivity with type 103. A long press on the
		// device tile opens ControlDeviceActivity instead.
		assertEquals(103, common.getIntExtra(Constant.TYPE, 0));
		grid.getAdapter().getView(1 - oneKey, null, grid).performLongClick();
		assertEquals(ControlDeviceActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, details.findViewById(R.id.room_add_sensor).getVisibility());
		details.findViewById(R.id.room_add_sensor).performClick();
		assertEquals(RoomAddSensorActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

		PullToRefreshGridView pull = (PullToRefreshGridView) details.findViewById(R.id.device_grid_view);
		// Refreshing again after the helper's timeout must still yield 2, matching the two tiles
		// above.
		assertEquals(2, AppTestHelper.pullAgainAfterTimeout(pull));
	}

	@Test
	public void colourReleasedRightAfterAMoveIsSent() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(4);
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), new byte[20], shorts(1), ip(1), new byte[] { 1 }));
		// Type 103 with the room and EXTRA_DATA true opens the colour screen for room 3, the same
		// as the one-key tile's long press.
		Intent intent = CommonActivity.initIntent(RuntimeEnvironment.getApplication(), 103).putExtra("ROOM", RoomManage.getInstance().getRoom(3)).putExtra(Constant.EXTRA_DATA, true);
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		View wheel = common.findViewById(R.id.rgb_view);
		// Half the width is used as y for both events, so only x differs between the move and the
		// release.
		float middle = wheel.getWidth() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, middle, 0));
		// The release at x = width comes straight after a move at x = 0. The frame sent must carry
		// the release point's value, not the earlier move's.
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth(), middle, 0));
		assertArrayEquals(cat(shorts(3), new byte[] { 4, 0, 0, 0, (byte) 0xFF }), payload(AppTestHelper.lastSent(0x36)));
	}
}
