// Add a gateway to the current home.
package io.xlink.ldssmarthome.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingScanGWwFragmentTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@Test
	public void scannedGatewayGetsAKeyAndBecomesTheHomesGateway() throws Exception {
		// signIn returns the app id, which the subscription query at the end needs.
		int appid = AppTestHelper.signIn("addgw@test.io");
		HomeManage.getInstance().addHome("Flat");
		// Puts one gateway with the app's product id and the test MAC on the simulated LAN at port
		// 7001, so the scan has exactly one result.
		XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, AppTestHelper.MAC, 7001);
		MainActivity main = AppTestHelper.openMain();
		// With a home but no gateway, the add cell starts AddDeviceActivity.
		main.findViewById(R.id.home2_add_gw).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(AddDeviceActivity.class.getName(), intent.getComponent().getClassName());

		// The started intent is built into a real activity so its scan screen can be driven.
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
		add.findViewById(R.id.add_gateway).performClick();
		// Lets the scan result reach the list before the list is read.
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) add.findViewById(R.id.lv_device);
		assertEquals(1, found.getAdapter().getCount());
		// Picks the one found gateway; the search button then binds it to the home.
		found.performItemClick(null, 0, 0);
		add.findViewById(R.id.b_search_device).performClick();
		ShadowLooper.idleMainLooper();

		Gateway gateway = MyApp.getApp().getSelectGw();
		assertEquals(AppTestHelper.MAC, gateway.getMacAddress());
		// The gateway has been given an access key of at least nine digits.
		assertTrue(gateway.getAccessKey() >= 100000000);
		assertEquals(gateway, GatewayManage.getInstance().getDevice(AppTestHelper.MAC));
		assertTrue(gateway.isOnline());
		// 0x66 has been sent, and the success fragment is visible.
		assertNotNull(AppTestHelper.lastSent(0x66));
		assertTrue(add.getSupportFragmentManager().findFragmentByTag(AddDeviceSuccessFragment.class.getName()).isVisible());
		AppTestHelper.Answer subscribed = new AppTestHelper.Answer();
		// getSubscribeList answers asynchronously, so the test polls until text is set and then
		// expects the gateway's MAC among the subscriptions.
		HttpManage.getInstance().getSubscribeList(appid, 0, subscribed);
		AppTestHelper.waitFor(() -> subscribed.text != null);
		assertTrue(subscribed.text.contains(AppTestHelper.MAC));
	}

	@Test
	public void failedScanOffersARescan() throws Exception {
		AppTestHelper.signIn("noscan@test.io");
		HomeManage.getInstance().addHome("Flat");
		MainActivity main = AppTestHelper.openMain();
		// Stopping the agent before the scan makes it find nothing.
		XlinkAgent.getInstance().stop();
		main.findViewById(R.id.home2_add_gw).performClick();
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.add_gateway).performClick();
		ShadowLooper.idleMainLooper();
		// A failed scan shows both the rescan button and the timeout message.
		assertEquals(View.VISIBLE, add.findViewById(R.id.b_search_device).getVisibility());
		assertEquals(View.VISIBLE, add.findViewById(R.id.add_device_timeout_error).getVisibility());
	}
}
