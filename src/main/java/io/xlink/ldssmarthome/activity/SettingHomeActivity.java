/*
 * Edits the currently selected home: renames it, opens the menu cover picker, switches which of
 * its gateways is active, reconnects, and deletes the home. Gateway changes and reconnects set
 * isConnecting and then wait for a device connect-status broadcast. The receiver either confirms
 * success or swaps the home view for an error view. Edits are written through
 * HomeManage.updateHome and then pushHome(null), and deletion also drops each gateway from
 * GatewayManage and reconnects shortly after.
 */
package io.xlink.ldssmarthome.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.SelectGWAdapter;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;

import java.util.ArrayList;

public class SettingHomeActivity extends BaseActivity {

    private EditText home_setting_name;
    private ListView gw_listview;
    private View delete_home_btn;
    /**
     * The selected home's gateway list; the list view's positions index into it.
     */
    ArrayList<Gateway> gateways;
    /**
     * The gateway tapped in the list, held until the change dialog's confirm button applies it.
     */
    private Gateway onClickGateway;
    private View connect_device_error_layout;
    private View home_layout;
    private ImageView mCoverView;
    private SelectGWAdapter adapter;
    /**
     * True only while a reconnect or gateway switch started here is pending, so unrelated failure
     * broadcasts do not show the error view.
     */
    private boolean isConnecting = false;
    private Dialog dialog;



    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
                // -3: gateway connected
                if (intent.getIntExtra("status", -1) == -3) {
                    // The adapter is only created when the home had a selected gateway at start,
                    // so in the no-gateway layout a success broadcast changes nothing.
                    if (adapter != null) {
                        adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
                        adapter.notifyDataSetChanged();
                        ToastHelper.makeText(getString(R.string.gw_connect_succ));
                        connect_device_error_layout.setVisibility(View.GONE);
                        home_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Clearing the flag means only the first failure after an attempt switches the
                    // layout; later failures are ignored until a new reconnect or switch.
                    if(isConnecting) {
                        isConnecting=false;
                        connect_device_error_layout.setVisibility(View.VISIBLE);
                        home_layout.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    View no_gw_tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidget();
    }

    @Override
    public void onClickListener(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.place_image_cover:
                // 2 tells SelectCoverActivity to edit the menu cover; onResume then redraws the
                // image from the saved index.
                startActivity(new Intent(this, SelectCoverActivity.class).putExtra(Constant.EXTRA_DATA, 2));
                break;
            case R.id.reconnect_btn:
                isConnecting=true;
                MyApp.getApp().connectDevice();
                break;
            case R.id.delete_home_btn:
                showDialog(getString(R.string.delete_home_tip));
                break;
            case R.id.home_set_save:
                // While the connect error view is showing, save just closes without reading the
                // name field.
                if(connect_device_error_layout.getVisibility()==View.VISIBLE){
                    finish();
                }else {
                    String name = home_setting_name.getText().toString().trim();
                    // The name is trimmed first, so whitespace-only counts as empty; a
                    // 15-character name is rejected, while 14 characters are accepted.
                    if (name.length() == 0) {
                        XlinkUtils.shortTips(getString(R.string.enter_home_name));
                        return;
                    } else if(name.length()>14) {
                        XlinkUtils.shortTips(getString(R.string.home_name_too_long));
                        return;
                    }else if(!name.equals(""+MyApp.getApp().getSelectHome().getName())){
                        MyApp.getApp().getSelectHome().setName(name);
                        HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                        HomeManage.getInstance().pushHome(null);
                    }
                    finish();
                }
                break;
            case R.id.btn_confirm:
                // Order matters here. switchoverGW runs before the home records the new gateway,
                // the home is saved, and only then is a connection started and the list highlight
                // moved.
                isConnecting=true;
                dialog.dismiss();
                MyApp.getApp().switchoverGW();
                MyApp.getApp().getSelectHome().setSelectGw(onClickGateway);
                HomeManage.getInstance().updateHome(MyApp.getApp().getSelectHome());
                MyApp.getApp().connectDevice();
                adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
                adapter.notifyDataSetChanged();
                HomeManage.getInstance().pushHome(null);
                break;
        }

    }

    @Override
    public void initWidget() {
        setContentView(R.layout.activity_home_setting_layout);
        findViewById(R.id.reconnect_btn).setOnClickListener(this);
        connect_device_error_layout = findViewById(R.id.connect_device_error_layout);
        home_layout = findViewById(R.id.home_layout);
        mCoverView = (ImageView) findViewById(R.id.place_image_cover);
        mCoverView.setOnClickListener(this);
        findViewById(R.id.home_set_save).setOnClickListener(this);
        no_gw_tips = findViewById(R.id.no_gw_tips);
        home_setting_name = (EditText) findViewById(R.id.home_setting_name);
        gw_listview = (ListView) findViewById(R.id.gw_listview);
        delete_home_btn = findViewById(R.id.delete_home_btn);
        delete_home_btn.setOnClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        home_setting_name.setText("" + MyApp.getApp().getSelectHome().getName());
        // With fewer than two homes the delete button is hidden, so the last home cannot be
        // removed from this screen.
        if (HomeManage.getInstance().getHomeList().size() < 2) {
            delete_home_btn.setVisibility(View.GONE);
        }
        initGw();

        // The receiver is registered here and removed in onDestroy, so broadcasts are received for
        // the whole life of the activity, including while it is in the background.
        IntentFilter filter = new IntentFilter(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, including after the cover picker, so the image shows the latest
        // MENU_COVER index saved there.
        mCoverView.setImageResource(IconManage.getInstance().getCommonCovers().get(SharedPreferencesUtil.queryIntValue(Constant.MENU_COVER)).getImageId());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    private void initGw() {
        // With no selected gateway, the list and its adapter are never set up and a tip is shown
        // instead.
        if (MyApp.getApp().getSelectHome().getSelectGw() == null) {
            gw_listview.setVisibility(View.GONE);
            no_gw_tips.setVisibility(View.VISIBLE);

        } else {
            no_gw_tips.setVisibility(View.GONE);
            gw_listview.setVisibility(View.VISIBLE);

            gateways = MyApp.getApp().getSelectHome().getGateways();
            adapter = new SelectGWAdapter(this, gateways);
            adapter.setSelectGw(MyApp.getApp().getSelectHome().getSelectGw());
            gw_listview.setAdapter(adapter);
            gw_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Gateway gateway = gateways.get(position);
                    onClickGateway = gateway;
                    // Tapping the gateway already in use does nothing. Any other gateway opens a
                    // confirmation dialog with its password-reset view hidden, and the activity is
                    // passed in so the btn_confirm case applies the change.
                    if (!gateway.equals(MyApp.getApp().getSelectHome().getSelectGw())) {
                        dialog = CustomDialog.createResetTipsDialog(SettingHomeActivity.this,
                                getString(R.string.change_gw_tips),
                                SettingHomeActivity.this);
                        dialog.findViewById(R.id.reset_password).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void showDialog(String tips) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(tips);
        builder.setTitle(R.string.notice);
        // The negative button, labeled with the confirm text, performs the deletion; the neutral
        // button is cancel and has no listener.
        builder.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Home home = MyApp.getApp().getSelectHome();
                if (home.getGateways() != null) {
                    // Each gateway of the home is removed from GatewayManage, and switchoverGW
                    // runs for the one the selected home has active.
                    for (Gateway g : home.getGateways()) {
                        GatewayManage.getInstance().removeDevice(g.getMacAddress());

                        if (g.equals(HomeManage.getInstance().getSelectHome().getSelectGw())) {
                            MyApp.getApp().switchoverGW();
                        }
                    }
                }
                CmdManage.getInstance().removeTasks();
                HomeManage.getInstance().deleteHome(home);
                HomeManage.getInstance().pushHome(null);
                // connectDevice is delayed 200 ms on the main handler, after the home has been
                // deleted, while the activity finishes at once.
                MyApp.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApp.getApp().connectDevice();
                    }
                }, 200);
                finish();
            }
        });
        builder.setNeutralButton(R.string.cancel, null);
        builder.create().show();
    }

}
