// Settings tab.
package io.xlink.ldssmarthome.fragment;

import static io.xlink.ldssmarthome.AppTestHelper.cat;
import static io.xlink.ldssmarthome.AppTestHelper.shorts;
import static io.xlink.ldssmarthome.AppTestHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AccountManageActivity;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.activity.DeviceManageActivity;
import io.xlink.ldssmarthome.activity.HomeSettingActivity;
import io.xlink.ldssmarthome.activity.LoginActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.NotifyActivity;
import io.xlink.ldssmarthome.activity.VersionInfoActivity;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Clicks one settings row and returns the intent it started. getNextStartedActivity consumes
	 * each intent, so every call sees only its own row's intent.
	 */
	private static Intent open(MainActivity main, View setting, int row) {
		setting.findViewById(row).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreensAndResetNeedsThePassword() throws Exception {
		AppTestHelper.connected();
		// Stores the login password, which is typed into the reset dialog below as the right one.
		SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, AppTestHelper.PASSWORD);
		AppTestHelper.loadDevices(1);
		// A one-page list with scene 4, "Party". The byte[21] covers the 20 zero bytes and a zero
		// open flag.
		AppTestHelper.reply(0x59, cat(shorts(1, 0, 1, 4), text("Party", 30), new byte[21], shorts(1, 0, 0, 0, 0), new byte[1]));
		// A pushed 0x1E frame for scene 4 leaves a notify message that NotifyActivity lists below.
		AppTestHelper.deliver(AppTestHelper.frame(0x1E, 0, cat(new byte[1], shorts(4, 1))));
		MainActivity main = (MainActivity) MyApp.getApp().getCurrentActivity();
		main.findViewById(R.id.setting_ll).performClick();
		ShadowLooper.idleMainLooper();
		// The settings fragment is found by its tag, and its view holds every row clicked below.
		View setting = main.getSupportFragmentManager().findFragmentByTag("settingFragment").getView();
		// rows and screens are parallel arrays: row i must start screens[i].
		int[] rows = { R.id.setting_account, R.id.setting_home, R.id.setting_devices, R.id.setting_add_devices, R.id.version_info };
		Class<?>[] screens = { AccountManageActivity.class, HomeSettingActivity.class, DeviceManageActivity.class, AddDeviceActivity.class,
				VersionInfoActivity.class };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), open(main, setting, rows[i]).getComponent().getClassName());
		}
		// Builds NotifyActivity from the intent started by the notify icon, so it shows the
		// message made by the 0x1E frame.
		NotifyActivity notify = Robolectric.buildActivity(NotifyActivity.class, open(main, setting, R.id.notify_image)).setup().get();
		ListView messages = (ListView) notify.findViewById(R.id.expandablelistview);
		assertTrue(((String) messages.getAdapter().getItem(0)).contains("Party"));
		CommonActivity language = Robolectric.buildActivity(CommonActivity.class, open(main, setting, R.id.language_info)).setup().get();
		// Choosing Chinese changes the app's resources at once, so the sure string reads in
		// Chinese.
		language.findViewById(R.id.language_zh).performClick();
		assertEquals("确定", MyApp.getApp().getString(R.string.sure));
		language.findViewById(R.id.language_en).performClick();
		// Choosing English saves the Locale.US name under APP_LANGUAGE and marks the English row
		// as selected.
		assertEquals(Locale.US.toString(), SharedPreferencesUtil.queryValue(Constant.APP_LANGUAGE));
		assertEquals(View.VISIBLE, language.findViewById(R.id.language_en_selected).getVisibility());

		setting.findViewById(R.id.setting_reset).performClick();
		Dialog check = ShadowDialog.getLatestDialog();
		((EditText) check.findViewById(R.id.reset_password)).setText("wrong");
		check.findViewById(R.id.btn_confirm).performClick();
		// A wrong password only shows the error_yanzhen toast; the second try uses the stored
		// password.
		assertEquals(main.getString(R.string.error_yanzhen), ShadowToast.getTextOfLatestToast());
		((EditText) check.findViewById(R.id.reset_password)).setText(AppTestHelper.PASSWORD);
		check.findViewById(R.id.btn_confirm).performClick();
		// The right password sends 0x43. Its reply empties the device list and moves the user to
		// LoginActivity.
		assertNotNull(AppTestHelper.lastSent(0x43));
		AppTestHelper.reply(0x43, new byte[1]);
		assertTrue(DeviceManage.getInstance().getDevices().isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
