/*
 * Accepts a device share by its invite code and, on success, adds the shared gateway to the
 * selected home. The code arrives in the EXTRA_DATA intent extra. acceptShare posts it,
 * getShareList then finds which device that invite belongs to and stores the device ID in
 * shareDeviceId, and getSubscribeList finds that device among the user's subscriptions and
 * registers, connects and selects it. The three requests are chained through their success
 * callbacks, and the one progress dialog opened at the start is dismissed on whichever path ends
 * the chain.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Share;
import io.xlink.ldssmarthome.bean.SubscribeDevice;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.http.HttpManage.Error;
import io.xlink.ldssmarthome.http.HttpManage.ResultCallback;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AcceptSharedActivity extends BaseActivity {

	private View backView;
	private Button next_step;
	private ImageView status_img;
	private TextView status_text;
	private TextView status_text_tips;
	private String shareId;
	private Dialog dialog;
	/**
	 * The sentinel -1 means the invite code has not been found in the share list. getShareList
	 * overwrites it with the matching device ID, and getSubscribeList compares each subscription
	 * against it.
	 */
	private int shareDeviceId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accept_share);
		status_img = (ImageView) findViewById(R.id.status_img);
		status_text = (TextView) findViewById(R.id.status_text);
		status_text_tips = (TextView) findViewById(R.id.status_text_tips);
		next_step = (Button) findViewById(R.id.next_step);
		next_step.setVisibility(View.GONE);
		backView = findViewById(R.id.title_back);
		backView.setOnClickListener(this);
		next_step.setOnClickListener(this);
		shareId = getIntent().getStringExtra(Constant.EXTRA_DATA);
		acceptShare();
	}

	private void acceptShare() {
		dialog = CustomDialog.createProgressDialog(this, "");
		HttpManage.getInstance().acceptShare(shareId, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {
				dialog.dismiss();
				if (null != error) {
					XlinkUtils.shortTips(error.getMsg());
				}
				backView.setVisibility(View.VISIBLE);
				next_step.setVisibility(View.GONE);
				// A failed accept is shown as an expired QR code, and the back button is left as
				// the only way out.
				status_img.setImageResource(R.drawable.error_qecode);
				status_text.setText(R.string.add_fail);
				status_text_tips.setText(R.string.qrcode_out_date);
			}

			@Override
			public void onSuccess(int code, String response) {
				// Only an HTTP 200 moves on to resolving the device behind the invite.
				if (code == 200) {
					getShareList();
				}
			}
		});
	}

	private void getSubscribeList() {
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(), 0, new ResultCallback<List<SubscribeDevice>>() {

			@Override
			public void onError(Header[] headers, Error error) {
				dialog.dismiss();
				XlinkUtils.longTips(error.getMsg());
			}

			@Override
			public void onSuccess(int code, List<SubscribeDevice> response) {
				dialog.dismiss();
				Log.e("", "response:" + response);
				boolean isUpdate = false;
				// Each subscription is rebuilt into an XDevice through the SDK's JSON form. Only
				// the one whose ID equals shareDeviceId is registered; the others are built and
				// then discarded.
				for (int i = 0; i < response.size(); i++) {
					SubscribeDevice subscribeDevice = response.get(i);
					int mcuhardversion = subscribeDevice.getMcu_version();
					int wifihardversion = subscribeDevice.getFirmware_version();
					int mcufirmwareversion = subscribeDevice.getMcu_version();
					String mac = subscribeDevice.getMac();
					String pid = subscribeDevice.getProduct_id();
					int deviceid = subscribeDevice.getId();
					int accessKey = subscribeDevice.getAccess_key();
					JSONObject json = new JSONObject();
					try {
						json.put("protocol", 1);
						JSONObject deviceJson = new JSONObject();
						deviceJson.put("macAddress", mac);
						deviceJson.put("deviceID", deviceid);
						deviceJson.put("version", wifihardversion);
						deviceJson.put("mcuHardVersion", mcuhardversion);
						deviceJson.put("mucSoftVersion", mcufirmwareversion);
						deviceJson.put("productID", pid);
						deviceJson.put("accesskey", accessKey);
						json.put("device", deviceJson);
						XDevice xdevice = XlinkAgent.JsonToDevice(json);
						Gateway gw = new Gateway(xdevice);
						// Role 0 marks the user as the device's admin. Any other role makes the
						// gateway non-admin, and AccountManageActivity uses that flag to hide its
						// family section.
						if (subscribeDevice.getRole() == 0) {// 根据角色
							gw.setIsAdmin(true);
						} else {
							gw.setIsAdmin(false);
						}
						if (shareDeviceId == xdevice.getDeviceId()) {
							isUpdate = true;
							GatewayManage.getInstance().addDevice(gw);
							// Success swaps the back button for next_step; both of them just
							// finish the activity.
							backView.setVisibility(View.GONE);
							next_step.setVisibility(View.VISIBLE);
							status_img.setImageResource(R.drawable.login_nest_succeed);
							status_text.setText(R.string.add_succ);
							status_text_tips.setText(R.string.device_add);
							gw.setAccessKey(xdevice.getAccessKey());
							// Initializes the device in the SDK and makes it both the gateway and
							// the selected gateway of the selected home. It then saves the home
							// and calls MyApp to connect and switch gateways.
							XlinkAgent.getInstance().initDevice(gw.getXDevice());
							MyApp.getApp().getSelectHome().setGateways(gw);
							MyApp.getApp().getSelectHome().setSelectGw(gw);
							HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
							MyApp.getApp().connectDevice();
							MyApp.getApp().switchoverGW();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The home is pushed only when the shared device was actually found among the
				// subscriptions.
				if (isUpdate) {
					HomeManage.getInstance().pushHome(null);
				}

			}
		});
	}

	private void getShareList() {
		HttpManage.getInstance().getShareList(new ResultCallback<List<Share>>() {
			@Override
			public void onError(Header[] headers, Error error) {
				dialog.dismiss();
				XlinkUtils.longTips(error.getMsg());
			}

			@Override
			public void onSuccess(int code, List<Share> response) {
				for (int i = 0; i < response.size(); i++) {
					Share share = response.get(i);
					// The first share whose invite code equals shareId wins. For example, with
					// shares for devices 12 and 30 and a match on the second, shareDeviceId
					// becomes 30.
					if (share.getInvite_code().equals(shareId)) {
						shareDeviceId = share.getDevice_id();
						break;
					}
				}
				if (shareDeviceId != -1) {
					getSubscribeList();
				} else {
					dialog.dismiss();
					XlinkUtils.shortTips("fail");
				}

			}
		});
	}

	@Override
	public void initWidget() {

	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
		case R.id.next_step:
			finish();
			break;
		}

	}

}
