// Shortcuts.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.manage.ShortcutManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddShortcutActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void addsThenRemovesARoomShortcut() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		// The 0x56 reply puts a room named Kitchen into RoomManage. It is later addressed by the
		// id 3 that starts the shortcut payload.
		AppTestHelper.reply(0x56, cat(shorts(1, 0, 3), text("Kitchen", 30), new byte[20], shorts(0)));
		AddShortcutActivity add = Robolectric.buildActivity(AddShortcutActivity.class).setup().get();
		add.findViewById(R.id.add_shortcut_room).performClick();
		// ManageShutcutActivity is built from the intent that the room button on
		// AddShortcutActivity started.
		ManageShutcutActivity manage = Robolectric.buildActivity(ManageShutcutActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
		ListView shown = (ListView) manage.findViewById(R.id.manage_shortcut_select_listview);
		ListView offered = (ListView) manage.findViewById(R.id.manage_shortcut_unselect_listview1);
		// Before any shortcut exists, Kitchen appears only in the offered list.
		assertEquals(0, shown.getAdapter().getCount());
		assertEquals("Kitchen", offered.getAdapter().getItem(0));

		// Tapping the offered room sends 0x22 with the room id 3, 14 zero bytes and the byte 2.
		// The lists are checked only after the reply echoes that payload behind a zero status
		// byte.
		offered.performItemClick(null, 0, 0);
		byte[] room = cat(shorts(3), new byte[14], new byte[] { 2 });
		assertArrayEquals(room, payload(AppTestHelper.lastSent(0x22)));
		AppTestHelper.reply(0x22, cat(new byte[1], room));
		// The reply adds one shortcut to ShortcutManage and moves Kitchen from the offered list to
		// the shown list.
		assertEquals(1, ShortcutManage.getInstance().getShortcuts().size());
		assertEquals("Kitchen", shown.getAdapter().getItem(0));
		assertEquals(0, offered.getAdapter().getCount());

		// Tapping the shown entry sends 0x23 with the same payload. Its reply empties
		// ShortcutManage and puts Kitchen back in the offered list.
		shown.performItemClick(null, 0, 0);
		assertArrayEquals(room, payload(AppTestHelper.lastSent(0x23)));
		AppTestHelper.reply(0x23, cat(new byte[1], room));
		assertTrue(ShortcutManage.getInstance().getShortcuts().isEmpty());
		assertEquals("Kitchen", offered.getAdapter().getItem(0));
	}
}
