/*
 * Edits which sensors belong to a room. The room is looked up in RoomManage by the id of the
 * passed Room, and its current sensors are copied into selectedDevices, the list
 * SelectDeviceFragment is given. save compares that list with roomSensors to fill deleteDevices
 * and addDevices. nextDevice then sends one command at a time, and the listener starts the next
 * when each reply arrives, until both queues are empty and the screen closes.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.room.SelectDeviceFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.util.ArrayList;

/**
 * Chooses the sensors of the room in the "ROOM" extra. Done takes the unchecked ones out of the
 * room (0x35) and puts the checked ones in (0x33), one command after the other.
 */
public class RoomAddSensorActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Room room;
	private ArrayList<Device> roomSensors;
	private ArrayList<Device> selectedDevices;
	private ArrayList<Device> addDevices = new ArrayList<Device>();
	private ArrayList<Device> deleteDevices = new ArrayList<Device>();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_layout);
		((TextView) findViewById(R.id.title_text)).setText(R.string.add_room_sensor);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_done).setOnClickListener(this);
		// Only the extra's room id is used; the Room object itself comes from RoomManage.
		room = RoomManage.getInstance().getRoom(((Room) getIntent().getSerializableExtra("ROOM")).getRoomId());
		roomSensors = RoomManage.getInstance().getRoomDetailsSenseDevice(room);
		// A separate list, so roomSensors stays the starting state that save compares against.
		selectedDevices = new ArrayList<Device>(roomSensors);
		SelectDeviceFragment selectDeviceFragment = new SelectDeviceFragment();
		selectDeviceFragment.setDevices(ByteConstant.DEVICE_PTYPE_SENSOR, room, selectedDevices);
		replaceViewFragment(selectDeviceFragment, SelectDeviceFragment.class.getName());
	}

	private void save() {
		// contains relies on Device.equals. Example: the room holds A and B and the selection is B
		// and C, so A goes to deleteDevices, C to addDevices, and B is left alone.
		for (Device device : roomSensors) {
			if (!selectedDevices.contains(device)) {
				deleteDevices.add(device);
			}
		}
		for (Device device : selectedDevices) {
			if (!roomSensors.contains(device)) {
				addDevices.add(device);
			}
		}
		// The dialog is dismissed only in nextDevice, once both queues are empty.
		dialog = createProgressDialog(getString(R.string.modify_room_device), getString(R.string.modifying_room_device));
		nextDevice();
	}

	private LeedarsonPacketListener deviceListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// A non-zero code shows the error, but the remaining commands are still sent.
			if (info.code != 0) {
				showTopTips(getString(R.string.modify_room_device) + ":" + info.codeStr);
			}
			nextDevice();
		}
	};

	private void nextDevice() {
		// All deletions are sent before any addition; remove(0) takes each device off its queue,
		// so each is sent once.
		if (!deleteDevices.isEmpty()) {
			CmdManage.getInstance().roomDeleteDevice(room, deleteDevices.remove(0), deviceListener);
		} else if (!addDevices.isEmpty()) {
			CmdManage.getInstance().roomAddDevice(room, addDevices.remove(0), deviceListener);
		} else {
			dialog.dismiss();
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_done:
			save();
			break;
		}
	}
}
