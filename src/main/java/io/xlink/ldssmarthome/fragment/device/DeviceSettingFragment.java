/*
 * Edits the device held by ControlDeviceActivity: its name, icon and room, the control code for
 * light-type devices, and deletion. findView binds the widgets and fills the name and icon, then
 * initData runs setRoominfo to fill the room, control code and icon. onClick sends taps to the
 * activity's screens or to the delete dialog. doneClick checks the typed name and either asks the
 * activity to save it or returns to the control screen. Deletion goes through CmdManage with
 * deleteListener, which finishes the activity on success.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.bean.WallSlaveScene;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.io.UnsupportedEncodingException;

public class DeviceSettingFragment extends BaseFragment implements
		View.OnClickListener {

	TextView frg_device_set_room;
	private ImageView device_img;

	/**
	 * Receives the delete result. Code 0 is success: it shows a tip and finishes the activity if
	 * still attached. Any other code shows the failure text followed by codeStr.
	 */
	LeedarsonPacketListener deleteListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			if (parse.code == 0) {
				XlinkUtils.shortTips(R.string.delete_succ);
				if(getAct()!=null){
					getAct().finish();
				}
			} else {
				XlinkUtils.shortTips(MyApp.getApp().getString(R.string.delete_fail)
						+ parse.codeStr);
			}
		}
	};

	public DeviceSettingFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_device_setting,
				container, false);
		return view;
	}

	public void setRoominfo() {
		// Does nothing until findView has bound the room view; set_ctrlcode and device_img are
		// bound in the same call, so this check covers them too.
		if (frg_device_set_room != null) {
			if (RoomManage.getInstance().getDeviceRoom(getAct().getDevice()) == null) {
				frg_device_set_room.setText(R.string.no_allot);
			} else {
				frg_device_set_room.setText(RoomManage.getInstance()
						.getDeviceRoom(getAct().getDevice()).getName());
			}
			// The control code is written even when its row is hidden for non-light devices.
			set_ctrlcode.setText(XlinkUtils.remoteToString(getAct().getDevice().ctrlCode));
			// An icon just picked in the activity takes precedence over the device's stored image
			// name.
			if (getAct().icon != null) {
				device_img.setImageResource(getAct().icon.getImageId());
			} else {
				device_img.setImageResource(IconManage.getInstance()
						.getIconByName(getAct().getDevice().getImage(),
								getAct().getDevice()).getImageId());
			}
		}

	}

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}

	/**
	 * 警示框
	 */
	public void showDeleteDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getAct());
		builder.setCancelable(false);
		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//如果是小壁开关，则取消和灯的关联
				if(getAct().getDevice().getType()==ByteConstant.DEVICE_TYPE_WALL_CTRL){
					// The cast relies on wall-control devices being WallDevice instances.
					WallDevice wallDevice=(WallDevice) getAct().getDevice();
					// A delete is sent for each slave scene id in turn, then one with 65535, all
					// before the device delete itself.
					for (int i = 0; i < wallDevice.getSlaveScenes().size(); i++) {
						WallSlaveScene item=wallDevice.getSlaveScenes().get(i);
						CmdManage.getInstance().deleteWallSlave(wallDevice, item.getSlaveId());
					}
					CmdManage.getInstance().deleteWallSlave(wallDevice, 65535);
				}
				CmdManage.getInstance().deleteDevice(getAct().getDevice(),
						deleteListener);
			}
		});
		// The neutral button has no listener, so cancel only closes the dialog.
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}


	EditText device_setting_name_edittext;
	TextView set_ctrlcode;

	Dialog dialog;
	@Override
	public void doneClick(View v) {
		// Spaces anywhere in the name are removed, not only at the ends, so "My Lamp" is checked
		// and saved as "MyLamp".
		String name = device_setting_name_edittext.getText().toString().trim()
				.replace(" ", "");

		if (name.length() == 0) {
			XlinkUtils.shortTips(getString(R.string.device_name_null));

		} else {
			int length = 0;
			try {
				// The limit counts UTF-8 bytes, not characters: ten 3-byte CJK characters give
				// exactly 30 and pass, and eleven give 33 and are rejected.
				length = name.getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (length > 30) {

				// The dialog is kept in a field so its click listener can dismiss it.
				dialog = CustomDialog.createErrorDialog(getAct(),
						getString(R.string.notice),
						getString(R.string.that_name_too_long),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
				dialog.show();
			} else {
					boolean isChanged = false;

					// A save happens only if a picked icon differs from the stored image name or
					// the name changed. With neither change, the activity goes back to the control
					// screen.
					if (getAct().icon != null
							&& !getAct().icon.getName().equals(
									getAct().getDevice().getImage())) {
						isChanged = true;
					}
					if (!name.equals(getAct().getDevice().getName())) {
						isChanged = true;
					}

					if (isChanged) {
						getAct().updateName(name);
					} else {
						getAct().openDeviceCtrlFg();
					}
				
			}
		}

	}

	private void showWallDialog() {

		// The listener dismisses the tip and then opens the room picker, so wall devices reach the
		// picker only through this dialog.
		dialog = CustomDialog.createWallTipsDialog(getActivity(),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getAct().openSelectRoomFg();
			}
		} );
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The listener is registered only on the delete button, the icon, the room row and, for
		// lights, the control code row.
		switch (v.getId()) {
		case R.id.device_img:
			getAct().showSelectIcon();
			break;
		case R.id.frg_device_set_room:
			if(getAct().getDevice().getpType() ==ByteConstant.DEVICE_PTYPE_WALL) {
				showWallDialog();
			} else {
				getAct().openSelectRoomFg();
			}

			break;
		case R.id.set_ctrlcode:
			getAct().openRemoteCtrlFg();
			break;
		case R.id.delete_device_btn:
			showDeleteDialog(getString(R.string.delete_device_notice));
			break;
		}
	}

	@Override
	protected void findView(View view) {
		view.findViewById(R.id.delete_device_btn).setOnClickListener(this);
		device_setting_name_edittext = (EditText) view
				.findViewById(R.id.device_setting_name_edittext);
		// Concatenating with an empty string turns a null name into the text "null" rather than
		// failing.
		device_setting_name_edittext.setText(""
				+ getAct().getDevice().getName());
		frg_device_set_room = (TextView) view
				.findViewById(R.id.frg_device_set_room);
		device_img = (ImageView) view.findViewById(R.id.device_img);
		device_img.setOnClickListener(this);
		view.findViewById(R.id.frg_device_set_room).setOnClickListener(this);

		set_ctrlcode = (TextView) view.findViewById(R.id.set_ctrlcode);
		// Only light-type devices show the control code row and its tip, and only they take taps
		// on it.
		if (getAct().getDevice().getpType() == ByteConstant.DEVICE_PTYPE_LIGHT) {
			set_ctrlcode.setVisibility(View.VISIBLE);
			view.findViewById(R.id.set_ctrlcode_tips).setVisibility(
					View.VISIBLE);
			set_ctrlcode.setOnClickListener(this);
		} else {
			set_ctrlcode.setVisibility(View.GONE);
			view.findViewById(R.id.set_ctrlcode_tips).setVisibility(View.GONE);
		}
		// Sensor devices hide the whole icon block, so no icon is loaded for them.
		if(getAct().getDevice().getpType() == ByteConstant.DEVICE_PTYPE_SENSOR){
			findViewById(R.id.device_img_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.device_img_layout).setVisibility(View.VISIBLE);
			device_img.setImageResource(IconManage.getInstance().getIconByName(
					getAct().getDevice().getImage(), getAct().getDevice())
					.getImageId());
		}

	}

	@Override
	protected void initData() {
		setRoominfo();
	}
}
