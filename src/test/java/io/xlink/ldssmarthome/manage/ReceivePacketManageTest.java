// Rules of loading the gateway's devices: the paging of the device list (0x51) and of their states (0x52).
package io.xlink.ldssmarthome.manage;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.device;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.state;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.bean.ByteArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivePacketManageTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Counts the sent frames whose byte at index 5 equals the code, the position where each frame
	 * carries its command code.
	 */
	private static int count(int code) {
		int n = 0;
		for (byte[] packet : AppTestHelper.sent()) {
			n += packet[5] == code ? 1 : 0;
		}
		return n;
	}

	@Test
	public void deviceListIsReadPageByPage() throws Exception {
		AppTestHelper.connected();
		// The page header shorts(3, 0, 2) means 3 devices in all, starting at offset 0, with 2 in
		// this page. The next request asks for offset 0 + 2 = 2.
		AppTestHelper.reply(0x51, cat(shorts(3, 0, 2), device(1, 1), device(2, 10)));
		assertArrayEquals(shorts(2), payload(AppTestHelper.lastSent(0x51)));
		assertEquals(2, DeviceManage.getInstance().getDevices().size());
		// Loading is not marked done until all 3 devices have arrived, and no state request goes
		// out before that.
		assertFalse(DeviceManage.getInstance().isInitData());
		assertNull(AppTestHelper.lastSent(0x52));

		// Offset 2 plus 1 device reaches the total of 3. So no third 0x51 is sent, loading is
		// marked done, and the state read starts at offset 0.
		AppTestHelper.reply(0x51, cat(shorts(3, 2, 1), device(3, 40)));
		assertEquals(3, DeviceManage.getInstance().getDevices().size());
		assertTrue(DeviceManage.getInstance().isInitData());
		assertEquals(2, count(0x51));
		assertArrayEquals(shorts(0), payload(AppTestHelper.lastSent(0x52)));
	}

	@Test
	public void statesAreReadPageByPage() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.reply(0x51, cat(shorts(3, 0, 3), device(1, 1), device(2, 10), device(3, 40)));
		// States use the same paging. ip(3) has no state yet and reads offline until the page at
		// offset 2 brings it.
		AppTestHelper.reply(0x52, cat(shorts(3, 0, 2), state(1, 1), state(2, 10)));
		assertArrayEquals(shorts(2), payload(AppTestHelper.lastSent(0x52)));
		assertFalse(DeviceManage.getInstance().getDevice(new ByteArray(ip(3))).isOnline());
		AppTestHelper.reply(0x52, cat(shorts(3, 2, 1), state(3, 40)));
		assertEquals(2, count(0x52));
		assertTrue(DeviceManage.getInstance().getDevice(new ByteArray(ip(3))).isOnline());
	}
}
