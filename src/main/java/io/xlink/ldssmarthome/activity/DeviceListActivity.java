/*
 * Shows the devices of one parent type, given in the INTENT_TYPE extra, in a pull-to-refresh grid.
 * A refresh reruns GetDeviceInfoTask and requests the device status list, and the grid is redrawn
 * on ZigBee update broadcasts and on resume. Tapping a light, socket or curtain controls it in
 * place, while other devices open ControlDeviceActivity with the device address in the "device-ip"
 * extra. A wall controller whose data is not loaded yet is fetched first, and the screen opens
 * when the reply arrives.
 */
package io.xlink.ldssmarthome.activity;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.DeviceGridAdapter;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.task.GetDeviceInfoTask;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.util.ArrayList;

public class DeviceListActivity extends BaseActivity implements ClickListener {
	private String title;
	private TextView title_text;
	private DeviceGridAdapter adapter;
	private ArrayList<Device> devices;
	private PullToRefreshGridView device_grid_view;
	private Device clickDevice;
	private int type;
	/**
	 * Set when a pull starts and cleared by refreshListener, so further pulls send no requests
	 * until the status reply comes back.
	 */
	private boolean isRefreshing;
	private Dialog dialog;
	/**
	 * Blocks a second open while one is pending; for a wall controller it stays true until
	 * initListener gets its reply.
	 */
	private boolean isLoadInit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initWidget();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);

		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null) {
			// Re-queries the list so that renames or removals made in ControlDeviceActivity appear
			// when the user comes back.
			devices = DeviceManage.getInstance().getPTypeDevice(type, devices);
			adapter.setDevices(devices);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
				// isDestroy comes from the base activity; it stops a late broadcast from touching
				// the adapter after teardown.
				if (!isDestroy && adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		stopPushDevice();
	}

	@Override
	public void initWidget() {
		Intent intent = getIntent();
		int ptype = intent.getIntExtra(Constant.INTENT_TYPE, 0);
		devices = DeviceManage.getInstance().getPTypeDevice(ptype, devices);
		type = ptype;
		title = intent.getStringExtra(Constant.INTENT_TITLE)+"";
		setContentView(R.layout.activity_device_list);
		title_text = (TextView) findViewById(R.id.title_text);
		title_text.setText(title);
		findViewById(R.id.title_back).setOnClickListener(this);
		device_grid_view = (PullToRefreshGridView) findViewById(R.id.device_grid_view);
		device_grid_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
		device_grid_view
				.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

					@Override
					public LoadingLayout create(Context context,
							boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
						return new PullToRefreshHeader(context);
					}
				});
		device_grid_view.setMode(IPullToRefresh.Mode.PULL_FROM_START);
		device_grid_view.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView,
					boolean isHeader) {
				if (!isRefreshing) {
					isRefreshing = true;
					GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(
							null);
					getDeviceInfoTask.run();
					CmdManage.getInstance().getDeviceListStatus(refreshListener,
							0, 0);
				}
			}
		});
		adapter = new DeviceGridAdapter(devices, this);
		adapter.setClickListener(this);
		device_grid_view.setAdapter(adapter);
	}
	
	private LeedarsonPacketListener refreshListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			// Any reply ends the refresh animation and allows the next pull, whatever its code.
			device_grid_view.onRefreshComplete();
			isRefreshing = false;
		}
	};

	private String PUSH_ACTION = "io.xlink.push";
	private PendingIntent push_pi;
	private boolean isRegisterTimer;

	/**
	 * Registers push_receiver and schedules a repeating RTC_WAKEUP alarm every 5 seconds, with the
	 * first tick 5 seconds from now; isRegisterTimer records that the receiver is registered.
	 */
	private void startPushDeviceStatus() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(PUSH_ACTION);
		registerReceiver(push_receiver, myIntentFilter);
		Intent push_intent = new Intent(PUSH_ACTION);
		isRegisterTimer = true;
		push_pi = PendingIntent.getBroadcast(this, 0, push_intent, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + 5 * 1000, 5 * 1000, push_pi);
	}

	private void stopPushDevice() {
		// The receiver is unregistered only while isRegisterTimer is set, so calling this a second
		// time skips the unregister.
		if (push_pi != null && isRegisterTimer) {
			isRegisterTimer = false;
			unregisterReceiver(push_receiver);
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(push_pi);
		} else {
			// PendingIntent.getBroadcast with the same action and request code matches the one
			// scheduled earlier, so this cancel also clears an alarm when push_pi was never set.
			Intent intent = new Intent(PUSH_ACTION);
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(pi);
		}
	}

	BroadcastReceiver push_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On each tick, any device in the list that is not the RAY type stops the timer.
			for (Device dev : devices) {
				if (dev.getType() != ByteConstant.DEVICE_TYPE_SENSOR_RAY) {
					stopPushDevice();
				}
			}

		}
	};

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}

	}

	public void openControlActivity(Device device) {
		// A wall controller without its data opens only after getWallDeviceInfo answers, and
		// initListener finishes the job using clickDevice.
		if (device.getType() == ByteConstant.DEVICE_TYPE_WALL_CTRL) {
			WallDevice wallDevice = (WallDevice) device;
			if (!wallDevice.isInitData()) {
				dialog = CustomDialog.createProgressDialog(this,
						getString(R.string.requesting_wall_ctrl));
				CmdManage.getInstance().getWallDeviceInfo(wallDevice,
						initListener);
				return;
			}
		}
		// Clearing the flag here lets the next tap through once this screen opens.
		isLoadInit = false;
		Intent intent = new Intent(DeviceListActivity.this,
				ControlDeviceActivity.class);
		intent.putExtra("device-ip", device.getIp());
		startActivity(intent);
	}

	LeedarsonPacketListener initListener = new LeedarsonPacketListener() {

		@Override
		public void onReceive(ReceiveInfo parse) {
			isLoadInit = false;
			dialog.dismiss();
			// On success the screen is opened for clickDevice, the device saved by onLongClicked;
			// on failure only the reply text is shown.
			if (parse.code == 0) {
				Intent intent = new Intent(DeviceListActivity.this,
						ControlDeviceActivity.class);
				intent.putExtra("device-ip", clickDevice.getIp());
				startActivity(intent);
			} else {
				ToastHelper.makeText(parse.codeStr);
			}
		}
	};

	@Override
	public void onClicked(View v, int position) {
		Device device = devices.get(position);
		// these parent types are switched directly; others open the control screen
		if (device.getpType() == ByteConstant.DEVICE_PTYPE_LIGHT
				|| device.getpType() == ByteConstant.DEVICE_PTYPE_SOCKET
				|| device.getpType() == ByteConstant.DEVICE_PTYPE_CURTAIN) {
			DeviceManage.getInstance().deviceCtrl(device, null);
		} else
			onLongClicked(v, position);
	}

	@Override
	public boolean onLongClicked(View v, int position) {
		Device device = devices.get(position);
		if (isLoadInit) {
			return true;
		}
		isLoadInit = true;
		clickDevice = device;
		openControlActivity(clickDevice);
		return true;
	}

}
