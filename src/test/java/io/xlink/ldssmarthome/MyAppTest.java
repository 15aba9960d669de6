// Connect to the selected gateway and load its data.
package io.xlink.ldssmarthome;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void connectsSignsInToTheGatewayAndLoadsItsData() throws Exception {
		AppTestHelper.signIn("load@test.io");
		AppTestHelper.addHome("Home");
		MainActivity main = AppTestHelper.openMain();
		AppTestHelper.handshake();
		// The handshake alone marks the gateway logged in and online, and hides the offline
		// banner.
		assertTrue(MyApp.isLoginGateway);
		assertTrue(MyApp.getApp().getSelectGw().isOnline());
		assertEquals(View.GONE, main.findViewById(R.id.home_error_layout).getVisibility());
		// The menu key opens a popup window.
		main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());

		// Device 1 gets type 1 and device 2 gets type 10; the states reply marks both online.
		AppTestHelper.loadDevices(1, 10);
		assertEquals(2, DeviceManage.getInstance().getDevices().size());
		Device socket = DeviceManage.getInstance().getDevice(new ByteArray(ip(2)));
		assertEquals("Device 2", socket.getName());
		assertTrue(socket.isOnline());
		// After this 0x56 reply, room 3 is named Kitchen and holds device 2.
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), text("", 20), shorts(1), ip(2), new byte[] { 10 }));
		assertEquals("Kitchen", RoomManage.getInstance().getRoom(3).getName());
		assertEquals(3, socket.getRoomId());
		// The 0x59 reply names scene 4 Party. The app then sends 0x5A with 00 04 00 01 and a 0x53
		// request, both checked below.
		AppTestHelper.reply(0x59, cat(shorts(1, 0, 1, 4), text("Party", 30), text("", 20), new byte[] { 1 }, shorts(1, 0, 0, 0, 0), new byte[] { 0 }));
		assertEquals("Party", SceneManage.getInstance().getScene(4).getName());
		assertArrayEquals(shorts(4, 1), payload(AppTestHelper.lastSent(0x5A)));
		assertNotNull(AppTestHelper.lastSent(0x53));

		byte[] on = new byte[16];
		on[0] = 1;
		// An unrequested 0x08 frame with msgId 0 for device 2, which frame encrypts with
		// CommKeyRevc because the gateway login is done. The assertion below ties the first byte 1
		// of its trailing block to isOpen.
		AppTestHelper.deliver(AppTestHelper.frame(0x08, 0, cat(ip(2), new byte[] { 10, 1 }, on)));
		assertTrue(socket.getDeviceCtrl().isOpen());
	}

	@Test
	public void wrongAccessKeyShowsItsTipAndTheOfflineBanner() throws Exception {
		AppTestHelper.signIn("key@test.io");
		AppTestHelper.addHome("Home");
		// An access key this test expects the connection to reject, set before MainActivity
		// starts.
		MyApp.getApp().getSelectGw().setAccessKey(12345);
		MainActivity main = AppTestHelper.openMain();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.con_autn_fail), ((TextView) tip.findViewById(R.id.dialog_msg)).getText().toString());
		assertFalse(MyApp.getApp().getSelectGw().isOnline());
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_error_layout).getVisibility());
		// Nothing reached the gateway pipe, not even the handshake request.
		assertTrue(AppTestHelper.sent().isEmpty());
	}
}
