/*
 * Room picker for the host's device. The host or a row tap sets roomId through setSelectRoom, and
 * the adapter shows the mark. doneClick compares the marked room with the device's current one and
 * either returns at once or sends roomAddDevice with a progress dialog. roomListener closes the
 * dialog and returns to the settings.
 */
package io.xlink.ldssmarthome.fragment.device;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.adapter.SelectRoomAdapter;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.ArrayList;

/**
 * Picks the room of the host's device. A tap only moves the mark; done puts the device in the
 * marked room through the gateway and returns to the settings once it answers. Done with the
 * device's own room, or none marked, returns at once.
 */
public class SelectRoomFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private ListView select_room_list;
	private ArrayList<Room> rooms;
	/**
	 * -1 until setSelectRoom is called.
	 */
	private int roomId = -1;
	private SelectRoomAdapter adapter;
	private Dialog dialog;

	/**
	 * May be called before initData has built the adapter; the id is kept and applied when
	 * initData creates it.
	 */
	public void setSelectRoom(int roomId) {
		this.roomId = roomId;
		if (adapter != null) {
			adapter.setSelectRoomid(roomId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_select_room, container, false);
	}

	@Override
	protected void findView(View view) {
		select_room_list = (ListView) view.findViewById(R.id.select_room_list);
		select_room_list.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// Row positions index this same list, which onItemClick relies on.
		rooms = RoomManage.getInstance().getRooms();
		adapter = new SelectRoomAdapter(rooms, getActivity());
		select_room_list.setAdapter(adapter);
		adapter.setSelectRoomid(roomId);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Redraws the rows when the page is shown again.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setSelectRoom(rooms.get(position).getRoomId());
	}

	@Override
	public void doneClick(View v) {
		Device device = getAct().getDevice();
		Room room = RoomManage.getInstance().getRoom(roomId);
		// room is null when roomId matches no room, for example -1 when nothing was marked.
		if (room == null || room.equals(RoomManage.getInstance().getDeviceRoom(device))) {
			getAct().openDeviceSetting();
		} else {
			// Kept in a field so roomListener can close it when the gateway answers.
			dialog = CustomDialog.createProgressDialog(getAct(),
					getString(R.string.modifying_where_room));
			CmdManage.getInstance().roomAddDevice(room, device, roomListener);
		}
	}

	LeedarsonPacketListener roomListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// Closed on any answer. A non-zero code shows codeStr as a tip, but the page still
			// returns to the settings.
			dialog.dismiss();
			if (parse.code != 0) {
				XlinkUtils.shortTips(parse.codeStr);
			}
			// getAct is null if the fragment has left its activity before the answer arrived.
			if (getAct() != null) {
				getAct().openDeviceSetting();
			}
		}
	};

	private ControlDeviceActivity getAct() {
		return (ControlDeviceActivity) getActivity();
	}
}
