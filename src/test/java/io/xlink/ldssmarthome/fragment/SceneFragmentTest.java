// Scenes tab.
package io.xlink.ldssmarthome.fragment;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.SceneTipsActivity;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.manage.NotifyManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Builds one scene record: the id, a 30-byte name, 20 zero bytes, the open flag, and five
	 * slave ids of which only the first is set. A final zero byte closes it.
	 */
	private static byte[] scene(int id, String name, int open, int slave) {
		return cat(shorts(id), text(name, 30), new byte[20], new byte[] { (byte) open }, shorts(slave, 0, 0, 0, 0), new byte[1]);
	}

	/** Connects, loads one light and no scenes, and opens the scene tab. */
	private static MainActivity sceneTab() throws Exception {
		AppTestHelper.connected();
		AppTestHelper.loadDevices(1);
		// An empty scene list makes the tab open with no scenes.
		AppTestHelper.reply(0x59, shorts(0, 0, 0));
		MainActivity main = (MainActivity) MyApp.getApp().getCurrentActivity();
		main.findViewById(R.id.scene_ll).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	@Test
	public void refreshLoadsEveryPageThenRunsAndDisablesAScene() throws Exception {
		MainActivity main = sceneTab();
		PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.scene_gridview);
		GridView grid = pull.getRefreshableView();
		// With no scenes, the only cell is the extra one, and clicking it opens SceneTipsActivity.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(SceneTipsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Refreshing restarts the list request at offset 0.
		pull.setRefreshing();
		assertArrayEquals(shorts(0), payload(AppTestHelper.lastSent(0x59)));
		// A page at offset 0, out of a total of 2, that holds one scene makes the next request
		// start at offset 1.
		AppTestHelper.reply(0x59, cat(shorts(2, 0, 1), scene(4, "Party", 1, 1)));
		assertArrayEquals(shorts(1), payload(AppTestHelper.lastSent(0x59)));
		AppTestHelper.reply(0x59, cat(shorts(2, 1, 1), scene(5, "Away", 0, 2)));
		// The grid shows two scenes plus the extra cell.
		assertEquals(3, grid.getAdapter().getCount());
		// The test does not assume the order of the two scenes in the adapter, so it looks up
		// Party's position; Away is then at 1 - party.
		int party = ((MasterScene) grid.getAdapter().getItem(0)).getSceneId() == 4 ? 0 : 1;

		// Away has open flag 0, so clicking it only shows the scene_no_enable toast and sends no
		// 0x1E.
		grid.getAdapter().getView(1 - party, null, grid).performClick();
		assertEquals(main.getString(R.string.scene_no_enable), ShadowToast.getTextOfLatestToast());
		assertNull(AppTestHelper.lastSent(0x1E));
		// Party is open, so its click sends 0x1E starting with scene id 4.
		grid.getAdapter().getView(party, null, grid).performClick();
		assertArrayEquals(shorts(4, 1), payload(AppTestHelper.lastSent(0x1E)));
		AppTestHelper.reply(0x1E, cat(new byte[1], shorts(4, 1)));
		assertEquals("Party", NotifyManage.getIns().getNotifyMsgs().get(0).getName());

		// The stop item in the long-press menu sends 0x11 with the scene id, its 30-byte name and
		// 22 zero bytes. The echoed reply then clears the scene's open flag.
		grid.getAdapter().getView(party, null, grid).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_stop).performClick();
		assertArrayEquals(cat(shorts(4), text("Party", 30), new byte[22]), payload(AppTestHelper.lastSent(0x11)));
		AppTestHelper.reply(0x11, cat(new byte[1], shorts(4), text("Party", 30), new byte[22]));
		assertFalse(SceneManage.getInstance().getScene(4).isOpen());
	}

	@Test
	public void failedSceneDetailsOpenNoEditor() throws Exception {
		MainActivity main = sceneTab();
		PullToRefreshGridView pull = (PullToRefreshGridView) main.findViewById(R.id.scene_gridview);
		pull.setRefreshing();
		// A one-page list with scene 4 gives the long press below a scene to edit.
		AppTestHelper.reply(0x59, cat(shorts(1, 0, 1), scene(4, "Party", 1, 1)));
		GridView grid = pull.getRefreshableView();
		grid.getAdapter().getView(0, null, grid).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_edit).performClick();
		// The edit item requests the details with 0x5A. Refusing it with code 3 must start no
		// editor and leave the scene uninitialised.
		AppTestHelper.refuse(0x5A, 3);
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(SceneManage.getInstance().getScene(4).isInitDate());
	}
}
