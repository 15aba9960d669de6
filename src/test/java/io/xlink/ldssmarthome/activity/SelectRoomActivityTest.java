// Pick a room.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SelectRoomActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared state so the two rooms loaded here do not reach other tests.
		AppTestHelper.reset();
	}

	@Test
	public void returnsTheTappedRoom() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		AppTestHelper.reply(0x56, cat(shorts(2, 0, 3), text("Kitchen", 30), new byte[20], shorts(0)));
		// Two replies load room 3 "Kitchen" and room 5 "Bath". The activity is then opened with
		// room 3 as the current one.
		AppTestHelper.reply(0x56, cat(shorts(2, 1, 5), text("Bath", 30), new byte[20], shorts(0)));
		SelectRoomActivity select = Robolectric.buildActivity(SelectRoomActivity.class, new Intent().putExtra("roomid", 3)).setup().get();
		ListView rooms = (ListView) select.findViewById(R.id.select_room_list);
		// The list order is not fixed, so the position of room 5 is looked up first.
		int bath = ((Room) rooms.getAdapter().getItem(0)).getRoomId() == 5 ? 0 : 1;
		rooms.performItemClick(null, bath, bath);
		ViewGroup titleBar = (ViewGroup) select.findViewById(R.id.title_bar);
		// The last child of the title bar is pressed as the confirm control. That sets result code
		// 1, returns Bath's id and name, and finishes the activity.
		titleBar.getChildAt(titleBar.getChildCount() - 1).performClick();

		ShadowActivity shadow = shadowOf(select);
		assertEquals(1, shadow.getResultCode());
		assertEquals(5, shadow.getResultIntent().getIntExtra("roomid", -1));
		assertEquals("Bath", shadow.getResultIntent().getStringExtra("roomname"));
		assertTrue(select.isFinishing());
	}
}
