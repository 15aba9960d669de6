// Device management.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.ip;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * openDeviceManage reaches the screen the way a user does: sign in, add a home, open main,
	 * handshake, load devices of the given types, then go through settings to device management.
	 * The sign-in address includes the number of types, so the two tests use different accounts.
	 */
	private static DeviceManageActivity openDeviceManage(int... types) throws Exception {
		AppTestHelper.signIn("manage" + types.length + "@test.io");
		AppTestHelper.addHome("Home");
		MainActivity main = AppTestHelper.openMain();
		AppTestHelper.handshake();
		AppTestHelper.loadDevices(types);
		main.findViewById(R.id.setting_ll).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.setting_devices).performClick();
		return Robolectric.buildActivity(DeviceManageActivity.class, next(main, DeviceManageActivity.class)).setup().get();
	}

	/**
	 * next checks that the intent recorded from the given activity targets the expected class, so
	 * a wrong screen fails right away. It returns that intent so the next activity can be built
	 * from it.
	 */
	private static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void listsTheLightsAndATapSwitchesOne() throws Exception {
		// Loading types 1 and 54 makes the light and sensor entries visible, while the socket
		// entry stays GONE.
		DeviceManageActivity manage = openDeviceManage(1, 54);
		assertEquals(View.VISIBLE, manage.findViewById(R.id.manage_smrat_light).getVisibility());
		assertEquals(View.VISIBLE, manage.findViewById(R.id.manage_sensor).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.manage_socket).getVisibility());
		manage.findViewById(R.id.manage_smrat_light).performClick();
		// The light list is titled smart_light_device and holds only the type-1 device. Building
		// its cell and clicking it sends the same 0x0F payload as the lamp tap on the control
		// screen.
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next(manage, DeviceListActivity.class)).setup().get();
		assertEquals(manage.getString(R.string.smart_light_device), ((TextView) list.findViewById(R.id.title_text)).getText().toString());
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.device_grid_view)).getRefreshableView();
		assertEquals(1, grid.getAdapter().getCount());
		grid.getAdapter().getView(0, null, grid).performClick();
		assertArrayEquals(cat(ip(1), new byte[] { 1, 1 }, new byte[4]), payload(AppTestHelper.lastSent(0x0F)));

		PullToRefreshGridView pull = (PullToRefreshGridView) list.findViewById(R.id.device_grid_view);
		// AppTestHelper.pullAgainAfterTimeout is expected to return 2 for this pull-to-refresh
		// grid.
		assertEquals(2, AppTestHelper.pullAgainAfterTimeout(pull));
	}

	@Test
	public void offlineGatewayOpensTheErrorScreen() throws Exception {
		DeviceManageActivity manage = openDeviceManage(1);
		// Once the selected gateway's XDevice reports state -2, the light entry opens
		// ErrorActivity instead of the device list.
		MyApp.getApp().onDeviceStateChanged(MyApp.getApp().getSelectGw().getXDevice(), -2);
		manage.findViewById(R.id.manage_smrat_light).performClick();
		next(manage, ErrorActivity.class);
	}
}
