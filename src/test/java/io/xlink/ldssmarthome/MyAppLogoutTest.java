// Log out, and signed in elsewhere.
package io.xlink.ldssmarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import io.xlink.ldssmarthome.activity.LoginActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAppLogoutTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	@SuppressWarnings("removal")
	@Test
	public void signedInElsewhereOffersTheLogoutThatClearsTheAccount() throws Exception {
		AppTestHelper.connected();
		// Stored again just before the disconnect, so the empty password checked below can only
		// come from the logout.
		SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, AppTestHelper.PASSWORD);
		MainActivity main = (MainActivity) MyApp.getApp().getCurrentActivity();
		// Code 3 is the disconnect this test expects to raise the where_login dialog.
		MyApp.getApp().onDisconnect(3);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.where_login), ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());

		// checkPermission allows everything else, while checkExit throws with the status. The
		// System.exit behind the confirm button then ends in a catchable exception instead of
		// ending the test JVM.
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.findViewById(R.id.dialog_sure_btn).performClick();
			// Reached only if the click returned without calling exit.
			throw new AssertionError("the process did not end");
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			// Restored even when an assertion fails, so the exit-blocking manager never outlives
			// this test.
			System.setSecurityManager(previous);
		}
		// The account data were cleared, and LoginActivity was started, before exit was called.
		assertEquals(0, SharedPreferencesUtil.queryIntValue("appid"));
		assertEquals("", SharedPreferencesUtil.queryValue("appkey"));
		assertEquals("", SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD));
		assertTrue(HomeManage.getInstance().getHomeList().isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
