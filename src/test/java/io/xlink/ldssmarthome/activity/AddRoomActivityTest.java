// Add, edit, delete a room.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.RoomManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Every test here starts from the same setUp state: two loaded devices of types 1 and 10, and one
 * room named Hall that the tests fetch as room 4.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRoomActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1, 10);
		// The 0x56 reply is what puts the Hall room into RoomManage. Its leading shorts end in 4,
		// the id the edit and delete tests pass back through getRoom(4).
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 4), text("Hall", 30), new byte[20], shorts(0)));
	}

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void createsTheRoomThenPutsTheChosenLightInIt() throws Exception {
		AddRoomActivity add = Robolectric.buildActivity(AddRoomActivity.class).setup().get();
		add.findViewById(R.id.title_done).performClick();
		// Pressing done with an empty name only shows the empty_room_name toast. No 0x30 frame has
		// been sent at that point.
		assertEquals(add.getString(R.string.empty_room_name), ShadowToast.getTextOfLatestToast());
		assertNull(AppTestHelper.lastSent(0x30));

		((EditText) add.findViewById(R.id.room_edit_name)).setText("Kitchen");
		// Clicking grid position 2 picks the icon. It later appears as the name r3 in the create
		// payload and as R.drawable.r3 on the stored room, so position 2 maps to r3.
		add.findViewById(R.id.room_addicon_btn).performClick();
		ShadowLooper.idleMainLooper();
		((GridView) add.findViewById(R.id.icon_gridview)).performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		add.findViewById(R.id.light_layout).performClick();
		ShadowLooper.idleMainLooper();
		// Only one of the two loaded devices is offered in the light picker. Selecting it and
		// confirming with done returns to the form with the light count label at 1.
		ListView lights = (ListView) add.findViewById(R.id.listview_select_device);
		assertEquals(1, lights.getAdapter().getCount());
		lights.performItemClick(null, 0, 0);
		add.findViewById(R.id.title_done).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(add.getString(R.string.smart_light_count, 1), ((TextView) add.findViewById(R.id.light_count)).getText().toString());

		// A second press on done sends the create request, made of the name in a 30-wide text
		// field and the icon name in a 20-wide one.
		add.findViewById(R.id.title_done).performClick();
		assertArrayEquals(cat(text("Kitchen", 30), text("r3", 20)), payload(AppTestHelper.lastSent(0x30)));
		// The 0x33 request placing ip(1) in the room goes out only after the 0x30 reply. It uses
		// the id 7 from that reply, so the device cannot be assigned before the room exists.
		AppTestHelper.reply(0x30, cat(new byte[1], shorts(7), text("Kitchen", 30), text("r3", 20)));
		assertArrayEquals(cat(shorts(7), ip(1)), payload(AppTestHelper.lastSent(0x33)));
		AppTestHelper.reply(0x33, cat(new byte[1], shorts(7), ip(1)));
		// After the 0x33 reply, the device's room id, the room's name and its icon are all
		// updated, and the activity finishes.
		assertEquals(7, DeviceManage.getInstance().getDevice(new ByteArray(ip(1))).getRoomId());
		assertEquals("Kitchen", RoomManage.getInstance().getRoom(7).getName());
		assertEquals(R.drawable.r3, RoomManage.getInstance().getRoom(7).getIcon().getImageId());
		assertTrue(add.isFinishing());
	}

	@Test
	public void deletesTheEditedRoom() throws Exception {
		// Passing room 4 as the ROOM extra opens the activity on that existing room, which offers
		// the delete button.
		Intent intent = new Intent().putExtra("ROOM", RoomManage.getInstance().getRoom(4));
		AddRoomActivity edit = Robolectric.buildActivity(AddRoomActivity.class, intent).setup().get();
		// Delete first shows a confirmation dialog. Here the negative button is the one that
		// confirms, and it sends 0x32 with the id 4.
		edit.findViewById(R.id.delete_room_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(shorts(4), payload(AppTestHelper.lastSent(0x32)));
		AppTestHelper.reply(0x32, cat(new byte[1], shorts(4)));
		assertNull(RoomManage.getInstance().getRoom(4));
		assertTrue(edit.isFinishing());
	}

	@Test
	public void aDeviceTheGatewayRefusesToAddGetsItsCode() throws Exception {
		// A one-element array lets the anonymous listener hand the reply back out, because a
		// captured local has to be effectively final.
		final ReceiveInfo[] answer = new ReceiveInfo[1];
		CmdManage.getInstance().roomAddDevice(RoomManage.getInstance().getRoom(4), DeviceManage.getInstance().getDevice(new ByteArray(ip(1))),
				new LeedarsonPacketListener() {
					@Override
					public void onReceive(ReceiveInfo info) {
						answer[0] = info;
					}
				});
		// A 0x33 reply holding only the byte 9 reaches the listener with code 9. The gateway's
		// status byte is passed on as it stands.
		AppTestHelper.reply(0x33, new byte[] { 9 });
		assertEquals(9, answer[0].code);
	}

	@Test
	public void deleteReplyAfterLeavingStillDeletes() throws Exception {
		Intent intent = new Intent().putExtra("ROOM", RoomManage.getInstance().getRoom(4));
		ActivityController<AddRoomActivity> controller = Robolectric.buildActivity(AddRoomActivity.class, intent).setup();
		controller.get().findViewById(R.id.delete_room_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The activity is destroyed before the 0x32 reply arrives. The room is still removed from
		// RoomManage, so the delete does not depend on the screen being alive.
		controller.pause().stop().destroy();
		AppTestHelper.reply(0x32, cat(new byte[1], shorts(4)));
		assertNull(RoomManage.getInstance().getRoom(4));
	}

	@Test
	public void recreatedWhilePickingDevices() throws Exception {
		ActivityController<AddRoomActivity> controller = Robolectric.buildActivity(AddRoomActivity.class).setup();
		controller.get().findViewById(R.id.light_layout).performClick();
		ShadowLooper.idleMainLooper();
		// The activity is recreated while the light picker is open. After the looper runs, the
		// rebuilt screen must again show the room name field.
		controller.recreate();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.room_edit_name).getVisibility());
	}
}
