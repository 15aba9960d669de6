/*
 * Lets the user find gateways on the local network, pick one and bind it to the current home.
 * scan() starts a product-filtered search and shows a waiting layout, and a timeout task shows an
 * error if nothing has been found after 10 seconds. scanListener fills the shared devices list and
 * switches to the list view. Tapping a row toggles the adapter's single selection and relabels the
 * button. Pressing the button with a row selected sets a random access key on that gateway,
 * subscribes with the same key, and on success stores the gateway in the home and hands control
 * back to the hosting GuideActivity.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.GuideActivity;
import io.xlink.ldssmarthome.adapter.GatewayListAdapter;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SearchGatewayFragment extends BaseFragment implements OnClickListener, OnItemClickListener{

	private ListView lv_device;
	private GatewayListAdapter adapter;
	/**
	 * Waiting view, result list and no-gateway error; the scan code toggles them so that the
	 * waiting view and the list are not both made visible.
	 */
	private View gatway_list_layout,scan_wait_layout,add_gw_timeout_error;
	private Button b_search_device;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.xlink_search_device_fragment, container, false);
		initWidget(view);
		return view;
	}
	@Override
	protected void findView(View view) {}

	@Override
	protected void initData() {}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the adapter makes updataDeviceListView build a new one for the next ListView if
		// the view is recreated; devices is a fragment field, so earlier results carry over.
		adapter = null;
	}
	
	private void initWidget(View view) {
		view.findViewById(R.id.search_gw_back).setOnClickListener(this);
		gatway_list_layout = view.findViewById(R.id.gatway_list_layout);
		scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
		lv_device = (ListView) view.findViewById(R.id.lv_device);
		lv_device.setOnItemClickListener(this);
		// Creates the adapter over devices before scan() runs, so the scan code only needs to
		// refresh it.
		updataDeviceListView();
		b_search_device = (Button) view.findViewById(R.id.b_search_device);
		b_search_device.setOnClickListener(this);
		add_gw_timeout_error = view.findViewById(R.id.add_gw_timeout_error);
		scan();
		// A second search starts 2 seconds after the first and reuses scanListener, whose contains
		// checks keep repeats out of the list; its return value is ignored, so a failure here
		// shows no tip.
		MyApp.mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID,scanListener);
			}
		}, 2000);
		
	}
	/**
	 * Set in onClick before a key request and cleared in the key callback on success or failure,
	 * so repeated presses send at most one request at a time.
	 */
	private boolean isSettingAccessKey;
	/**
	 * Posted by visibilityWait and removed by the first new gateway the listener accepts; if it
	 * runs, the waiting view is replaced by the list, plus the error view when devices is still
	 * empty.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			scan_wait_layout.setVisibility(View.GONE);
			gatway_list_layout.setVisibility(View.VISIBLE);
			if (devices == null || devices.size() == 0) {
				add_gw_timeout_error.setVisibility(View.VISIBLE);
			}
		}
	};
	

    /**
     * Puts the screen into the waiting state and arms the 10 * 1000 = 10,000 ms timeout.
     */
    private void visibilityWait() {
    	add_gw_timeout_error.setVisibility(View.GONE);
    	scan_wait_layout.setVisibility(View.VISIBLE);
		gatway_list_layout.setVisibility(View.GONE);
		MyApp.mainHandler.postDelayed(runnable, 10 * 1000);
    }
    
    
    /**
     * Clears old results first, so a re-search starts from an empty list.
     */
    private void scan() {
		devices.clear();
		updataDeviceListView();
		int ret = XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID,scanListener);

		// A negative return means the search did not start: -10 shows the no-internet tip, -4
		// starts the SDK when on Wi-Fi, and any other code is shown after the failure text; none
		// of these enters the waiting state.
		if (ret < 0) {
			switch (ret) {
			case -10:
				XlinkUtils.shortTips(getString(R.string.no_internet));
				break;
			case -4:
				if(XlinkUtils.isWifi()){
					XlinkAgent.getInstance().start(); // 启动sdk
				}
				break;
			default:
				XlinkUtils.shortTips(getString(R.string.search_fail) + ret);
				break;
			}
			return;
		}else{
			visibilityWait();
		}
	}
    /**
     * Shared by setGatewayAccessKey and subscribeDevice; subscription always sends the most
     * recently generated key, and the value is -1 until a key has been generated.
     */
    int accessKey = -1;
	/**
	 * 设置设备密钥
	 */

	private void setGatewayAccessKey(final Gateway gateway) {
		// nextInt(800000000) gives 0..799999999; adding 100000000 gives 100000000..899999999,
		// always nine digits.
		accessKey = new SecureRandom().nextInt(800000000) + 100000000;
		XlinkAgent.getInstance().setDeviceAccessKey(gateway.getXDevice(), accessKey, new SetDeviceAccessKeyListener() {
			@Override
			public void onSetLocalDeviceAccessKey(XDevice xDevice, int errorCode, int arg2) {
				isSettingAccessKey = false;
				if (errorCode == 0) { // 设置密钥成功
					gateway.setAccessKey(accessKey);
					gateway.setIsAdmin(true);
					subscribeDevice(gateway);// 订阅设备
				} else { // 设置密钥失败
					XlinkUtils.shortTips(R.string.set_access_key_error);
					XlinkUtils.shortTips("code:" + errorCode);
					// Clearing the selection makes the next button press search again instead of
					// retrying the key.
					adapter.setSelectPosition(-1);
					b_search_device.setText(R.string.research_gw);
				}
			}
		});
	}
	 private Dialog subscribeDialog;
	/**
	 * 订阅设备
	 */
	private void subscribeDevice(final Gateway gateway) {
		// Without a connection no request is sent; the dialog's retry button calls this method
		// again with the same gateway and the stored key.
		if(!XlinkUtils.isConnected()){
			subscribeDialog = CustomDialog.createCustomDialog(getActivity(), getString(R.string.wifi_conn_subtimeoit_hint), "", getString(R.string.re_subscribe), new OnClickListener() {
				@Override
				public void onClick(View v) {
					subscribeDialog.dismiss();
					subscribeDevice(gateway);
				}
			}, getString(R.string.ok_text), new OnClickListener() {
				@Override
				public void onClick(View v) {
					subscribeDialog.dismiss();
				}
			});
			subscribeDialog.show();
			return;
		}
		
		// On success the gateway becomes the home's gateway and its selected one, the home is
		// saved and pushed, the gateway is registered with GatewayManage, and the add-device tips
		// screen opens.
		XlinkAgent.getInstance().subscribeDevice(gateway.getXDevice(), accessKey, new SubscribeDeviceListener() {
			@Override
			public void onSubscribeDevice(XDevice xDevice, int errorCode) {
				if (errorCode == 0) {
					getAct().getHome().setGateways(gateway);
					getAct().getHome().setSelectGw(gateway);
					HomeManage.getInstance().updateHome(getAct().getHome());
					GatewayManage.getInstance().addDevice(gateway);
					HomeManage.getInstance().pushHome(null);
					getAct().openAddDeviceTipsFg();
				} else {
					// Any retry dialog still showing is dismissed before a new one replaces it in
					// subscribeDialog.
					if(subscribeDialog !=null && subscribeDialog.isShowing()){
						subscribeDialog.dismiss();
					}
					subscribeDialog = CustomDialog.createCustomDialog(getAct(), getString(R.string.wifi_conn_subtimeoit_hint), "", getString(R.string.re_subscribe), new OnClickListener() {
						@Override
						public void onClick(View v) {
							subscribeDialog.dismiss();
							subscribeDevice(gateway);
						}
					}, getString(R.string.ok_text), new OnClickListener() {
						@Override
						public void onClick(View v) {
							subscribeDialog.dismiss();
						}
					});
					subscribeDialog.show();
				}
			}
		});
	}
	
	/**
	 * Casts the host activity, so this fragment must be hosted by a GuideActivity.
	 */
	private GuideActivity getAct() {
		return (GuideActivity) getActivity();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_search_device:
			// -1 means no row is selected, so the button searches again; with a selection it moves
			// on to setting the key.
			if (adapter.getSelectPosition() == -1) {
				scan();
			} else if (!isSettingAccessKey) {
				isSettingAccessKey = true;
				// The adapter position indexes devices directly, which holds because the adapter
				// is always given this same list.
				setGatewayAccessKey(devices.get(adapter.getSelectPosition()));
			}
			break;
		case R.id.search_gw_back:
			getAct().openDeviceActiviy();
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected row again deselects it and restores the re-search label.
		if (adapter.getSelectPosition() == position) {
			adapter.setSelectPosition(-1);
			b_search_device.setText(R.string.research_gw);
		} else {
			adapter.setSelectPosition(position);
			b_search_device.setText(R.string.next);
		}
	}
	private void updataDeviceListView() {
		if (adapter == null) {
			adapter = new GatewayListAdapter(getAct(), devices);
			lv_device.setAdapter(adapter);
		} else {
			adapter.setDevices(devices);
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Shared by scan(), scanListener, the adapter and onClick.
	 */
	ArrayList<Gateway> devices = new ArrayList<Gateway>();
	private ScanDeviceListener scanListener = new ScanDeviceListener() {
		@Override
		public void onGotDeviceByScan(XDevice device) {
			// Results that arrive after the fragment is detached are dropped, since getString and
			// the views need an attached fragment.
			if(!isAdded())
				return;
			Gateway gw = new Gateway(device);
			// Only devices whose isInit() is false are handled; a device GatewayManage already
			// knows gets an already-added tip, but only when it is not in this list.
			if (!device.isInit()) {
				if(GatewayManage.getInstance().getDevice(device.getMacAddress())!=null){
					if(!devices.contains(gw)){
						XlinkUtils.shortTips(getString(R.string.device_had_add)+device.getMacAddress());
					}
				}else{
					// The first new gateway cancels the timeout and shows the list; contains uses
					// Gateway.equals to keep the same gateway from being added twice.
					MyApp.mainHandler.removeCallbacks(runnable);
					scan_wait_layout.setVisibility(View.GONE);
					gatway_list_layout.setVisibility(View.VISIBLE);
					add_gw_timeout_error.setVisibility(View.GONE);
					XlinkUtils.shortTips(getString(R.string.found_device)+device.getMacAddress());
					if(!devices.contains(gw)){
						devices.add(gw);
					}
					updataDeviceListView();
				}
			}
		}
	};
}
