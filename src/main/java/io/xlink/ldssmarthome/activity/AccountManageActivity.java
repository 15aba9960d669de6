/*
 * Account screen that shows profile rows, lists the family members a gateway admin has shared the
 * current gateway with, prompts about incoming share invites and logs out. Each resume fetches all
 * shares from the server again and splits them in getShareList. Accepted shares sent by this user
 * for the selected gateway fill the family list, and pending invites addressed to this user go to
 * shareMeList, whose first entry is offered for accept or deny. Deleting a share fetches the list
 * again so the family view matches the server.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.AccountManageAdapter;
import io.xlink.ldssmarthome.adapter.AccountManageFamilyAdapter;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Share;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.http.HttpManage.Error;
import io.xlink.ldssmarthome.http.HttpManage.ResultCallback;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.NotifyManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AccountManageActivity extends BaseActivity {

	private ListView account_info_listview;
	private ListView account_family_listview;
	private Button account_logout_btn;
	private AccountManageFamilyAdapter myFamilyInfoAdapter;
	private AccountManageAdapter myInfoAdapter;
	private CustomDialog menu_dialog;
	CustomDialog dialog;
	/**
	 * Accepted outgoing shares for the selected gateway. Family list positions below its size map
	 * to these entries.
	 */
	private List<Share> shareList = new ArrayList<Share>();
	/**
	 * Pending invites addressed to the current user, rebuilt on each fetch.
	 */
	private List<Share> shareMeList = new ArrayList<Share>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_account);
		initWidget();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is null only before initWidget has run. onCreate calls initWidget first, so on a
		// normal resume this refreshes the profile rows.
		if (myInfoAdapter != null) {
			myInfoAdapter.notifyDataSetChanged();
		}
		getShareList();

	}

	@Override
	public void initWidget() {
		account_info_listview = (ListView) findViewById(R.id.account_info_listview);
		account_family_listview = (ListView) findViewById(R.id.account_family_listview);
		account_logout_btn = (Button) findViewById(R.id.account_logout_btn);
		account_logout_btn.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		myFamilyInfoAdapter = new AccountManageFamilyAdapter(this, null);
		myInfoAdapter = new AccountManageAdapter(this, null);
		account_info_listview.setAdapter(myInfoAdapter);
		account_family_listview.setAdapter(myFamilyInfoAdapter);
		XlinkUtils.setListViewHeightBasedOnChildren(account_info_listview);
		XlinkUtils.setListViewHeightBasedOnChildren(account_family_listview);
		account_info_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows 1 and 2 both open CommonActivity with the same code 100 and differ only in
				// the boolean extra (false for row 1, true for row 2). Other rows do nothing.
				if (position == 2) {
					startActivity(CommonActivity.initIntent(AccountManageActivity.this, 100).putExtra(Constant.EXTRA_DATA, true));
				} else if (position == 1) {
					startActivity(CommonActivity.initIntent(AccountManageActivity.this, 100).putExtra(Constant.EXTRA_DATA, false));
				}
			}
		});
		// The family section is shown only when there is a selected home with a selected gateway
		// on which this user is admin; every other case hides it.
		if (HomeManage.getInstance().getSelectHome() != null) {
			if (HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
				if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
					findViewById(R.id.layout_family).setVisibility(View.GONE);
				}
			} else {
				findViewById(R.id.layout_family).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.layout_family).setVisibility(View.GONE);
		}
		account_family_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past the number of shares open ShareToActivity. For example,
				// with 2 shares, tapping position 2 opens it, while position 0 or 1 opens the
				// delete menu for that share.
				if (position >= shareList.size()) {
					openActivity(ShareToActivity.class);
				} else {
					showMenuDialog(shareList.get(position));
				}
			}
		});
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.account_logout_btn:
			logout();
			break;
		}
	}

	/**
	 * Finishes every tracked activity and clears that list, then wipes local homes, notifications,
	 * devices and queued commands before MyApp removes the user.
	 */
	private void logout() {
		ArrayList<Activity> list = MyApp.getAllActivity();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).finish();
		}
		list.clear();
		HomeManage.getInstance().deleteDatabase();
		NotifyManage.getIns().deleteAll();

		GatewayManage.getInstance().clearAllDevice();
		MyApp.getApp().switchoverGW();
		CmdManage.getInstance().removeTasks();
		MyApp.getApp().removeUser(this);
	}

	private void showMenuDialog(final Share share) {
		// The menu dialog is built and configured once and reused for later taps.
		if (menu_dialog == null) {
			menu_dialog = CustomDialog.createMenuDialog(this, R.layout.room_menu_layout);
			menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					menu_dialog.dismiss();
				}
			});
			menu_dialog.findViewById(R.id.menu_sort).setVisibility(View.GONE);
			((Button) menu_dialog.findViewById(R.id.menu_edit)).setText(getString(R.string.account_delete_share));
		}
		// rebound on every call so the delete acts on the share that was tapped
		menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu_dialog.dismiss();
				deleteShare(share.getInvite_code());
			}
		});
		menu_dialog.show();
	}

	private void getShareList() {
		HttpManage.getInstance().getShareList(new ResultCallback<List<Share>>() {

			@Override
			public void onError(Header[] headers, Error error) {
			}

			@Override
			public void onSuccess(int code, List<Share> response) {
				shareList.clear();
				shareMeList.clear();
				// This may be null when no gateway is selected. In that case no share can enter
				// the family list, but pending invites are still collected.
				Gateway gateways = MyApp.getApp().getSelectGw();
				for (int i = 0; i < response.size(); i++) {
					Share share = response.get(i);
					if (gateways != null) {
						// Keeps shares of the selected gateway's device that this user sent
						// (from_id equals the user's own app ID) and whose state is accept.
						if (share.getDevice_id() == gateways.getXDevice().getDeviceId() && share.getFrom_id() == MyApp.getApp().getAppid()) {
							if ("accept".equals(share.getState())) {
								shareList.add(share);
							}
						}
					}
					// Regardless of the gateway, any share whose recipient is this user and whose
					// state is still pending becomes an invite to answer.
					if (share.getUser_id() == MyApp.getApp().getAppid()) {
						if (share.getState().equals("pending")) {
							shareMeList.add(share);
						}

					}
				}
				myFamilyInfoAdapter.setShowData(shareList);
				// The list height is recomputed from its rows after each data change, because
				// setListViewHeightBasedOnChildren fixed the height in initWidget.
				XlinkUtils.setListViewHeightBasedOnChildren(account_family_listview);
				showShareMeDialg();
			}
		});
	}

	private void showShareMeDialg() {
		if (shareMeList.size() > 0) {
			// Only the first pending invite is prompted. With three pending, the other two are
			// only offered on a later fetch.
			final Share share = shareMeList.get(0);
			// A prompt still open from an earlier resume is replaced, so only one is shown.
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = CustomDialog.createResetTipsDialog(this, getString(R.string.account_share_me_tips, share.getFrom_user()), getString(R.string.account_deny_text),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							denyShare(share.getInvite_code());
						}
					}, getString(R.string.account_accept_text), new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							acceptShare(share.getInvite_code(), share.getDevice_id());
						}
					});
		}
	}

	private void denyShare(String invite_code) {
		HttpManage.getInstance().denyShare(invite_code, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(error.getMsg());
			}

			@Override
			public void onSuccess(int code, String response) {
			}
		});
	}

	private void acceptShare(String invite_code, final int deviceId) {
		HttpManage.getInstance().acceptShare(invite_code, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(error.getMsg());
			}

			@Override
			public void onSuccess(int code, String response) {
				getDevice(deviceId);
			}
		});
	}

	private void getDevice(int devcieid) {
		// Fetches the subscription list as a raw string and only logs it.
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(), 0, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {

			}

			@Override
			public void onSuccess(int code, String response) {
				Log.e("", response);
			}

		});
	}

	private void deleteShare(String invite_code) {
		HttpManage.getInstance().deleteShare(invite_code, new ResultCallback<String>() {

			@Override
			public void onError(Header[] headers, Error error) {
				XlinkUtils.shortTips(getString(R.string.account_delete_share_err));
			}

			@Override
			public void onSuccess(int code, String response) {
				XlinkUtils.shortTips(getString(R.string.account_delete_share_ok));
				// Fetching again after a successful delete removes the share from the family list
				// and re-runs the invite prompt.
				getShareList();
			}

		});
	}
}
