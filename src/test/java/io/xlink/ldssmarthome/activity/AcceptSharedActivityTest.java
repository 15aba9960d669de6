// Accept a shared gateway by invite code.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcceptSharedActivityTest {

	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Waits until the status shows one of the two result strings; any other outcome leaves waitFor
	 * to time out after 10 s.
	 */
	private static TextView accept(String code) throws Exception {
		AcceptSharedActivity accept = Robolectric.buildActivity(AcceptSharedActivity.class,
				new Intent().putExtra(Constant.EXTRA_DATA, code)).setup().get();
		TextView status = (TextView) accept.findViewById(R.id.status_text);
		String succ = accept.getString(R.string.add_succ), fail = accept.getString(R.string.add_fail);
		AppTestHelper.waitFor(() -> status.getText().toString().equals(succ) || status.getText().toString().equals(fail));
		return status;
	}

	@Test
	public void theInvitedGatewayJoinsTheSelectedHome() throws Exception {
		// The owner signs in first, so the gateway is subscribed under the owner and the invite is
		// made with the owner's token. 7022, the number given to putOnLan, is passed where
		// AccountManageActivityTest passes getDeviceId().
		int owner = AppTestHelper.signIn("owner22@test.io");
		XDevice shared = XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, "ACCF23000022", 7022);
		CloudServer.subscribe(owner, XlinkAgent.deviceToJson(shared));
		AppTestHelper.Answer invite = new AppTestHelper.Answer();
		HttpManage.getInstance().shareDevice("qrcode", "", 7022, invite);
		AppTestHelper.waitFor(() -> invite.text != null);
		// The guest signs in after the invite exists, so the guest accepts the code; the guest's
		// home already holds the MAC gateway.
		AppTestHelper.signIn("guest22@test.io");
		AppTestHelper.addHome("Home");

		TextView status = accept(new JSONObject(invite.text).getString("invite_code"));
		// Accepting adds the shared gateway as a second gateway, selects it and leaves it without
		// admin rights.
		assertEquals(MyApp.getApp().getString(R.string.add_succ), status.getText().toString());
		assertEquals(2, MyApp.getApp().getSelectHome().getGateways().size());
		assertEquals("ACCF23000022", MyApp.getApp().getSelectGw().getMacAddress());
		assertFalse(MyApp.getApp().getSelectGw().isAdmin());
	}

	@Test
	public void anUnknownCodeIsRefused() throws Exception {
		AppTestHelper.signIn("guest@test.io");
		AppTestHelper.addHome("Home");
		// The cloud never issued this code, so the status shows add_fail and the home keeps only
		// its own gateway.
		TextView status = accept("0123456789abcdef");
		assertEquals(MyApp.getApp().getString(R.string.add_fail), status.getText().toString());
		assertEquals(1, MyApp.getApp().getSelectHome().getGateways().size());
	}
}
