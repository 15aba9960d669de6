/*
 * Lists devices of one type for a room picker in two lists: rows the user can tick, and a second
 * list filled from RoomManage that has no click handling. setDevices loads the data and may run
 * before or after onViewCreated. Whichever of the two runs later pushes the lists into the
 * adapters, sizes both ListViews to fit every row and updates the empty-state views through
 * toggle. The caller's selectedDevices list is handed to SelectDeviceAdapter, and row taps go
 * through its toggleDevice. doneClick sends an AddRoomActivity host back to its add-room screen.
 */
package io.xlink.ldssmarthome.fragment.room;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.adapter.HaveRoomDeviceAdapter;
import io.xlink.ldssmarthome.adapter.SelectDeviceAdapter;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.RoomManage;

import java.util.ArrayList;

public class SelectDeviceFragment extends BaseFragment {
	private SelectDeviceAdapter adapter;
	private HaveRoomDeviceAdapter roomDeviceAdapter;
	private ListView listView, listview_select_device_none;
	private ArrayList<Device> devices = new ArrayList<Device>();
	private ArrayList<Device> haveRoomDevices = new ArrayList<Device>();
	/**
	 * Owned by the caller and kept by reference for the adapter; stays null until setDevices runs.
	 */
	private ArrayList<Device> selectedDevices;
	private View no_device_layout, scroll_view;
	private int type;

	public void setDevices(int ptype, Room room,
			ArrayList<Device> selectedDevices) {
		this.selectedDevices = selectedDevices;
		type = ptype;
		// Both manager calls receive the current list, and their return values replace the fields,
		// so the adapters have to be given the new lists below through setData.
		devices = DeviceManage.getInstance().getPTypeDevice(ptype, devices);
		haveRoomDevices = RoomManage.getInstance().getNoneRoomDevice(devices,
				room, ptype, haveRoomDevices);

		// Removes each entry of haveRoomDevices from devices so no device appears in both lists;
		// for example, 5 devices of the type with 2 returned here leave 3 selectable rows.
		for (Device d : haveRoomDevices) {
			devices.remove(d);
		}

		if (adapter != null) {
			adapter.setData(devices);
			adapter.setSelectDevices(selectedDevices);
		}
		if (roomDeviceAdapter != null) {
			roomDeviceAdapter.setData(haveRoomDevices);
		}
		// The views exist only after onViewCreated; before that the data waits in the fields for
		// onViewCreated to use.
		if (listView != null) {
			setListViewHeightBasedOnChildren(listView);
			setListViewHeightBasedOnChildren(listview_select_device_none);
			toggle();
		}
	}

	/**
	 * Each list has its own empty label, and when both lists are empty the whole scroll area is
	 * swapped for no_device_layout; needs the views found in onViewCreated.
	 */
	private void toggle() {
		if (devices.size() == 0) {
			not_selete_device.setVisibility(View.VISIBLE);
		} else {
			not_selete_device.setVisibility(View.GONE);
		}
		if (haveRoomDevices.size() == 0) {
			not__device.setVisibility(View.VISIBLE);
		} else {
			not__device.setVisibility(View.GONE);
		}

		if (devices.size() == 0 && haveRoomDevices.size() == 0) {
			no_device_layout.setVisibility(View.VISIBLE);
			scroll_view.setVisibility(View.GONE);
		} else {
			no_device_layout.setVisibility(View.GONE);
			scroll_view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void initData() {

	}

	private View not_selete_device, not__device;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_select_device,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (ListView) view.findViewById(R.id.listview_select_device);
		no_device_layout = view.findViewById(R.id.no_device_layout);
		scroll_view = view.findViewById(R.id.scroll_view);
		not_selete_device = view.findViewById(R.id.not_selete_device);
		not__device = view.findViewById(R.id.not__device);
		listview_select_device_none = (ListView) view
				.findViewById(R.id.listview_select_device_none);

		// selectedDevices is still null here if setDevices has not been called yet.
		adapter = new SelectDeviceAdapter(getActivity(), devices, selectedDevices);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position indexes devices directly, which matches the rows because setDevices
				// passes this same list to the adapter.
				adapter.toggleDevice(devices.get(position));
			}
		});

		roomDeviceAdapter = new HaveRoomDeviceAdapter(haveRoomDevices,
				getActivity());
		listview_select_device_none.setAdapter(roomDeviceAdapter);

		setListViewHeightBasedOnChildren(listView);

		setListViewHeightBasedOnChildren(listview_select_device_none);
		toggle();
	}

	@Override
	protected void findView(View view) {

	}

	/**
	 * Sets the ListView's height to the sum of all row heights so it shows every row instead of
	 * scrolling on its own; a missing or empty adapter hides the list.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
		if (listAdapter == null) {
			listView.setVisibility(View.GONE);
		} else {

			int totalHeight = 0;
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()
				// 返回数据项的数目
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
			}
			if (listAdapter.getCount() == 0) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Adds one divider per row plus one: 3 rows of 100 px with a 2 px divider give 300 + 2
			// × 4 = 308 px.
			params.height = totalHeight + listView.getDividerHeight()
					* (listAdapter.getCount() + 1); // listView.getDividerHeight()获取子项间分隔符占用的高度，listAdapter.getCount()返回数据项的个数
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void doneClick(View view) {
		super.doneClick(view);
		// Only an AddRoomActivity host is switched back; other hosts get just the base handling.
		if (getActivity() instanceof AddRoomActivity) {
			((AddRoomActivity) getActivity()).showAddRoomFg();
		}
	}
}
