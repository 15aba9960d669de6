// Rules of the rooms and scenes tabs: the paging of the scene list (0x59) with the walk through
// each scene's slave scenes (0x5A, 0x5B, 0x5C), and of the room list (0x56), one room per page.
package io.xlink.ldssmarthome.manage;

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

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.listener.GetRoomListener;
import io.xlink.ldssmarthome.task.GetRoomListTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneRoomListTest {
	/**
	 * Set by the GetRoomListTask listener and read after the refusal.
	 */
	private ReceiveInfo answer;

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Builds a scene record with two slave ids and the other three set to zero. The byte[21] is
	 * the 20 zero bytes plus a zero open flag.
	 */
	private static byte[] scene(int id, int slave1, int slave2) {
		return cat(shorts(id), text("Scene " + id, 30), new byte[21], shorts(slave1, slave2, 0, 0, 0), new byte[1]);
	}

	/**
	 * Returns the room id of the device at ip(n).
	 */
	private static int roomOf(int n) {
		return DeviceManage.getInstance().getDevice(new ByteArray(ip(n))).getRoomId();
	}

	@Test
	public void scenesArePagedWhileTheirSlaveScenesAreReadOneAfterTheOther() throws Exception {
		AppTestHelper.connected();
		// One page holds scene 4 with slaves 1 and 51, and scene 5 with slave 71. Both the next
		// page request and the first slave request go out.
		AppTestHelper.reply(0x59, cat(shorts(3, 0, 2), scene(4, 1, 51), scene(5, 71, 0)));
		assertArrayEquals(shorts(2), payload(AppTestHelper.lastSent(0x59)));
		assertArrayEquals(shorts(4, 1), payload(AppTestHelper.lastSent(0x5A)));
		// Slave requests run one at a time: 0x5B is not sent until the 0x5A reply arrives.
		assertNull(AppTestHelper.lastSent(0x5B));
		// The 0x5A reply for scene 4, slave 1, lists one device, ip(1).
		AppTestHelper.reply(0x5A, cat(shorts(0, 0, 4, 1, 1), ip(1), new byte[17]));
		assertArrayEquals(shorts(4, 51), payload(AppTestHelper.lastSent(0x5B)));
		AppTestHelper.reply(0x5B, cat(shorts(0, 0, 4, 51), new byte[] { 0x7F }, shorts(1), new byte[] { 7, 30 }, shorts(0)));
		// Answering 0x5B finishes scene 4, and the walk moves on to scene 5's slave 71 with 0x5C.
		assertArrayEquals(shorts(5, 71), payload(AppTestHelper.lastSent(0x5C)));
		assertTrue(SceneManage.getInstance().getScene(4).isInitDate());
		assertEquals(1, SceneManage.getInstance().getScene(4).getSlaveDevices().size());

		// The last page, at offset 2 of 3, adds scene 6 with no slaves. Only two 0x59 requests are
		// sent in all.
		AppTestHelper.reply(0x59, cat(shorts(3, 2, 1), scene(6, 0, 0)));
		assertEquals(3, SceneManage.getInstance().getScenes().size());
		int pages = 0;
		for (byte[] packet : AppTestHelper.sent()) {
			pages += packet[5] == 0x59 ? 1 : 0;
		}
		assertEquals(2, pages);
		// Answering the last slave request finishes scene 5, and scene 6, which has no slaves, is
		// initialised as well.
		AppTestHelper.reply(0x5C, cat(shorts(0, 0, 5, 71), new byte[] { 0, 0, 23, 59, 0, 0 }, shorts(0, 0)));
		assertTrue(SceneManage.getInstance().getScene(5).isInitDate());
		assertTrue(SceneManage.getInstance().getScene(6).isInitDate());
	}

	@Test
	public void roomsArePagedAndAPushedRoomReplacesItsDevices() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1, 10);
		// Page 0 of 2 puts ip(1) and ip(2) in room 3. The next request asks for index 1, and the
		// task stays running between pages.
		AppTestHelper.reply(0x56, cat(shorts(2, 0, 3), text("Kitchen", 30), new byte[20], shorts(2), ip(1), new byte[] { 1 }, ip(2), new byte[] { 10 }));
		assertArrayEquals(shorts(1), payload(AppTestHelper.lastSent(0x56)));
		assertTrue(GetRoomListTask.isRun());
		AppTestHelper.reply(0x56, cat(shorts(2, 1, 5), text("Bath", 30), new byte[20], shorts(1), ip(2), new byte[] { 10 }));
		// The last page ends the task. ip(2) is also listed in room 5 and ends up there, so the
		// later page wins.
		assertFalse(GetRoomListTask.isRun());
		assertEquals(3, roomOf(1));
		assertEquals(5, roomOf(2));

		// A pushed 0x56 frame with Kitchen and no devices moves ip(1) to room -1, while both rooms
		// stay.
		AppTestHelper.deliver(AppTestHelper.frame(0x56, 0, cat(shorts(2, 0, 3), text("Kitchen", 30), new byte[20], shorts(0))));
		assertEquals(-1, roomOf(1));
		assertEquals(2, RoomManage.getInstance().getRooms().size());

		// run() sends a fresh 0x56 request. Refusing it with code 5 passes that code to the
		// listener and stops the task.
		new GetRoomListTask(15000, new GetRoomListener() {
			@Override
			public void onReceive(ReceiveInfo info) {
				answer = info;
			}
		}).run();
		AppTestHelper.refuse(0x56, 5);
		assertEquals(5, answer.code);
		assertFalse(GetRoomListTask.isRun());
	}
}
