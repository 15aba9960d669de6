// Start and sign in.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.wifi.sdk.XlinkAgent;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@After
	public void tearDown() throws Exception {
		// Resets the shared state after each test. The last test also calls reset partway through
		// to show that the homes and selection outlive it.
		AppTestHelper.reset();
	}

	@Test
	public void signsInStoresTheAccountAndLogsInToXlink() throws Exception {
		// Starts the fake cloud. addUser returns the id that sign-in must later store as "appid".
		AppTestHelper.cloud();
		int userId = CloudServer.addUser("ann@test.io", "pass99", "Ann");
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user)).setText("ann@test.io");
		((EditText) login.findViewById(R.id.edit_password)).setText("pass99");
		login.findViewById(R.id.login_btn).performClick();
		// Sign-in is asynchronous. waitFor polls until the activity finishes, which happens only
		// after a successful login.
		AppTestHelper.waitFor(() -> login.isFinishing());

		assertEquals(userId, SharedPreferencesUtil.queryIntValue("appid"));
		assertEquals("Ann", SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME));
		// Only a non-empty token is required, because its value comes from the fake cloud.
		assertTrue(SharedPreferencesUtil.queryValue("access_token").length() > 0);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, next).setup();
		ShadowLooper.idleMainLooper();
		// Opening MainActivity with the started intent and idling its looper makes the agent log
		// in, which the outer-net check confirms.
		assertTrue(XlinkAgent.getInstance().isConnectedOuterNet());
	}

	@Test
	public void storedAccountSkipsTheForm() throws Exception {
		// With an account already stored, LoginActivity finishes during setup and goes straight to
		// MainActivity without showing the form.
		AppTestHelper.signIn("bob@test.io");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyFieldIsRefusedWithATip() throws Exception {
		AppTestHelper.cloud();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user)).setText("ann@test.io");
		login.findViewById(R.id.login_btn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(MyApp.getApp().getString(R.string.pw_isnull), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theCloudsHomesAndSelectionReplaceTheStoredOnes() throws Exception {
		AppTestHelper.signIn("cat@test.io");
		HomeManage.getInstance().addHome("Flat");
		Home flat = HomeManage.getInstance().getSelectHome();
		// addHome selects the home it creates, which is how cabin is captured here before the
		// selection goes back to flat.
		HomeManage.getInstance().addHome("Cabin");
		Home cabin = HomeManage.getInstance().getSelectHome();
		HomeManage.getInstance().setSelectHome(flat);
		final boolean[] pushed = new boolean[1];
		HomeManage.getInstance().pushHome(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				pushed[0] = true;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
		// Waits for the cloud push to succeed. At that point the cloud holds Flat selected and
		// Cabin under its original name.
		AppTestHelper.waitFor(() -> pushed[0]);
		// These changes happen after the push and exist only locally, so a fresh sign-in must
		// overwrite them.
		cabin.setName("Old");
		HomeManage.getInstance().setSelectHome(cabin);
		AppTestHelper.reset();
		// The app id is zeroed after reset before LoginActivity is built, since this part of the
		// test drives the form as in the first test.
		MyApp.getApp().setAppid(0);

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edit_user)).setText("cat@test.io");
		((EditText) login.findViewById(R.id.edit_password)).setText(AppTestHelper.PASSWORD);
		login.findViewById(R.id.login_btn).performClick();
		AppTestHelper.waitFor(() -> login.isFinishing());
		assertEquals(2, HomeManage.getInstance().getHomeList().size());
		// After sign-in the cloud's list wins. There are still two homes, the selected home is the
		// very object at index 0, and Cabin has its cloud name again instead of "Old".
		assertSame(HomeManage.getInstance().getSelectHome(), HomeManage.getInstance().getHomeList().get(0));
		assertEquals("Cabin", HomeManage.getInstance().getHomeList().get(1).getName());
		// The replaced homes and selection must survive a further reset as well: Flat is still
		// selected and Cabin keeps its cloud name.
		AppTestHelper.reset();
		assertEquals("Flat", HomeManage.getInstance().getSelectHome().getName());
		assertEquals("Cabin", HomeManage.getInstance().getHomeList().get(1).getName());
	}
}
