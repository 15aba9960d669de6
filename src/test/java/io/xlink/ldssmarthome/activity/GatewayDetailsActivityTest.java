// Gateway details and firmware.
package io.xlink.ldssmarthome.activity;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.payload;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GatewayDetailsActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * openDetails clicks the first row of GatewayListActivity and checks that the started intent
	 * targets GatewayDetailsActivity before building the details screen from it.
	 */
	private static GatewayDetailsActivity openDetails() {
		GatewayListActivity list = Robolectric.buildActivity(GatewayListActivity.class).setup().get();
		((ListView) list.findViewById(R.id.lv_device)).performItemClick(null, 0, 0);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(GatewayDetailsActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GatewayDetailsActivity.class, intent).setup().get();
	}

	private static String text(GatewayDetailsActivity details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	@Test
	public void showsClockAndVersionSetsTheTimeAndRestarts() throws Exception {
		AppTestHelper.connected();
		GatewayDetailsActivity details = openDetails();
		// The 0x46 reply 2026 followed by 3, 7, 9, 5, 0 is shown as 2026.03.07 09:05. The 0x4E
		// reply shorts(15, 2) is shown as 2.15, with the second short first.
		AppTestHelper.reply(0x46, cat(shorts(2026), new byte[] { 3, 7, 9, 5, 0 }));
		AppTestHelper.reply(0x4E, shorts(15, 2));
		assertEquals("2026.03.07 09:05", text(details, R.id.gateway_time));
		assertEquals("2.15", text(details, R.id.gateway_version));

		// Setting the time uses two dialogs in turn, date and then time. The date picker's month
		// is 0-based, so 0 is January and is sent as 1 in the 0x40 payload 2027, 1, 2, 8, 30, 0.
		details.findViewById(R.id.gw_set_timer_layout).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2027, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(cat(shorts(2027), new byte[] { 1, 2, 8, 30, 0 }), payload(AppTestHelper.lastSent(0x40)));
		// The time label changes to the chosen 2027.01.02 08:30 once the 0x40 reply with a zero
		// status byte is delivered.
		AppTestHelper.reply(0x40, new byte[] { 0 });
		assertEquals("2027.01.02 08:30", text(details, R.id.gateway_time));

		// The restart dialog counts down. After one second it shows 4 remaining, and 0x42 has been
		// sent once five seconds have passed in total.
		details.findViewById(R.id.gw_time_refresh).performClick();
		Dialog restart = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(details.getString(R.string.reset_gw_remain_time, 4), ((TextView) restart.findViewById(R.id.dialog_text)).getText().toString());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertNotNull(AppTestHelper.lastSent(0x42));
	}

	@Test
	public void leavingDuringTheRestartCountdownSendsNoRestart() throws Exception {
		AppTestHelper.connected();
		// Destroying the activity during the countdown stops it, so no 0x42 goes out even after
		// the full five seconds.
		ActivityController<GatewayDetailsActivity> details = Robolectric.buildActivity(GatewayDetailsActivity.class).setup();
		details.get().findViewById(R.id.gw_time_refresh).performClick();
		details.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertNull(AppTestHelper.lastSent(0x42));
	}

	@Test
	public void findsAndInstallsNewFirmwareThroughTheCloud() throws Exception {
		// The connected gateway is subscribed under the app id, and firmware version 3 with the
		// note "Faster scenes" is published for Constant.PRODUCTID.
		XDevice device = AppTestHelper.connected();
		CloudServer.subscribe(MyApp.getApp().getAppid(), XlinkAgent.deviceToJson(device));
		CloudServer.addFirmware(Constant.PRODUCTID, 3, "Faster scenes");
		final GatewayDetailsActivity details = openDetails();
		AppTestHelper.reply(0x4E, shorts(15, 2));
		// The version entry opens CommonActivity. The cloud answer is awaited until the upgrade
		// tips appear, and the current version there reads 0, not the 2.15 shown on the details
		// screen.
		details.findViewById(R.id.version_info_view).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		final CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
		AppTestHelper.waitFor(() -> common.findViewById(R.id.upgrade_tips_layout).getVisibility() == View.VISIBLE);
		assertEquals("Faster scenes", ((TextView) common.findViewById(R.id.upgrade_tips)).getText().toString());
		assertEquals("0", ((TextView) common.findViewById(R.id.current_version_txt)).getText().toString());
		// Pressing upgrade ends in a dialog whose upgrade_complete_ver text is new_version_code
		// with 3.
		common.findViewById(R.id.upgrade_now).performClick();
		AppTestHelper.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_complete_ver) != null);
		assertEquals(common.getString(R.string.new_version_code, "3"),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_complete_ver)).getText().toString());
	}

	@Test
	public void checkWithoutAGatewayLeavesNoDialog() throws Exception {
		// A user who is signed in but has no gateway gets no dialog when checking for an upgrade.
		AppTestHelper.signIn("nogw@test.io");
		CommonActivity common = Robolectric.buildActivity(CommonActivity.class, CommonActivity.initIntent(MyApp.getApp(), 104)).setup().get();
		common.findViewById(R.id.check_upgrade_btn).performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLatestVersionAnswerAfterLeavingIsShown() throws Exception {
		// The published version 0 equals the current one. The activity is destroyed before the
		// cloud answers, yet the current version label it held still ends up reading 0.
		XDevice device = AppTestHelper.connected();
		CloudServer.subscribe(MyApp.getApp().getAppid(), XlinkAgent.deviceToJson(device));
		CloudServer.addFirmware(Constant.PRODUCTID, 0, "Same");
		ActivityController<CommonActivity> update = Robolectric.buildActivity(CommonActivity.class, CommonActivity.initIntent(MyApp.getApp(), 104)).setup();
		TextView current = (TextView) update.get().findViewById(R.id.current_version_txt);
		update.pause().stop().destroy();
		AppTestHelper.waitFor(() -> "0".equals(current.getText().toString()));
	}
}
