// Home page settings.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets the helper's shared state so the stored selection and cover do not carry into
		// other tests.
		AppTestHelper.reset();
	}

	@Test
	public void keepsTheCheckedSensorsAndTheHomeCover() throws Exception {
		AppTestHelper.connected();
		// Two devices are loaded, and both must appear in the sensor list below.
		AppTestHelper.loadDevices(0x38, 0x36);
		HomeSettingActivity settings = Robolectric.buildActivity(HomeSettingActivity.class).setup().get();
		ListView sensors = (ListView) settings.findViewById(R.id.home_setting_drag);
		assertEquals(2, sensors.getAdapter().getCount());
		// The adapter order is not fixed, so the row labelled "Device 2" is located first.
		int second = sensors.getAdapter().getItem(0).equals("Device 2") ? 0 : 1;
		sensors.performItemClick(null, second, second);
		// Checking that row stores the device's address as a ByteArray string followed by "-" and
		// flags DATA_CHANGE_SF.
		assertEquals(new ByteArray(ip(2)) + "-", SharedPreferencesUtil.queryValue("SCENE_SF"));
		assertTrue(SharedPreferencesUtil.queryBooleanValue("DATA_CHANGE_SF"));
		// A fresh activity must rebuild the check state from preferences: only the clicked row
		// stays checked.
		sensors = (ListView) Robolectric.buildActivity(HomeSettingActivity.class).setup().get().findViewById(R.id.home_setting_drag);
		assertTrue(sensors.isItemChecked(second));
		assertFalse(sensors.isItemChecked(1 - second));

		settings.findViewById(R.id.image_cover).performClick();
		Intent cover = shadowOf(settings).getNextStartedActivity();
		// HomeSettingActivity opens the cover picker with extra 1. Picking position 1 there stores
		// 1 under HOME_COVER.
		assertEquals(1, cover.getIntExtra(Constant.EXTRA_DATA, 0));
		SelectCoverActivity select = Robolectric.buildActivity(SelectCoverActivity.class, cover).setup().get();
		((ListView) select.findViewById(R.id.cover_listView)).performItemClick(null, 1, 1);
		assertEquals(1, SharedPreferencesUtil.queryIntValue(Constant.HOME_COVER));
	}
}
