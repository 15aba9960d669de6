/*
 * Runs the scan step of adding devices. onCreateView starts CmdManage's new-device search and
 * registers a receiver for BROADCAST_DEVICE_ADD. Each device found is appended to devices, sorted
 * by pType and shown in the list. The search listener updates the countdown text, and when time
 * reaches 0 it either shows the timeout error or hides the list's scanning indicator. Tapping an
 * item toggles addIsSelect; the add button keeps the selected devices and deletes the rest, while
 * back deletes every unselected device and returns to the sort fragment.
 */
package io.xlink.ldssmarthome.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.adapter.DeviceListAdapter;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.listener.AddDeviceListenre;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ScanDeviceFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	View wait_layout;
	private View device_layout;
	private View scan_wait_layout;
	private ListView device_list_view;
	private TextView add_device_time_text;
	private View device_list_scan;
	/**
	 * Stays null until the first device broadcast arrives, and is set back to null in
	 * onDestroyView.
	 */
	ArrayList<Device> devices;
	private DeviceListAdapter adapter;
	private View add_device_timeout_error;
	private View loading_small_img;
	private TextView add_device_time_text2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_device, container, false);
		initWidget(view);
		return view;
	}

	private void initWidget(View view) {
		view.findViewById(R.id.rescan_device).setOnClickListener(this);
		device_list_scan = view.findViewById(R.id.device_list_scan);
		add_device_timeout_error = view.findViewById(R.id.add_device_timeout_error);
		add_device_time_text = (TextView) view.findViewById(R.id.add_device_time_text);
		add_device_time_text2 = (TextView) view.findViewById(R.id.add_device_time_text2);
		device_list_view = (ListView) view.findViewById(R.id.device_list_view);
		scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
		device_layout = view.findViewById(R.id.device_layout);
		scan_wait_layout.setVisibility(View.VISIBLE);
		device_layout.setVisibility(View.GONE);
		// The search starts as soon as the view is inflated, and the receiver is registered just
		// after.
		CmdManage.getInstance().startOpenNewDevice(addDeviceListener);
		device_list_view.setOnItemClickListener(this);
		loading_small_img = view.findViewById(R.id.loading_small_img);
		registerBroadcastReceiver();
		view.findViewById(R.id.add_device_btn).setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		devices = null;
		getActivity().unregisterReceiver(receiver);
	}

	private void showScanError() {
		add_device_timeout_error.setVisibility(View.VISIBLE);
		scan_wait_layout.setVisibility(View.GONE);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Constant.BROADCAST_DEVICE_ADD)) {
				// The first found device switches from the waiting layout to the device list and
				// clears any earlier timeout error.
				scan_wait_layout.setVisibility(View.GONE);
				device_layout.setVisibility(View.VISIBLE);
				loading_small_img.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.romate_loading));
				add_device_timeout_error.setVisibility(View.GONE);
				Device device = (Device) intent.getSerializableExtra("device");
				if (devices == null) {
					devices = new ArrayList<Device>();
				}
				devices.add(device);
				// The list is sorted again after every add, so it stays in pType order. The
				// adapter is created for the first device and only given the list afterwards.
				Collections.sort(devices, comparator);
				if (adapter == null) {
					adapter = new DeviceListAdapter(devices, getActivity());
					device_list_view.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else {
					adapter.setDevices(devices);
				}
			}
		}
	};

	Comparator<Device> comparator = new Comparator<Device>() {

		@Override
		public int compare(Device lhs, Device rhs) {
			// Sorts by pType ascending. Collections.sort is stable, so devices with equal types
			// keep their arrival order; for example, arrivals with pType 3 then 1 are shown as 1,
			// 3.
			return lhs.getpType() > rhs.getpType() ? 1 : (lhs.getpType() < rhs.getpType()) ? -1 : 0;
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_ADD);
		getActivity().registerReceiver(receiver, myIntentFilter);
	}

	AddDeviceListenre addDeviceListener = new AddDeviceListenre() {

		@Override
		public void onSearchStatus(int time) {
			// Skips the update once the AddDeviceActivity host has flagged itself destroyed,
			// before any getString or view access.
			if (((AddDeviceActivity) getActivity()).isDestroy) {
				return;
			}
			String srt;
			// time 0 means the search ended. If the list layout was never shown and no device
			// arrived, the error view appears; otherwise only the list's scanning indicator is
			// hidden. A nonzero time is appended to the text, for example time 30 gives the
			// searching text followed by 30.
			if (time == 0) {
				srt = getString(R.string.search_complete);
				if (device_layout.getVisibility() == View.GONE) {
					if (devices == null || devices.size() == 0)
						showScanError();
				} else {
					device_list_scan.setVisibility(View.GONE);
				}
			} else {
				srt = getString(R.string.searching_devices) + time;
			}

			add_device_time_text2.setText(srt);
			add_device_time_text.setText(srt);
		}

		@Override
		public void onFinish() {
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes devices directly, the same list the adapter displays.
		Device device = devices.get(position);
		device.addIsSelect = !device.addIsSelect;
		adapter.notifyDataSetChanged();
	}

	LeedarsonPacketListener deleteDevice = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			XlinkUtils.shortTips(MyApp.getApp().getString(R.string.delete) + ":" + parse.codeStr);
		}
	};

	@Override
	public boolean back() {
		// Unselected devices are deleted and then marked selected, so a repeated back does not
		// send another delete for them. Returns true to consume the back press.
		if (devices != null) {
			for (Device device : devices) {
				if (!device.addIsSelect) {
					CmdManage.getInstance().deleteDevice(device, deleteDevice);
					device.addIsSelect = true;
				}
			}
		}
		CmdManage.getInstance().stopOpenNewDevice();
		((AddDeviceActivity) getActivity()).openAddDeviceSortFg();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_device_btn:
			CmdManage.getInstance().stopOpenNewDevice();
			// Selected devices are added to DeviceManage and sent CTRL_TYPE_ON; unselected ones
			// are deleted. One update notice follows the loop.
			for (Device device : devices) {
				if (!device.addIsSelect) {
					CmdManage.getInstance().deleteDevice(device, deleteDevice);
					device.addIsSelect = true;
				} else {
					DeviceManage.getInstance().addDevice(device, false);
					CmdManage.getInstance().ctrlDevice(device, ByteConstant.CTRL_TYPE_ON, 0, null);
				}

			}
			DeviceManage.getInstance().noticeAllDeviceUpdata(null);
			((AddDeviceActivity) getActivity()).openAddDeviceSuccess(2);
			break;
		case R.id.rescan_device:
			// Restarts the search with the same listener and shows the waiting layout again;
			// devices found earlier stay in the list.
			String srt = getString(R.string.start_search);
			add_device_time_text2.setText(srt);
			add_device_time_text.setText(srt);
			CmdManage.getInstance().startOpenNewDevice(addDeviceListener);
			scan_wait_layout.setVisibility(View.VISIBLE);
			add_device_timeout_error.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void findView(View view) {
	}

	@Override
	protected void initData() {
	}
}
