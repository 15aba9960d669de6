// Account and sharing.
package io.xlink.ldssmarthome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.AppTestHelper;
import io.xlink.ldssmarthome.AppTestHelper.Answer;
import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {
	@After
	public void tearDown() throws Exception {
		AppTestHelper.reset();
	}

	/**
	 * Each call builds a new activity, so the list is loaded again from the cloud.
	 */
	private static ListView family() {
		AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		return (ListView) account.findViewById(R.id.account_family_listview);
	}

	@Test
	public void invitesAcceptsAPendingShareAndDeletesIt() throws Exception {
		int appid = AppTestHelper.signIn("owner@test.io");
		AppTestHelper.addHome("Home");
		// A second, admin gateway is selected in the home and subscribed on the cloud under this
		// user, so there is something to share.
		XDevice gateway = XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, "ACCF23000021", 7021);
		Gateway own = new Gateway(gateway);
		own.setIsAdmin(true);
		HomeManage.getInstance().getSelectHome().setGateways(own);
		HomeManage.getInstance().getSelectHome().setSelectGw(own);
		CloudServer.subscribe(appid, XlinkAgent.deviceToJson(gateway));
		AccountManageActivity account = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
		((ListView) account.findViewById(R.id.account_info_listview)).performItemClick(null, 1, 1);
		// The click on row 1 of the info list started CommonActivity with EXTRA_DATA false; the
		// default of true makes a missing extra fail.
		Intent row = shadowOf(account).getNextStartedActivity();
		assertEquals(CommonActivity.class.getName(), row.getComponent().getClassName());
		assertFalse(row.getBooleanExtra(Constant.EXTRA_DATA, true));
		ListView family = (ListView) account.findViewById(R.id.account_family_listview);
		// Row 0 of the family list opens ShareToActivity, built from that Intent; its QR image
		// appears only once the cloud answers.
		family.performItemClick(null, 0, 0);
		ShareToActivity invite = Robolectric.buildActivity(ShareToActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		ImageView qrcode = (ImageView) invite.findViewById(R.id.qrcode_image);
		AppTestHelper.waitFor(() -> qrcode.getDrawable() != null);

		Answer share = new Answer();
		// The user shares the gateway by email with their own account, which leaves a share
		// pending for them.
		HttpManage.getInstance().shareDevice("email", "owner@test.io", gateway.getDeviceId(), share);
		AppTestHelper.waitFor(() -> share.text != null);
		// A fresh account screen shows the pending share in a dialog naming the sharer, and
		// confirming it accepts the share.
		family();
		AppTestHelper.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog pending = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) pending.findViewById(R.id.dialog_text)).getText().toString().contains("owner@test.io"));
		pending.findViewById(R.id.btn_confirm).performClick();
		// Each turn asks for the share list anew, with a fresh Answer and its own wait, until the
		// list contains "accept". A timeout in the inner wait throws out of the outer one.
		AppTestHelper.waitFor(() -> {
			Answer list = new Answer();
			HttpManage.getInstance().getShareList(list);
			AppTestHelper.waitFor(() -> list.text != null);
			return list.text.contains("\"accept\"");
		});
		// Another fresh screen lists two members. The menu_edit button in row 0's dialog removes
		// that member, leaving one.
		ListView members = family();
		AppTestHelper.waitFor(() -> members.getAdapter().getCount() == 2);
		members.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.menu_edit).performClick();
		AppTestHelper.waitFor(() -> members.getAdapter().getCount() == 1);
	}

	@Test
	public void aNicknameTakenAfterLeavingIsStored() throws Exception {
		AppTestHelper.signIn("nick@test.io");
		// Request code 100 with EXTRA_DATA false. The screen is destroyed right after done is
		// pressed, so the wait shows the new nickname is stored even though the screen is gone.
		Intent intent = CommonActivity.initIntent(MyApp.getApp(), 100).putExtra(Constant.EXTRA_DATA, false);
		ActivityController<CommonActivity> change = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		((EditText) change.get().findViewById(R.id.change_password_new1)).setText("Neo");
		change.get().findViewById(R.id.title_done).performClick();
		change.pause().stop().destroy();
		AppTestHelper.waitFor(() -> "Neo".equals(SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME)));
	}
}
