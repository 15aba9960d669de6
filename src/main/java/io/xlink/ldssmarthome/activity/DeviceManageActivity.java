/*
 * Shows the device-management menu for the selected home, with one entry per device category that
 * appears only when at least one device of that category exists. initWidget finds and wires the
 * views in onCreate. updateUi sets their visibility on every onResume, and again on each zigbee
 * update broadcast that arrives while the screen is in front. onClickListener sends taps to the
 * list and add screens. The receiver is registered in onResume and unregistered in onPause, so
 * those two calls must stay paired.
 */
package io.xlink.ldssmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

public class DeviceManageActivity extends BaseActivity {

    private View manage_smrat_light;
    private View manage_sensor;
    private View manage_socket;
    private View manage_curtain;

    private View device_manage_gw;
    private View manage_wall_ctrl;

    /**
     * Built in onCreate from the zigbee update action; onResume relies on it being non-null when
     * it registers the receiver.
     */
    IntentFilter intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_manage);
        initWidget();
        intentFilter = new IntentFilter(Constant.BROADCAST_ZIGBEE_UPDATA);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing before registering picks up changes made while paused, since no broadcasts
        // are received between onPause and the next onResume.
        updateUi();
        registerReceiver(mBroadcastReceiver, intentFilter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Each category entry is VISIBLE when DeviceManage reports a device of that type and GONE
     * otherwise. For example, a home with only sockets shows just the socket entry, plus the
     * gateway entry if the home has a gateway.
     */
    private void updateUi() {
        if (DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_LIGHT)) {
            manage_smrat_light.setVisibility(View.VISIBLE);
        } else {
            manage_smrat_light.setVisibility(View.GONE);
        }
        if (DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_SENSOR)) {
            manage_sensor.setVisibility(View.VISIBLE);
        } else {
            manage_sensor.setVisibility(View.GONE);
        }
        if (DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_WALL)) {
            manage_wall_ctrl.setVisibility(View.VISIBLE);
        } else {
            manage_wall_ctrl.setVisibility(View.GONE);
        }

        if (DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_SOCKET)) {
            manage_socket.setVisibility(View.VISIBLE);
        } else {
            manage_socket.setVisibility(View.GONE);
        }

        // The gateway entry depends on the selected home's gateway list rather than on
        // DeviceManage, and an empty list hides it.
        if (HomeManage.getInstance().getSelectHome().getGateways().size() == 0) {
            device_manage_gw.setVisibility(View.GONE);
        } else {
            device_manage_gw.setVisibility(View.VISIBLE);
        }

        if (DeviceManage.getInstance().isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_CURTAIN)) {
            manage_curtain.setVisibility(View.VISIBLE);
        } else {
            manage_curtain.setVisibility(View.GONE);
        }
    }

    @Override
    public void initWidget() {
        manage_wall_ctrl = findViewById(R.id.manage_wall_ctrl);
        manage_wall_ctrl.setOnClickListener(this);
        findViewById(R.id.add_device_btn).setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        manage_smrat_light = findViewById(R.id.manage_smrat_light);
        manage_smrat_light.setOnClickListener(this);
        manage_sensor = findViewById(R.id.manage_sensor);
        manage_sensor.setOnClickListener(this);
        manage_socket = findViewById(R.id.manage_socket);
        manage_socket.setOnClickListener(this);
        manage_curtain = findViewById(R.id.manage_curtain);
        manage_curtain.setOnClickListener(this);
        findViewById(R.id.device_cameralist_lay).setOnClickListener(this);
        device_manage_gw = findViewById(R.id.device_manage_gw);
        device_manage_gw.setOnClickListener(this);
        findViewById(R.id.device_manage_nest).setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        } else if (v.getId() == R.id.add_device_btn) {

            startActivity(new Intent(this, AddDeviceActivity.class));

        } else if (v.getId() == R.id.device_cameralist_lay) {
            // the camera list entry does nothing here
        } else if (v.getId() == R.id.device_manage_nest) {
            startActivity(new Intent(this, NestParentActivity.class));
        } else {

            // Every remaining entry needs a gateway: with none selected a tip is shown, and with
            // an offline one the error screen opens instead of the list.
            if (MyApp.getApp().getSelectGw() == null) {
                XlinkUtils.shortTips(getString(R.string.add_gw_device));
                return;
            }

            if (!MyApp.getApp().getSelectGw().isOnline()) {
                startActivity(new Intent(this, ErrorActivity.class));
                return;
            }


            switch (v.getId()) {
                case R.id.add_device_btn:
                    startActivity(new Intent(this, AddDeviceActivity.class));
                    break;
                case R.id.manage_smrat_light: {
                    Intent intent = new Intent(this, DeviceListActivity.class);
                    // This must match the isHaveTypeDevice(ByteConstant.DEVICE_PTYPE_LIGHT) check that makes this entry visible.
                    intent.putExtra(Constant.INTENT_TYPE, ByteConstant.DEVICE_PTYPE_LIGHT);
                    intent.putExtra(Constant.INTENT_TITLE, this.getString(R.string.smart_light_device));
                    startActivity(intent);
                    break;
                }
                case R.id.manage_wall_ctrl: {
                    Intent intent = new Intent(this, DeviceListActivity.class);
                    intent.putExtra(Constant.INTENT_TYPE, ByteConstant.DEVICE_PTYPE_WALL);
                    intent.putExtra(Constant.INTENT_TITLE, this.getString(R.string.wall_ctrl));
                    startActivity(intent);
                    break;
                }
                case R.id.manage_sensor: {
                    Intent intent = new Intent(this, DeviceListActivity.class);
                    intent.putExtra(Constant.INTENT_TYPE, ByteConstant.DEVICE_PTYPE_SENSOR);
                    intent.putExtra(Constant.INTENT_TITLE, this.getString(R.string.sensor_device));
                    startActivity(intent);
                    break;
                }
                case R.id.manage_socket: {


                    Intent intent = new Intent(this, DeviceListActivity.class);
                    intent.putExtra(Constant.INTENT_TYPE, ByteConstant.DEVICE_PTYPE_SOCKET);
                    intent.putExtra(Constant.INTENT_TITLE, this.getString(R.string.smart_socket));
                    startActivity(intent);
                    break;
                }

                case R.id.manage_curtain: {


                    Intent intent = new Intent(this, DeviceListActivity.class);
                    intent.putExtra(Constant.INTENT_TYPE, ByteConstant.DEVICE_PTYPE_CURTAIN);
                    intent.putExtra(Constant.INTENT_TITLE, this.getString(R.string.smart_curmain));
                    startActivity(intent);
                    break;
                }

                case R.id.device_cameralist_lay:
                    openCameraList();
                    break;

                case R.id.device_manage_gw: {
                    Intent intent = new Intent(this, GatewayListActivity.class);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    public void openCameraList() {
    }


    /**
     * Fires for the zigbee update action while registered; the action is checked again before
     * refreshing, and the refresh is skipped when the inherited isDestroy flag is set.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {

                if (!isDestroy) {
                    updateUi();
                }
            }
        }
    };
}
