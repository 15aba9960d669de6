// Sorting.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Opens SortActivity for the given type and presses arrow1 on the second row, which moves that
	 * row above the first.
	 */
	private static LinearLayout moveSecondUp(int type) {
		SortActivity sort = Robolectric.buildActivity(SortActivity.class, new Intent().putExtra(Constant.INTENT_TYPE, type)).setup().get();
		LinearLayout rows = (LinearLayout) sort.findViewById(R.id.sort_gridview);
		rows.getChildAt(1).findViewById(R.id.arrow1).performClick();
		return rows;
	}

	private static String name(LinearLayout rows, int i) {
		// Reads the label of row i, so the tests can check the order shown on screen against the
		// order held by the managers.
		return ((TextView) rows.getChildAt(i).findViewById(R.id.text_view)).getText().toString();
	}

	@Test
	public void movesKeepTheNewOrderOfRoomsAndScenes() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		AppTestHelper.reply(0x56, cat(shorts(2, 0, 3), text("Kitchen", 30), new byte[20], shorts(0)));
		AppTestHelper.reply(0x56, cat(shorts(2, 1, 5), text("Bath", 30), new byte[20], shorts(0)));
		// Loads rooms Kitchen then Bath, and scenes Party then Away, so each list starts in a
		// known order before it is sorted.
		AppTestHelper.reply(0x59, cat(shorts(2, 0, 2, 4), text("Party", 30), new byte[32], shorts(6), text("Away", 30), new byte[32]));
		assertEquals("Kitchen", RoomManage.getInstance().getRooms().get(0).getName());
		assertEquals("Party", SceneManage.getInstance().getScenes().get(0).getName());

		// Type 2 sorts the rooms, and type 3 further down sorts the scenes, as the assertions on
		// each manager show.
		LinearLayout rooms = moveSecondUp(2);
		assertEquals("Bath", name(rooms, 0));
		assertEquals("Bath", RoomManage.getInstance().getRooms().get(0).getName());
		// The first room is sent again, and the new order must hold: Bath stays first instead of
		// Kitchen going back to the top.
		AppTestHelper.reply(0x56, cat(shorts(2, 0, 3), text("Kitchen", 30), new byte[20], shorts(0)));
		assertEquals("Bath", RoomManage.getInstance().getRooms().get(0).getName());
		LinearLayout scenes = moveSecondUp(3);
		assertEquals("Away", name(scenes, 0));
		assertEquals("Away", SceneManage.getInstance().getScenes().get(0).getName());
	}
}
