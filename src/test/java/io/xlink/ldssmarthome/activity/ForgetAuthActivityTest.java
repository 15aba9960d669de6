// Forgotten password.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ForgetAuthActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * send starts the cloud, reaches ForgetAuthActivity only through the forgot-password link on
	 * LoginActivity, fills in the address and presses send. It then idles the looper so that
	 * posted work has run.
	 */
	private ForgetAuthActivity send(String email) throws Exception {
		AppTestHelper.cloud();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_password).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(ForgetAuthActivity.class.getName(), intent.getComponent().getClassName());
		ForgetAuthActivity forget = Robolectric.buildActivity(ForgetAuthActivity.class, intent).setup().get();
		((EditText) forget.findViewById(R.id.edit_email)).setText(email);
		forget.findViewById(R.id.forget_auth_send).performClick();
		ShadowLooper.idleMainLooper();
		return forget;
	}

	/**
	 * tip reads login_tips, where both the address check and the server's answer put their
	 * message.
	 */
	private static String tip(ForgetAuthActivity forget) {
		return ((TextView) forget.findViewById(R.id.login_tips)).getText().toString();
	}

	@Test
	public void resetRequestShowsTheConfirmation() throws Exception {
		// A registered user makes the request succeed. The confirmation is awaited with waitFor
		// rather than a single looper idle.
		CloudServer.addUser("carl@test.io", "pw", "Carl");
		final ForgetAuthActivity forget = send("carl@test.io");
		AppTestHelper.waitFor(() -> forget.findViewById(R.id.forget_auth_tips).getVisibility() == View.VISIBLE);
		// After confirmation the address is shown as plain text and the edit field is GONE.
		assertEquals("carl@test.io", ((TextView) forget.findViewById(R.id.text_email)).getText().toString());
		assertEquals(View.GONE, forget.findViewById(R.id.edit_email).getVisibility());
	}

	@Test
	public void invalidAddressIsRefusedBeforeAnyRequest() throws Exception {
		// An address without an at sign gets error_email straight after send, with no wait, and
		// the confirmation stays GONE.
		ForgetAuthActivity forget = send("carl.test.io");
		assertEquals(forget.getString(R.string.error_email), tip(forget));
		assertEquals(View.GONE, forget.findViewById(R.id.forget_auth_tips).getVisibility());
	}

	@Test
	public void unknownAccountGetsTheServersTip() throws Exception {
		// An unknown address ends with the no_register tip, and the confirmation never becomes
		// visible.
		final ForgetAuthActivity forget = send("nobody@test.io");
		AppTestHelper.waitFor(() -> tip(forget).equals(forget.getString(R.string.no_register)));
		assertTrue(forget.findViewById(R.id.forget_auth_tips).getVisibility() != View.VISIBLE);
	}
}
