/*
 * Settings screen whose rows open other activities or call into the hosting MainActivity, plus a
 * gateway reset flow. Reset runs through dialogs held one at a time in the dialog field: an error
 * dialog for non-admins, or a confirm dialog that checks the login password, then a progress
 * dialog while the reset command runs. A successful reset clears every local manager and the
 * databases, then returns to the login screen.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AccountManageActivity;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.activity.DeviceManageActivity;
import io.xlink.ldssmarthome.activity.HomeSettingActivity;
import io.xlink.ldssmarthome.activity.LoginActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.VersionInfoActivity;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.manage.ShortcutManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

public class SettingFragment extends Fragment implements View.OnClickListener{

	/**
	 * Reused for each step of the reset flow; the btn_confirm branch reads the password field from
	 * whichever dialog it holds, so that must be the reset tips dialog.
	 */
	private Dialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// btn_confirm is not registered here; createResetTipsDialog is given this fragment as its
		// listener, so the dialog's confirm click arrives in onClick.
		view.findViewById(R.id.setting_devices).setOnClickListener(this);
		view.findViewById(R.id.version_info).setOnClickListener(this);
		view.findViewById(R.id.setting_home).setOnClickListener(this);
		view.findViewById(R.id.notify_image).setOnClickListener(this);
		view.findViewById(R.id.title_menu).setOnClickListener(this);
		view.findViewById(R.id.setting_account).setOnClickListener(this);
		view.findViewById(R.id.setting_reset).setOnClickListener(this);
		view.findViewById(R.id.setting_add_devices).setOnClickListener(this);
		view.findViewById(R.id.language_info).setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Both menu and notification clicks cast the host, so this fragment expects a
			// MainActivity.
			case R.id.title_menu:
				((MainActivity)getActivity()).toggleMenu();
				break;
			case R.id.notify_image:
				((MainActivity)getActivity()).notifyBtn();
				break;
			case R.id.setting_account:
				startActivity(new Intent(getActivity(), AccountManageActivity.class));
				break;
			case R.id.setting_home:
				startActivity(new Intent(getActivity(), HomeSettingActivity.class));
				break;
			case R.id.setting_devices:
				startActivity(new Intent(getActivity(), DeviceManageActivity.class));
				break;
			case R.id.setting_add_devices:
				startActivity(new Intent(getActivity(), AddDeviceActivity.class));
				break;
			case R.id.language_info:
				startActivity(CommonActivity.initIntent(getActivity(), 102));
				break;
			case R.id.version_info:
				startActivity(new Intent(getActivity(), VersionInfoActivity.class));
				break;
			case R.id.setting_reset :
				// Reset only proceeds when the selected home has a selected gateway; otherwise the
				// click does nothing.
				if(HomeManage.getInstance().getSelectHome().getSelectGw()!=null){
					if(!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()){
						dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.reset_no_administrator),new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
						// Breaking here means a non-admin never gets the reset dialog.
						break;
					}
					dialog = CustomDialog.createResetTipsDialog(getActivity(),null,this);
				}
				break;
			case R.id.btn_confirm:
				EditText yan_zhen =(EditText)dialog.findViewById(R.id.reset_password);
				// The typed text must equal the saved login password; on a mismatch a tip is shown
				// and the confirm dialog stays open.
				String pwd = SharedPreferencesUtil.queryValue(Constant.LOGIN_PASSWORD);
				if(!pwd.equals(yan_zhen.getText().toString())){
					XlinkUtils.shortTips(getString(R.string.error_yanzhen));
					break;
				}
				dialog.dismiss();
				// The progress dialog replaces the confirm dialog in the field so the reset
				// callback can dismiss it.
				dialog = CustomDialog.createProgressDialog(getActivity(), getString(R.string.reset_loading));

				CmdManage.getInstance().resetGw("admin","admin", new LeedarsonPacketListener() {
					@Override
					public void onReceive(ReceiveInfo receiveInfo) {
						dialog.dismiss();
						// Code 0 clears homes, devices, rooms, scenes, shortcuts, gateways and the
						// databases, then closes this activity and opens login; any other code
						// shows its message text.
						if(receiveInfo.code ==0){
							HomeManage.getInstance().clearAllData();
							DeviceManage.getInstance().clearData();
							RoomManage.getInstance().clearRoom();
							SceneManage.getInstance().clearData();
							ShortcutManage.getInstance().clearData();
							GatewayManage.getInstance().clearAllDevice();
							XlinkUtils.cleanDatabases(getActivity());
							getActivity().finish();
							getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
						}else {
							ToastHelper.makeText(receiveInfo.codeStr);
						}
					}
				});

				break;
		}
	}
}
