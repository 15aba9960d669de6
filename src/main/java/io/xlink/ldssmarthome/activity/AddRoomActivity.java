/*
 * Holds the room being edited and the list of devices it should contain, shared with the add,
 * select and icon pages that call back into it. done sends the create or update command.
 * roomListener then works out which devices to take out and which to put in, by comparing the
 * selected list with the devices whose room id matches. nextDevice drains those two queues one
 * command per reply, deletions before additions, and closes the progress dialog and the screen
 * when both are empty.
 */
package io.xlink.ldssmarthome.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Icon;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.IconFragment;
import io.xlink.ldssmarthome.fragment.room.AddRoomFragment;
import io.xlink.ldssmarthome.fragment.room.SelectDeviceFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;

/**
 * Creates a room, or edits the one in the "ROOM" extra: name and icon (0x30 / 0x31), then its
 * devices, taken out (0x35) and put in (0x33) one command after the other.
 */
public class AddRoomActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** the devices the room is to hold; the select page changes this list */
	public ArrayList<Device> selectedDevices = new ArrayList<Device>();
	public Icon icon;
	private Room room;
	/**
	 * Switched to 2 in onCreate only when the extra names a room that RoomManage returns;
	 * otherwise the screen creates a new room.
	 */
	private int TYPE = 1;
	private TextView title_text;
	private AddRoomFragment addRoomFragment = new AddRoomFragment();
	private SelectDeviceFragment selectDeviceFragment = new SelectDeviceFragment();
	private IconFragment iconFragment = new IconFragment(IconManage.ROOM_ICON);
	private ArrayList<Device> addDevices = new ArrayList<Device>();
	private ArrayList<Device> deleteDevices = new ArrayList<Device>();
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_layout);
		title_text = (TextView) findViewById(R.id.title_text);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.title_done).setOnClickListener(this);
		// The room is fetched from RoomManage by the extra's id rather than used as passed; an id
		// it returns nothing for leaves room null, and a new room is made.
		Room extra = (Room) getIntent().getSerializableExtra("ROOM");
		if (extra != null) {
			room = RoomManage.getInstance().getRoom(extra.getRoomId());
		}
		if (room != null) {
			TYPE = 2;
			icon = room.getIcon();
			selectedDevices = getRoomDevices();
		}
		// A new room, or a room without an icon, gets the icon IconManage returns for an empty
		// name; room may still be null here.
		if (icon == null) {
			icon = IconManage.getInstance().getIconByName("", room);
		}
		showAddRoomFg();
	}

	public Room getRoom() {
		return room;
	}

	/**
	 * 1 a new room, 2 editing one.
	 */
	public int getTYPE() {
		return TYPE;
	}

	/**
	 * Scans every known device and keeps those whose room id equals this room's; room must be
	 * non-null when this is called.
	 */
	private ArrayList<Device> getRoomDevices() {
		ArrayList<Device> list = new ArrayList<Device>();
		for (Device device : DeviceManage.getInstance().getDevices()) {
			if (device.getRoomId() == room.getRoomId()) {
				list.add(device);
			}
		}
		return list;
	}

	public void showAddRoomFg() {
		// The icon and count are set again each time the room page is shown, since the icon and
		// select pages change icon and selectedDevices in between.
		title_text.setText(TYPE == 2 ? R.string.modify_room : R.string.add_room);
		addRoomFragment.setIconImage(icon.getImageId());
		addRoomFragment.setCount();
		replaceViewFragment(addRoomFragment, AddRoomFragment.class.getName());
	}

	public void showSelectDeviceFg(String title, int pType) {
		title_text.setText(title);
		// The select page gets the live selectedDevices list, so what is checked there is what
		// done will save.
		selectDeviceFragment.setDevices(pType, room, selectedDevices);
		replaceViewFragment(selectDeviceFragment, SelectDeviceFragment.class.getName());
	}

	public void showSelectIcon() {
		title_text.setText(R.string.select_icon);
		replaceViewFragment(iconFragment, IconFragment.class.getName());
	}

	/**
	 * Saves the room with this name: a new room is created first, then the device changes follow.
	 */
	public void done(String name) {
		// room is null only for a new room; roomListener fills it in from the reply.
		if (room == null) {
			dialog = createProgressDialog(getString(R.string.add_room), getString(R.string.creating_room));
			CmdManage.getInstance().createRoom(name, icon.getName(), roomListener);
		} else {
			dialog = createProgressDialog(getString(R.string.modify_room), getString(R.string.modifying_room));
			CmdManage.getInstance().updateRoom(room, name, icon.getName(), roomListener);
		}
	}

	private LeedarsonPacketListener roomListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// On failure no device queue is filled and the dialog closes, so done can be pressed
			// again.
			if (info.code != 0) {
				dialog.dismiss();
				showTopTips(info.codeStr);
				return;
			}
			// For a new room, the reply's room id names the created room, and every selected
			// device is to be added.
			if (room == null) {
				room = RoomManage.getInstance().getRoom(info.roomId);
				addDevices.addAll(selectedDevices);
			} else {
				// When editing, devices in the room but no longer selected are taken out, and
				// selected ones not yet in the room are put in. For example, room {A,B} with
				// selection {B,C} gives delete [A] and add [C].
				ArrayList<Device> roomDevices = getRoomDevices();
				for (Device device : roomDevices) {
					if (!selectedDevices.contains(device)) {
						deleteDevices.add(device);
					}
				}
				for (Device device : selectedDevices) {
					if (!roomDevices.contains(device)) {
						addDevices.add(device);
					}
				}
			}
			nextDevice();
		}
	};

	private LeedarsonPacketListener deviceListener = new LeedarsonPacketListener() {
		@Override
		public void onReceive(ReceiveInfo info) {
			// A failed device command is reported but does not stop the rest; the next one is
			// still sent.
			if (info.code != 0) {
				showTopTips(getString(R.string.modify_room_device) + ":" + info.codeStr);
			}
			nextDevice();
		}
	};

	/**
	 * Each call sends at most one command and removes it from its queue, and the reply calls back
	 * here, so commands go out one at a time. All deletions go first, then additions; when both
	 * queues are empty the save is finished.
	 */
	private void nextDevice() {
		if (!deleteDevices.isEmpty()) {
			CmdManage.getInstance().roomDeleteDevice(room, deleteDevices.remove(0), deviceListener);
		} else if (!addDevices.isEmpty()) {
			CmdManage.getInstance().roomAddDevice(room, addDevices.remove(0), deviceListener);
		} else {
			dialog.dismiss();
			XlinkUtils.shortTips(TYPE == 2 ? R.string.modify_room_succ : R.string.create_room_succ);
			finish();
		}
	}

	@Override
	protected void back() {
		// From the room page, back leaves the screen. From the select or icon page it returns to
		// the room page and keeps the changes made there.
		if (currentViewFr == addRoomFragment) {
			finish();
		} else {
			showAddRoomFg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			back();
			break;
		case R.id.title_done:
			((BaseFragment) currentViewFr).doneClick(v);
			break;
		}
	}
}
