// Home settings.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingHomeActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets shared state, including the second LAN gateway and the extra home added by the
		// test.
		AppTestHelper.reset();
	}

	@Test
	public void renamesSwitchesTheGatewayAndDeletesTheHome() throws Exception {
		AppTestHelper.connected();
		Home home = HomeManage.getInstance().getSelectHome();
		XDevice second = XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, "ACCF23000002", 7002);
		XlinkAgent.getInstance().initDevice(second);
		// The home now lists both the connected gateway and the newly initialised one, which the
		// gateway list must show as two entries.
		home.setGateways(new Gateway(second));
		HomeManage.getInstance().addHome("Cabin");
		// addHome selects the home it creates, so the original home is selected again before the
		// settings screen reads it.
		HomeManage.getInstance().setSelectHome(home);

		SettingHomeActivity settings = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
		EditText name = (EditText) settings.findViewById(R.id.home_setting_name);
		assertEquals("Home", name.getText().toString());
		// A name of only a space is refused: the enter_home_name toast shows and the activity
		// stays open.
		name.setText(" ");
		settings.findViewById(R.id.home_set_save).performClick();
		assertEquals(settings.getString(R.string.enter_home_name), ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		name.setText("Villa");
		settings.findViewById(R.id.home_set_save).performClick();
		assertEquals("Villa", home.getName());
		SQLiteDatabase db = SQLiteDatabase.openDatabase(settings.getDatabasePath("home.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The home.db row for this home id is read back read-only, to show the rename was written
		// to the database and not only to the object.
		assertTrue(DatabaseUtils.stringForQuery(db, "SELECT value FROM home WHERE id = ?", new String[] { home.getId() }).contains("Villa"));
		db.close();
		assertTrue(settings.isFinishing());

		// A fresh activity is needed because the save above finished the first one.
		settings = Robolectric.buildActivity(SettingHomeActivity.class).setup().get();
		settings.findViewById(R.id.place_image_cover).performClick();
		Intent cover = shadowOf(settings).getNextStartedActivity();
		assertEquals(SelectCoverActivity.class.getName(), cover.getComponent().getClassName());
		// This screen opens the cover picker with extra 2, where HomeSettingActivity passes 1.
		assertEquals(2, cover.getIntExtra(Constant.EXTRA_DATA, 0));
		ListView gateways = (ListView) settings.findViewById(R.id.gw_listview);
		assertEquals(2, gateways.getAdapter().getCount());
		gateways.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		ShadowLooper.idleMainLooper();
		// Choosing the second gateway and confirming the dialog switches the app's selected
		// gateway once the looper has run.
		assertEquals("ACCF23000002", MyApp.getApp().getSelectGw().getMacAddress());

		settings.findViewById(R.id.delete_home_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, HomeManage.getInstance().getHomeList().size());
		assertEquals("Cabin", HomeManage.getInstance().getSelectHome().getName());
		assertTrue(settings.isFinishing());
	}
}
