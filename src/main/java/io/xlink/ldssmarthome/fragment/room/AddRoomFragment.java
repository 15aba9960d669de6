/*
 * Builds the form for creating or editing a room: a name field, an icon button, one row per device
 * type and a delete button. findView hides the rows for device types the device manager has none
 * of, prefills an existing room, then calls setCount to tally the host AddRoomActivity's
 * selectedDevices by type into the row labels. Row taps open the activity's pickers, and doneClick
 * checks the name before passing it to the activity's done. Delete asks for confirmation, sends a
 * room deletion command and finishes the activity when the reply arrives.
 */
package io.xlink.ldssmarthome.fragment.room;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.io.UnsupportedEncodingException;

public class AddRoomFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_room, container, false);
		return view;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private View no_device;

	/**
	 * Each row layout opens a picker when tapped; its *_count label shows how many selected
	 * devices have that type and is filled by setCount.
	 */
	View wall_ctrl_layout;
	private TextView wall_count;
	View sensor_layout;
	private TextView sensor_count;
	View camera_layout;
	private TextView camera_count;
	View socket_layout;
	private TextView socket_count;
	View curmain_layout;
	private TextView curmain_count;
	View light_layout;
	private TextView light_count;
	private ImageView room_addicon_btn;
	
	/**
	 * Recounts the host activity's selected devices by pType and rewrites the five count labels;
	 * types outside the five cases are ignored. It returns early when getView is null, so it may
	 * be called before the labels exist. Example: two lights and one socket selected leave the
	 * light and socket labels selected and visible with their counts, and hide the sensor and
	 * curtain labels.
	 */
	public void setCount() {
		if (getView() == null) {
			return;
		}
		int light_size = 0, socketSize = 0, sensorSize = 0, wallSize = 0, curmainSize = 0;

		for (Device device : getAddRoomActivity().selectedDevices) {
			int p = device.getpType();
			switch (p) {
			case ByteConstant.DEVICE_PTYPE_LIGHT:
				light_size++;
				break;
			case ByteConstant.DEVICE_PTYPE_SOCKET:
				socketSize++;
				break;
			case ByteConstant.DEVICE_PTYPE_SENSOR:
				sensorSize++;
				break;
			case ByteConstant.DEVICE_PTYPE_WALL:
				wallSize++;
				break;
			case ByteConstant.DEVICE_PTYPE_CURTAIN:
				curmainSize++;
				break;
			}
		}

		if (light_size > 0) {
			light_count.setText(getString(R.string.smart_light_count, light_size));
			
			light_count.setSelected(true);
			light_count.setVisibility(View.VISIBLE);
		} else {
			light_count.setSelected(false);
			light_count.setVisibility(View.GONE);
		}

		if (socketSize > 0) {
			socket_count.setSelected(true);
			socket_count.setText(getString(R.string.smart_socket_count, socketSize));
			socket_count.setVisibility(View.VISIBLE);
		} else {
			socket_count.setSelected(false);
			socket_count.setVisibility(View.GONE);
		}

		if (sensorSize > 0) {
			sensor_count.setSelected(true);
			sensor_count.setText(getString(R.string.smart_sensor_count, sensorSize));
			sensor_count.setVisibility(View.VISIBLE);
		} else {
			sensor_count.setSelected(false);
			sensor_count.setVisibility(View.GONE);
		}

		if (curmainSize > 0) {
			curmain_count.setSelected(true);
			curmain_count.setText(getString(R.string.smart_curmain_count, curmainSize));
			curmain_count.setVisibility(View.VISIBLE);
		} else {
			curmain_count.setSelected(false);
			curmain_count.setVisibility(View.GONE);
		}

		// Unlike the other four labels, with no wall controls selected this one keeps its
		// visibility and shows the select-device prompt instead.
		if (wallSize > 0) {
			wall_count.setSelected(true);
			wall_count.setText(getString(R.string.smart_wallctrl_count, wallSize));
			wall_count.setVisibility(View.VISIBLE);
		} else {
			wall_count.setSelected(false);
			wall_count.setText(R.string.select_device);
		}

	}

	private EditText room_edit_name;

	public AddRoomActivity getAddRoomActivity() {
		return ((AddRoomActivity) getActivity());
	}

	/**
	 * Until findView assigns the button, the call is ignored, so it may run at any point in the
	 * fragment's life.
	 */
	public void setIconImage(int id) {
		if(room_addicon_btn != null){
			room_addicon_btn.setImageResource(id);
		}
	}

	/**
	 * An empty name only shows a top tip and a name over 30 bytes only shows an error dialog;
	 * neither reaches the activity's done.
	 */
	@Override
	public void doneClick(View v) {
		super.doneClick(v);
		String name = room_edit_name.getText().toString();
		if (TextUtils.isEmpty(name)) {
			((AddRoomActivity) getActivity()).showTopTips(getString(R.string.empty_room_name));
			return;
		}
		//check room name length
		int count_name = 0;
		try {
			// The limit counts UTF-8 bytes, not characters: ten three-byte characters make exactly
			// 30 and pass, eleven make 33 and are refused, while plain ASCII allows 30 characters.
			// If the encoding lookup throws, count_name stays 0 and the name passes.
			count_name = name.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if(count_name > 30){
			dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.that_name_too_long), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return;
		}

		((AddRoomActivity) getActivity()).done(name);
	}

	/**
	 * The count labels must be found before setCount at the end writes to them, and the activity's
	 * room and icon must already be set when this runs.
	 */
	@Override
	protected void findView(View view) {
		no_device = view.findViewById(R.id.no_device);
		wall_ctrl_layout = view.findViewById(R.id.wall_ctrl_layout);
		wall_ctrl_layout.setOnClickListener(this);
		
		room_addicon_btn=(ImageView) view.findViewById(R.id.room_addicon_btn);
		room_addicon_btn.setOnClickListener(this);
		light_layout=view.findViewById(R.id.light_layout);
		light_layout.setOnClickListener(this);
		wall_count=(TextView) view.findViewById(R.id.wall_count);
		sensor_layout=view.findViewById(R.id.sensor_layout);
		sensor_layout.setOnClickListener(this);
		
		camera_layout=view.findViewById(R.id.camera_layout);
		camera_layout.setOnClickListener(this);
		socket_layout =view.findViewById(R.id.socket_layout);
		socket_layout.setOnClickListener(this);
		curmain_layout=view.findViewById(R.id.curmain_layout);
		curmain_layout.setOnClickListener(this);

		// A row is shown only when the device manager holds at least one device of that type; the
		// camera row is always hidden and the wall-control row keeps its layout visibility.
		if(DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_LIGHT)) {
			light_layout.setVisibility(View.VISIBLE);
		}else {
			light_layout.setVisibility(View.GONE);
		}
		if(DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_SENSOR)) {
			sensor_layout.setVisibility(View.VISIBLE);
		} else {
			sensor_layout.setVisibility(View.GONE);
		}
		
		if(DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_CURTAIN)) {
			curmain_layout.setVisibility(View.VISIBLE);
		}else {
			curmain_layout.setVisibility(View.GONE);
		}
		camera_layout.setVisibility(View.GONE);
		if(DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_SOCKET)) {
			socket_layout.setVisibility(View.VISIBLE);
		}else {
			socket_layout.setVisibility(View.GONE);
		}
		
		// The empty notice shows only when the light, sensor, socket and curtain rows are all hidden.
		if(light_layout.getVisibility()==View.GONE)
		{
			if(sensor_layout.getVisibility()==View.GONE)
			{
				if(socket_layout.getVisibility()==View.GONE && curmain_layout.getVisibility()==View.GONE)
				     no_device.setVisibility(View.VISIBLE);
				else
					no_device.setVisibility(View.GONE);
			}else {
				no_device.setVisibility(View.GONE);
			}
		}else {
			no_device.setVisibility(View.GONE);
		}
		
		delete_room_btn = view.findViewById(R.id.delete_room_btn);
		delete_room_btn.setOnClickListener(this);

		light_count = (TextView) view.findViewById(R.id.light_count);

		sensor_count = (TextView) view.findViewById(R.id.sensor_count);

		camera_count = (TextView) view.findViewById(R.id.camera_count);

		socket_count = (TextView) view.findViewById(R.id.socket_count);
		
		curmain_count = (TextView) view.findViewById(R.id.curmain_count);

		// The curtain and wall labels are not hidden here; setCount, run at the end, sets all five
		// from the current selection.
		light_count.setVisibility(View.GONE);
		sensor_count.setVisibility(View.GONE);
		camera_count.setVisibility(View.GONE);
		socket_count.setVisibility(View.GONE);

		room_edit_name = (EditText) view.findViewById(R.id.room_edit_name);
		if (getAddRoomActivity().getRoom() != null) {
			room_edit_name.setText(getAddRoomActivity().getRoom().getName());
			setIconImage(getAddRoomActivity().getRoom().getIcon().getImageId());
		}

		// The delete button appears only when the activity's TYPE is 2.
		if (getAddRoomActivity().getTYPE() == 2) {
			delete_room_btn.setVisibility(View.VISIBLE);
		} else {
			delete_room_btn.setVisibility(View.GONE);
		}
		// Applied after the room's own icon, so the activity's icon field decides what the button
		// finally shows.
		setIconImage(getAddRoomActivity().icon.getImageId());
		setCount();
	}

	/**
	 * Only the dialog's confirm button goes on to open the device picker for wall controls.
	 */
	private void showWallDialog(){
		dialog = CustomDialog.createWallTipsDialog(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getAddRoomActivity().showSelectDeviceFg(getString(R.string.select_wallctrl), ByteConstant.DEVICE_PTYPE_WALL);
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// Each device row opens the activity's picker with that row's title and pType; the camera
		// and wall-control rows both pass through the wall tips dialog first.
		switch (v.getId()) {
		case R.id.room_addicon_btn:
			getAddRoomActivity().showSelectIcon();
			break;
		case R.id.light_layout:
			getAddRoomActivity().showSelectDeviceFg(getString(R.string.select_light), ByteConstant.DEVICE_PTYPE_LIGHT);
			break;
		case R.id.socket_layout:
			getAddRoomActivity().showSelectDeviceFg(getString(R.string.select_socket), ByteConstant.DEVICE_PTYPE_SOCKET);
			break;
		case R.id.curmain_layout:
			getAddRoomActivity().showSelectDeviceFg(getString(R.string.select_curmain), ByteConstant.DEVICE_PTYPE_CURTAIN);
			break;
		case R.id.sensor_layout:
			getAddRoomActivity().showSelectDeviceFg(getString(R.string.select_sensor), ByteConstant.DEVICE_PTYPE_SENSOR);
			break;
		case R.id.camera_layout:
			showWallDialog();
			break;
		case R.id.wall_ctrl_layout:
			showWallDialog();
			break;
		case R.id.delete_room_btn:
			showDeleteDialog(getString(R.string.delete_room_warm));
			break;
		}
	}
	Dialog dialogProgress;
	/**
	 * Always shows the result code as a short tip, but dismisses the progress dialog and finishes
	 * the activity only while the fragment is still attached. dialogProgress is assigned in
	 * showDeleteDialog before the command is sent.
	 */
	LeedarsonPacketListener delectRoomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo parse) {
			XlinkUtils.shortTips(MyApp.getApp().getString(R.string.delete_room) + ":" + parse.codeStr);
			if (getAddRoomActivity() != null) {
				dialogProgress.dismiss();
				getAddRoomActivity().finish();
			}
		}
	};

	/**
	 * The dialog cannot be cancelled by back or outside taps. The confirm action sits in the
	 * negative-button slot; cancel sits in the neutral slot with no listener, so it only closes
	 * the dialog.
	 */
	public void showDeleteDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialogProgress = getAddRoomActivity().createProgressDialog(getString(R.string.delete_room), getString(R.string.deleting_room));
				CmdManage.getInstance().deleteRoom(getAddRoomActivity().getRoom(), delectRoomListener);
			}
		});
		builder.setNeutralButton(R.string.cancel, null);
		builder.create().show();
	}
	/**
	 * Shared by the name error dialog and the wall tips dialog, so opening one replaces the
	 * reference to the other.
	 */
	Dialog dialog;
	private View delete_room_btn;
}
