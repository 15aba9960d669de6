// Wall switch keys.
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
import android.widget.GridView;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WallAddSceneActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared devices so the wall switch's keys and actions do not leak into the
		// next test.
		AppTestHelper.reset();
	}

	@Test
	public void aKeyGetsALightAction() throws Exception {
		AppTestHelper.connected();
		// Devices are placed at ip(1) and ip(2) in argument order. The wall switch is read back at
		// ip(1), and the light at ip(2) is the action target.
		AppTestHelper.loadDevices(0x43, 1);
		Intent walls = new Intent().putExtra(Constant.INTENT_TYPE, 4);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, walls).setup().get();
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.device_grid_view)).getRefreshableView();
		// With INTENT_TYPE 4 the grid lists the wall switch. Tapping it sends frame 0x54 with its
		// address.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertArrayEquals(ip(1), payload(AppTestHelper.lastSent(0x54)));
		// The reply describes two keys, with "Lamp" first. ControlDeviceActivity is built from the
		// intent that the tap started.
		AppTestHelper.reply(0x54, cat(ip(1), new byte[] { 0, 1 }, shorts(2, 300, 1), text("Lamp", 30), new byte[] { 1 }, shorts(2), new byte[31]));
		ControlDeviceActivity control = Robolectric.buildActivity(ControlDeviceActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView keys = (ListView) control.findViewById(R.id.wall_listview);
		assertEquals(2, keys.getAdapter().getCount());
		assertEquals("Lamp", keys.getAdapter().getItem(0));
		keys.performItemClick(null, 0, 0);

		WallAddSceneActivity key = Robolectric.buildActivity(WallAddSceneActivity.class, shadowOf(control).getNextStartedActivity()).setup().get();
		// Opening the first key requests its actions with the pair (300, 1). The empty reply
		// leaves the key with no actions yet.
		assertArrayEquals(shorts(300, 1), payload(AppTestHelper.lastSent(0x55)));
		AppTestHelper.reply(0x55, shorts(0, 0, 300, 1, 0));
		key.findViewById(R.id.scene_action_add).performClick();
		ShadowLooper.idleMainLooper();
		((ListView) key.findViewById(R.id.light_list_view)).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// The first done press confirms the chosen light. The second, after idling, saves the key
		// by sending 0x1C.
		key.findViewById(R.id.title_done).performClick();
		ShadowLooper.idleMainLooper();
		key.findViewById(R.id.title_done).performClick();
		byte[] action = payload(AppTestHelper.lastSent(0x1C));
		// Only the first 21 bytes are checked: the key's pair, the light's address and 1. The rest
		// of the frame is left unchecked.
		assertArrayEquals(cat(shorts(300, 1), ip(2), new byte[] { 1 }), Arrays.copyOf(action, 21));
		// Echoing the sent payload behind a zero byte is accepted as success. The light becomes a
		// slave device and the screen closes.
		AppTestHelper.reply(0x1C, cat(new byte[1], action));
		WallDevice wall = (WallDevice) DeviceManage.getInstance().getDevice(new ByteArray(ip(1)));
		assertEquals(1, wall.getSlaveDevices().size());
		assertTrue(key.isFinishing());
	}

	@Test
	public void aConfiguredWallSwitchKeepsEachKey() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(0x43);
		// One 0x71 frame for ip(1) must set the wall id to 300 and attach two key scenes with ids
		// 7 and 8.
		AppTestHelper.deliver(AppTestHelper.frame(0x71, 0, cat(new byte[1], ip(1), new byte[1], shorts(300), new byte[] { 2 }, shorts(7, 8))));
		WallDevice wall = (WallDevice) DeviceManage.getInstance().getDevice(new ByteArray(ip(1)));
		assertEquals(300, wall.getWallId());
		assertEquals(2, wall.getSlaveScenes().size());
		// Offset 2 gives the second scene, id 8, so the offsets this lookup takes start at 1.
		assertEquals(8, wall.inOffsetGetSlaveScene(2).getSlaveId());
	}
}
