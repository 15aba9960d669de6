/*
 * Scans the local network for gateways of the configured product, lists the ones that can be
 * added, and adds the one the user picks to the selected home. A scan starts as soon as the view
 * exists and again 2 s later, with a 10 s timeout that switches to the error layout. Each usable
 * device the listener reports cancels that timeout and goes into the shared devices list behind
 * the adapter. The button either rescans or, once a row is selected, runs a chain of steps: set a
 * random access key on the gateway, subscribe to it with that key kept in the accessKey field,
 * then store it in the gateway and home managers and open the success page.
 */
package io.xlink.ldssmarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddDeviceActivity;
import io.xlink.ldssmarthome.adapter.GatewayListAdapter;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;

import java.security.SecureRandom;
import java.util.ArrayList;

public class SettingScanGWwFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private View add_device_timeout_error;
    private ListView lv_device;
    private Button scan_btn;
    private GatewayListAdapter adapter;
    private View gatway_list_layout;
    private View scan_wait_layout;
    /**
     * Held in a field so the dialog's own button handlers can dismiss it.
     */
    private CustomDialog subscribeDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_search_device_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scan_wait_layout = view.findViewById(R.id.scan_wait_layout);
        gatway_list_layout = view.findViewById(R.id.gatway_list_layout);
        add_device_timeout_error = view.findViewById(R.id.add_device_timeout_error);
        scan_btn = (Button) view.findViewById(R.id.b_search_device);
        lv_device = (ListView) view.findViewById(R.id.lv_device);
        scan();
        // The delayed second scan reports through the same listener, but its return code is not
        // checked, so a failure here leaves the layout unchanged.
        MyApp.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID, scanListener);
            }
        }, 2000);
        lv_device.setOnItemClickListener(this);
        scan_btn.setOnClickListener(this);
    }

    /**
     * A single shared instance, so that onGotDeviceByScan can cancel, through removeCallbacks, the
     * timeout that showWaitLayout posted.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            showSearchError();
        }
    };

    private void showWaitLayout() {
        scan_wait_layout.setVisibility(View.VISIBLE);
        gatway_list_layout.setVisibility(View.GONE);
        add_device_timeout_error.setVisibility(View.GONE);
        // show the error layout if no gateway is found in time
        MyApp.mainHandler.postDelayed(runnable, 10000);


    }

    /**
     * Creates the adapter the first time a gateway is found and binds it to the devices list.
     * Later calls hand it the same list again, so rows added to devices appear after
     * notifyDataSetChanged.
     */
    private void showSearchSucceed() {
        scan_wait_layout.setVisibility(View.GONE);
        scan_btn.setVisibility(View.VISIBLE);
        gatway_list_layout.setVisibility(View.VISIBLE);
        add_device_timeout_error.setVisibility(View.GONE);
        if (adapter == null) {
            adapter = new GatewayListAdapter(getActivity(), devices);
            lv_device.setAdapter(adapter);
        } else {
            adapter.setDevices(devices);
        }
    }

    private void showSearchError() {
        scan_btn.setText(R.string.research);
        scan_btn.setVisibility(View.VISIBLE);
        scan_wait_layout.setVisibility(View.GONE);
        gatway_list_layout.setVisibility(View.GONE);
        add_device_timeout_error.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the button while a scan runs. A negative return means the scan did not start: -10
     * shows the no-internet tip, -4 restarts the agent but only on Wi-Fi, and any other code is
     * appended to the search_fail text, and the error layout offers a rescan. Only a non-negative
     * return shows the wait layout and its 10 s timeout.
     */
    private void scan() {
        scan_btn.setVisibility(View.INVISIBLE);
        int ret = XlinkAgent.getInstance().scanDeviceByProductId(Constant.PRODUCTID, scanListener);
        if (ret < 0) {
            switch (ret) {
                case -10:
                    XlinkUtils.shortTips(getString(R.string.no_internet));
                    break;
                case -4:
                    if (XlinkUtils.isWifi()) {
                        XlinkAgent.getInstance().start();
                    }
                    break;
                default:
                    XlinkUtils.shortTips(getString(R.string.search_fail) + ret);
                    break;
            }
            showSearchError();
        } else {
            showWaitLayout();
        }
    }

    /**
     * Stays -1 until setGatewayAccessKey runs, then holds the last generated key, which
     * subscribeDevice and the reconnect after a failed key change both reuse.
     */
    int accessKey = -1;

    @Override
    protected void findView(View view) {

    }

    @Override
    protected void initData() {

    }

    /**
     * Found gateways in the order reported; indexes match adapter positions, which onClick relies
     * on.
     */
    ArrayList<Gateway> devices = new ArrayList<Gateway>();


    private ScanDeviceListener scanListener = new ScanDeviceListener() {

        @Override
        public void onGotDeviceByScan(XDevice xdevice) {
            // Scan callbacks can arrive after the fragment is detached, and getString and the
            // views need it attached.
            if (!isAdded()) {
                return;
            }
            // Devices that report isInit() as true are ignored and never listed.
            if (xdevice.isInit()) {
                return;
            }
            Gateway device = new Gateway(xdevice);
            // A gateway already held by GatewayManage only produces a tip, shown each time it is
            // reported, and does not cancel the timeout.
            if (GatewayManage.getInstance().getDevice(xdevice.getMacAddress()) != null) {
                XlinkUtils.shortTips(getString(R.string.device_had_add) + xdevice.getMacAddress());
                return;
            }

            // Cancelled before the list is shown so the pending timeout cannot later replace the
            // list with the error layout.
            MyApp.mainHandler.removeCallbacks(runnable);
            showSearchSucceed();


            // Both scans use this listener, so one device can be reported more than once; contains
            // compares by Gateway.equals to decide whether it is already listed.
            if (!devices.contains(device)) {
                devices.add(device);
                adapter.notifyDataSetChanged();
            }
        }
    };


    private void setGatewayAccessKey(final Gateway gateway) {
        SecureRandom rand = new SecureRandom();
        // nextInt(800000000) gives 0 to 799999999, so the key ranges from 100000000 to 899999999
        // and always has nine digits, e.g. 0 becomes 100000000.
        accessKey = rand.nextInt(800000000) + 100000000;
        XlinkAgent.getInstance().setDeviceAccessKey(gateway.getXDevice(), accessKey, new SetDeviceAccessKeyListener() {

            @Override
            public void onSetLocalDeviceAccessKey(XDevice xDevice, int code, int extra) {
                // Proceeds only when the call succeeded and the device reports the key just
                // generated; a success with a different key does nothing and shows no tip.
                if (code == 0) {
                    if (accessKey == xDevice.getAccessKey()) {
                        gateway.setAccessKey(accessKey);
                        gateway.setIsAdmin(true);
                        subscribeDevice(gateway);
                    }
                } else {
                    // On a failed key change the app tries to connect with the generated key, and
                    // the connect result is ignored.
                    XlinkUtils.shortTips(R.string.set_access_key_error);
                    XlinkAgent.getInstance().connectDevice(xDevice, accessKey, new ConnectDeviceListener() {

                        @Override
                        public void onConnectDevice(XDevice xDevice, int result) {

                        }

                    });
                }

            }
        });
    }


    /**
     * Stores the gateway, makes it the home's selected gateway, connects, pushes the home and
     * opens success page 3. Both branches call updateHome; only when no gateway was selected is
     * the selection set before that call, and it is set again afterwards in every case.
     */
    private void saveLocalGW(Gateway gateway) {
        GatewayManage.getInstance().addDevice(gateway);
        MyApp.getApp().getSelectHome().setGateways(gateway);
        if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
            MyApp.getApp().getSelectHome().setSelectGw(gateway);
            HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
        } else {
            HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
        }
        MyApp.getApp().getSelectHome().setSelectGw(gateway);
        MyApp.getApp().connectDevice();
        HomeManage.getInstance().pushHome(null);
        ((AddDeviceActivity) getActivity()).openAddDeviceSuccess(3);


    }

    private void subscribeDevice(final Gateway gateway) {
        // Without a connection a dialog offers a retry, which calls this method again with the
        // same gateway; OK only closes it and leaves the gateway unsaved.
        if (!XlinkUtils.isConnected()) {
            subscribeDialog = CustomDialog.createCustomDialog(getActivity(), getString(R.string.wifi_conn_subtimeoit_hint), "",
                    getString(R.string.re_subscribe),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            subscribeDialog.dismiss();
                            subscribeDevice(gateway);
                        }
                    },
                    getString(R.string.ok_text),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            subscribeDialog.dismiss();
                        }
                    });
            subscribeDialog.show();
        } else {
            XlinkAgent.getInstance().subscribeDevice(gateway.getXDevice(), accessKey, new SubscribeDeviceListener() {

                @Override
                public void onSubscribeDevice(XDevice xDevice, int code) {
                    // The callback saves the gateway and opens the success page whatever the code
                    // is; the code is only shown in the tip.
                    XlinkUtils.shortTips("subscribeDevice:"+code);
                    GatewayManage.getInstance().addDevice(gateway);
                    MyApp.getApp().getSelectHome().setGateways(gateway);
                    if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
                        HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                    } else {
                        HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                    }
                    MyApp.getApp().getSelectHome().setSelectGw(gateway);
                    MyApp.getApp().connectDevice();
                    HomeManage.getInstance().pushHome(null);
                    XlinkUtils.shortTips("subscribeDevice  22222:");
                    ((AddDeviceActivity) getActivity()).openAddDeviceSuccess(3);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the selected row again clears the selection to -1 and turns the button back into
        // a rescan; tapping another row selects it and turns the button into add.
        if (adapter.getSelectPosition() == position) {
            adapter.setSelectPosition(-1);
            scan_btn.setText(R.string.research);
        } else {
            scan_btn.setText(R.string.add_gw_txt);
            adapter.setSelectPosition(position);
        }


    }

    @Override
    public void onClick(View v) {
        // The adapter is null until a gateway has been found, so before that the button only
        // rescans.
        if (adapter!=null&&adapter.getSelectPosition() != -1) {
            // This lookup feeds the log only; the next line reads the same position again.
            Gateway gw = devices.get(adapter.getSelectPosition());
            Log("GatWay" + gw.toString());
            setGatewayAccessKey(devices.get(adapter.getSelectPosition()));
        } else {
            scan();
        }
    }

}
