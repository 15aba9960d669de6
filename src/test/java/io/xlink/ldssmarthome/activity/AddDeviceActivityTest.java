// Add ZigBee devices.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.device;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.fragment.AddDeviceSuccessFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void permitsJoiningListsTheNewDeviceAndAddsIt() throws Exception {
		AppTestHelper.connected();
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
		// Clicking the smart-device entry sends a 0x06 frame whose payload is the single byte 60.
		// Idling the main looper first lets the posted work run before lastSent is read.
		add.findViewById(R.id.smart_device).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new byte[] { 60 }, payload(AppTestHelper.lastSent(0x06)));
		// Advancing the clock one second lets the countdown tick once. The time label then reads
		// the searching text followed by 59, one below the 60 sent.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(add.getString(R.string.searching_devices) + 59, ((TextView) add.findViewById(R.id.add_device_time_text)).getText().toString());

		// A pushed 0x06 frame whose payload is 1 followed by device(5, 1) adds exactly one entry
		// to the list while the search is running.
		AppTestHelper.deliver(AppTestHelper.frame(0x06, 0, cat(new byte[] { 1 }, device(5, 1))));
		assertEquals(1, ((ListView) add.findViewById(R.id.device_list_view)).getAdapter().getCount());
		// Pressing add sends 0x06 again with payload 0. The new device is then known under ip(5)
		// with the name "Device 5".
		add.findViewById(R.id.add_device_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new byte[] { 0 }, payload(AppTestHelper.lastSent(0x06)));
		assertEquals("Device 5", DeviceManage.getInstance().getDevice(new ByteArray(ip(5))).getName());
		// Adding also sends a 0x0F frame for ip(5) followed by 1, 1 and four zero bytes, the same
		// payload the lamp tap sends in ControlDeviceActivityTest. The success fragment is then
		// shown.
		assertArrayEquals(cat(ip(5), new byte[] { 1, 1 }, new byte[4]), payload(AppTestHelper.lastSent(0x0F)));
		assertTrue(add.getSupportFragmentManager().findFragmentByTag(AddDeviceSuccessFragment.class.getName()).isVisible());
	}

	@Test
	public void aDeviceLeftOutIsDeletedAfterThePageIsGone() throws Exception {
		AppTestHelper.connected();
		ActivityController<AddDeviceActivity> controller = Robolectric.buildActivity(AddDeviceActivity.class).setup();
		AddDeviceActivity add = controller.get();
		add.findViewById(R.id.smart_device).performClick();
		ShadowLooper.idleMainLooper();
		AppTestHelper.deliver(AppTestHelper.frame(0x06, 0, cat(new byte[] { 1 }, device(5, 1))));
		ListView list = (ListView) add.findViewById(R.id.device_list_view);
		// The only list item is clicked before add is pressed. The last 0x04 frame then carries
		// nothing but ip(5).
		list.performItemClick(null, 0, 0);
		add.findViewById(R.id.add_device_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(ip(5), payload(AppTestHelper.lastSent(0x04)));
		// The activity is destroyed before the 0x04 reply, a zero byte followed by ip(5), is
		// delivered. The device must still disappear from DeviceManage, so handling that reply
		// cannot depend on the page being alive.
		controller.pause().stop().destroy();
		AppTestHelper.reply(0x04, cat(new byte[1], ip(5)));
		assertNull(DeviceManage.getInstance().getDevice(new ByteArray(ip(5))));
	}
}
