/*
 * Lists the selected home's gateways with the current one marked. A tap on the current gateway
 * opens its details at once. A tap on another one switches the selected gateway, saves and pushes
 * the home, and reconnects. It also sets isSwitching, so the status receiver opens the details
 * only when a broadcast reports status -3 and MyApp.isLoginGateway is true.
 */
package io.xlink.ldssmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.SelectGWAdapter;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.HomeManage;

import java.util.ArrayList;

/**
 * The selected home's gateways, the one in use marked. GatewayDetailsActivity shows the selected
 * gateway, so a tap on another one switches to it first and opens them once its key exchange has
 * ended.
 */
public class GatewayListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ArrayList<Gateway> gateways;
	private SelectGWAdapter adapter;
	/**
	 * True from a switch until the matching status broadcast arrives. Status broadcasts at other
	 * times are ignored, and clearing the flag makes the details page open only once.
	 */
	private boolean isSwitching;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isSwitching && intent.getIntExtra("status", -1) == -3 && MyApp.isLoginGateway) {
				isSwitching = false;
				openActivity(GatewayDetailsActivity.class);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlink_activity_main);
		initWidget();
	}

	@Override
	public void initWidget() {
		findViewById(R.id.title_back).setOnClickListener(this);
		gateways = MyApp.getApp().getSelectHome().getGateways();
		ListView lv_device = (ListView) findViewById(R.id.lv_device);
		adapter = new SelectGWAdapter(this, gateways);
		adapter.setSelectGw(MyApp.getApp().getSelectGw());
		lv_device.setAdapter(adapter);
		lv_device.setOnItemClickListener(this);
		// Registered here and unregistered in onDestroy, so status broadcasts are heard for the
		// screen's whole life, even while the details page is on top.
		registerReceiver(receiver, new IntentFilter(Constant.BROADCAST_DEVICE_CONNECT_STATUS));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Gateway gateway = gateways.get(position);
		// isSwitching is set after connectDevice. The receiver runs on the main thread, so it sees
		// the flag set before any status from this connect arrives.
		if (!gateway.equals(MyApp.getApp().getSelectGw())) {
			MyApp.getApp().switchoverGW();
			MyApp.getApp().getSelectHome().setSelectGw(gateway);
			HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
			MyApp.getApp().connectDevice();
			HomeManage.getInstance().pushHome(null);
			adapter.setSelectGw(gateway);
			isSwitching = true;
		} else {
			openActivity(GatewayDetailsActivity.class);
		}
	}

	@Override
	public void onClickListener(View v) {
		// Only the back arrow uses this listener, so any click here closes the screen.
		finish();
	}
}
