/*
 * Shows one room as a pull-to-refresh grid of its controllable devices, headed by a one-key tile
 * that switches the whole room, above a swipeable pager with one page per sensor and indicator
 * dots. onCreate reads the Room extra and builds the views and grid adapter. onResume reloads the
 * room from RoomManage, then initGridview rebuilds the device list and initSenseData rebuilds the
 * sensor pages. The receiver, registered between onResume and onPause, repeats that work on room
 * or Zigbee update broadcasts. Each sensor page carries its device ip as a view tag, and
 * setSenseInfo looks the device up again by that tag to draw current readings.
 */
package io.xlink.ldssmarthome.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.RoomDeviceGridAdapter;
import io.xlink.ldssmarthome.adapter.ViewPagerAdapter;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SortManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.task.GetDeviceInfoTask;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * this activity is room details page
 */

public class RoomDetailsActivity extends BaseFragmentActivity implements View.OnClickListener, ClickListener {

    /**
     * Pager adapter for the sensor pages; initSenseData creates it once and afterwards only passes
     * it new data.
     */
    ViewPagerAdapter sensePagerAdapter;
    /**
     * One inflated page per sensor of a supported type, each tagged under R.id.device_layout with
     * the device ip; initSenseData rebuilds it and setDeviceTitleView appends to it.
     */
    ArrayList<View> senseViews;
    private PullToRefreshGridView room_device_view;
    private RoomDeviceGridAdapter adapter;
    private TextView title_text;
    private Room room;
    /**
     * Grid contents: the one-key tile plus the room's controllable devices; positions from the
     * grid listeners index this list, so it must match what the adapter shows.
     */
    private ArrayList<Device> devices = new ArrayList<Device>();
    /**
     * Room-wide one-key tile; onClicked and onLongClicked compare against it with equals to tell
     * it apart from ordinary devices.
     */
    private Device device_open;
    private CustomDialog menu_dialog;
    private boolean isRefreshing = false;
    private ViewPager room_viewpager;
    /**
     * Sensor devices of the room as returned by RoomManage; a Zigbee update for a device outside
     * this list is ignored.
     */
    private ArrayList<Device> senseDevices;
    private View room_add_sensor;
    private View view_page_bg;
    /**
     * Built in onCreate only when a Room extra was given; registered in onResume and released in
     * onPause.
     */
    IntentFilter intentFilter;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Room update: take the room from the broadcast extra if it equals the shown one,
            // otherwise reload it by id, and close the page once the room no longer exists.
            if (intent.getAction().equals(Constant.BROADCAST_ROOM_UPDATA)) {
                if (room == null) {
                    finish();
                } else {
                    Serializable se = intent.getSerializableExtra("ROOM");
                    if (se != null) {
                        Room broadRoom = (Room) se;
                        // Updates for other rooms are ignored; Room.equals decides what counts as
                        // the same room.
                        if (broadRoom.equals(room)) {
                            room = broadRoom;
                            initGridview();
                            initSenseData();
                        }
                    } else {
                        room = RoomManage.getInstance().getRoom(room.getRoomId());
                        if (room == null) {
                            finish();
                        } else {
                            initGridview();
                            initSenseData();
                        }
                    }
                }
            } else if (intent.getAction().equals(Constant.BROADCAST_ZIGBEE_UPDATA)) {
                // Zigbee update: the grid is redrawn first, then, when the broadcast names a
                // device ip, only that sensor's page is touched.
                adapter.notifyDataSetChanged();
                Serializable se = intent.getSerializableExtra("device-ip");
                if (se != null) {
                    ByteArray ip = (ByteArray) se;
                    Device device = DeviceManage.getInstance().getDevice(ip);
                    if (device != null) {
                        // Only sensors of this room that also have the sensor product type go
                        // further.
                        if (!senseDevices.contains(device)) {
                            return;
                        }
                        if (device.getpType() != ByteConstant.DEVICE_PTYPE_SENSOR) {
                            return;
                        }
                        // initDevice holds the sensors that already own a page; such a page is
                        // redrawn only if it is the one on screen, because other pages are filled
                        // when swiped to through onPageSelected.
                        if (initDevice.contains(device)) {
                            View itemView = senseViews.get(room_viewpager.getCurrentItem());
                            if (itemView.getTag(R.id.device_layout) != null) {
                                if (itemView.getTag(R.id.device_layout) instanceof ByteArray) {
                                    if (ip.equals(itemView.getTag(R.id.device_layout))) {
                                        setSenseInfo(room_viewpager.getCurrentItem());
                                    }
                                }

                            }
                        } else {
                            // A sensor with no page yet gets one appended to the pager.
                            setDeviceTitleView(device);
                        }
                        toggleSense();
                    }
                } else {
                    // No device ip in the broadcast, so every sensor page is rebuilt.
                    initSenseData();
                }
            }
        }
    };
    private LinearLayout viewpager_point;
    /**
     * Indicator dots, one per page; filled only when there are two or more pages.
     */
    private ArrayList<ImageView> point_view = new ArrayList<ImageView>();
    /**
     * Sensors for which setDeviceTitleView inflated a page; the receiver uses it to choose between
     * redrawing and adding a page.
     */
    private ArrayList<Device> initDevice = new ArrayList<Device>();


    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            // Marks only the dot at the selected index; with fewer than two pages the list is
            // empty and nothing changes.
            for (int i = 0; i < point_view.size(); i++) {
                if (arg0 == i) {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_deep);
                } else {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_tint);
                }
            }
            // Readings are drawn when a page is selected, so a page shows fresh values each time
            // it comes into view.
            setSenseInfo(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Updates that arrive while the page is in the background are not received; the reload
        // below catches up on resume.
        registerReceiver(receiver, intentFilter);
        // The room is fetched again by id so that changes stored in RoomManage while this page was
        // away show on return.
        room = RoomManage.getInstance().getRoom(room.getRoomId());
        if (room == null) {
            finish();
        } else {
            initGridview();
            initSenseData();
        }
    }

    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.acticity_room_details_layout);
        // Without a Room extra the page cannot work, so it shows an error tip and closes.
        Serializable se = getIntent().getSerializableExtra("ROOM");
        if (se == null) {
            XlinkUtils.shortTips(getString(R.string.error_room));
            finish();
        } else {
            room = (Room) se;
            // device_open comes from DeviceManage for this room, and every later initGridview call
            // starts from it.
            device_open = DeviceManage.getInstance().getRoomOpenDevice(room);
            initView();
            initData();
            intentFilter = new IntentFilter(Constant.BROADCAST_ROOM_UPDATA);
            intentFilter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);

        }
    }

    private void initData() {
        // Sets the starting label; onClicked later swaps it between the one-key on and off strings
        // as the room is toggled.
        device_open.setName(getString(R.string.one_key_on));
        // The adapter starts with the empty devices list; initGridview, called from onResume,
        // fills it.
        adapter = new RoomDeviceGridAdapter(devices, this);
        adapter.setClickListener(this);
        room_device_view.setOverScrollMode(View.OVER_SCROLL_NEVER);
        room_device_view.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initGridview() {
        // The one-key tile goes in first, before RoomManage adds the room's control devices.
        devices.clear();
        // device_open is reassigned to whatever SortManage returns, so later equals checks and the
        // list refer to the same tile.
        device_open = SortManage.getInstance().getRoomDeviceSort(room, device_open);
        devices.add(device_open);
        // The returned list replaces the field, and setData hands that list, not the old one, to
        // the adapter.
        devices = RoomManage.getInstance().getRoomDetailsCtrlDevice(room, devices,false);
        // Order follows Device's natural ordering, which the one-key tile takes part in too.
        Collections.sort(devices);
        adapter.setData(devices);
        title_text.setText(room.getName());
    }

    private void initView() {
        findViewById(R.id.title_back).setOnClickListener(this);
        title_text = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.title_setting).setOnClickListener(this);
        title_text.setText(room.getName());
        viewpager_point = (LinearLayout) findViewById(R.id.viewpager_point);
        room_device_view = (PullToRefreshGridView) findViewById(R.id.device_grid_view);
        // Header and footer both use PullToRefreshHeader, whichever side is asked for.
        room_device_view.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {
            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return new PullToRefreshHeader(context);
            }
        });
        // Only a pull from the top of the grid starts a refresh.
        room_device_view.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        room_device_view.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean headerOrFooter) {
                // isRefreshing blocks overlapping pulls until refreshListener gets any reply.
                if (!isRefreshing) {
                    isRefreshing = true;
                    // The task is built with a null argument, and its run() is called in place
                    // before the status request is sent.
                    GetDeviceInfoTask getDeviceInfoTask = new GetDeviceInfoTask(null);
                    getDeviceInfoTask.run();
                    // The reply goes to refreshListener, which ends the spinner and clears
                    // isRefreshing.
                    CmdManage.getInstance().getDeviceListStatus(refreshListener,0,0);
                }
            }
        });
        room_viewpager = (ViewPager) findViewById(R.id.room_viewpager);
        view_page_bg = findViewById(R.id.view_page_bg);
        room_add_sensor = findViewById(R.id.room_add_sensor);
        // Non-admin users of the selected gateway lose the settings menu and the add-sensor entry;
        // when no home or gateway is selected, nothing is hidden.
        if (HomeManage.getInstance().getSelectHome() != null) {
            if (HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                if (!HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                    findViewById(R.id.title_setting).setVisibility(View.INVISIBLE);
                    room_add_sensor.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Ends the refresh on any reply without reading its contents; if no reply comes, isRefreshing
     * stays true and further pulls do nothing.
     */
    private LeedarsonPacketListener refreshListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            room_device_view.onRefreshComplete();
            isRefreshing = false;
        }
    };

    private void initSenseData() {
        // senseViews, initDevice and the dots are rebuilt from scratch, so this can run again on
        // every resume and broadcast.
        if (senseViews == null) {
            senseViews = new ArrayList<View>();
        }
        senseViews.clear();
        initDevice.clear();
        senseDevices = RoomManage.getInstance().getRoomDetailsSenseDevice(room);
        // Sensor types without a layout in setDeviceTitleView get no page, so senseViews can be
        // shorter than senseDevices.
        for (Device device : senseDevices) {
            setDeviceTitleView(device);
        }
        // The adapter and page listener are set only once; later calls just pass the rebuilt list.
        if (sensePagerAdapter == null) {
            sensePagerAdapter = new ViewPagerAdapter(this, senseViews);
            room_viewpager.setAdapter(sensePagerAdapter);
            room_viewpager.setOnPageChangeListener(onPageChangeListener);
        } else {
            sensePagerAdapter.setData(senseViews);
        }
        point_view.clear();
        viewpager_point.removeAllViews();
        // A single page shows no dots. For example, 3 pages give 3 dots with 5-pixel side margins,
        // and the first one is deep.
        if (senseViews.size() >= 2) {
            for (int i = 0; i < senseViews.size(); i++) {
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(layoutParams);
                point_view.add(imageView);
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.dot_deep);
                } else {
                    imageView.setBackgroundResource(R.drawable.dot_tint);
                }
                viewpager_point.addView(imageView);
            }
        }
        // Draws the page the pager currently shows; setSenseInfo checks the index against the
        // rebuilt list.
        setSenseInfo(room_viewpager.getCurrentItem());
        toggleSense();
    }

    private void toggleSense() {
        // With no sensor pages the add-sensor entry is shown and made clickable.
        if (senseViews == null || senseViews.size() == 0) {
            room_add_sensor.setOnClickListener(this);
            room_add_sensor.setVisibility(View.VISIBLE);
        } else {
            room_add_sensor.setVisibility(View.GONE);
        }
        // The background comes from the stored ROOM_COVER preference, turned into a string key for
        // IconManage.
        view_page_bg.setBackgroundResource(IconManage.getInstance().getHomeCover(SharedPreferencesUtil.queryIntValue(Constant.ROOM_COVER) + ""));
    }

    private void setDeviceTitleView(Device device) {
        if (senseViews == null) {
            senseViews = new ArrayList<View>();
        }
        View itemView = null;
        // Picks a layout by device type; infrared, door, temperature and humidity share
        // item_sense_temp and differ only in how setSenseInfo fills temp_value.
        switch (device.getType()) {
            case ByteConstant.DEVICE_TYPE_SENSOR_RAY://photosensitive
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_ray, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
            case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_pm25, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sensor_temp_humidity, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
                itemView = LayoutInflater.from(this).inflate(R.layout.item_sense_pir_light, null);
                break;
        }
        // Unknown types leave itemView null and are skipped, so initDevice only holds sensors that
        // own a page.
        if (itemView != null) {
            // The page keeps only the ip; the Device is looked up again each time the page is
            // drawn.
            itemView.setTag(R.id.device_layout, device.getIp());
            initDevice.add(device);
            senseViews.add(itemView);
            if (sensePagerAdapter != null) {
                sensePagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setSenseInfo(int item) {
        // An out-of-range index only logs; otherwise the page's tag must be a ByteArray that names
        // a known device.
        if (senseViews != null && item < senseViews.size()) {
            View itemView = senseViews.get(item);
            if (itemView.getTag(R.id.device_layout) != null) {
                if (itemView.getTag(R.id.device_layout) instanceof ByteArray) {
                    ByteArray ip = (ByteArray) itemView.getTag(R.id.device_layout);
                    Device device = DeviceManage.getInstance().getDevice(ip);
                    if (device != null) {
                        TextView sense_name = (TextView) XlinkUtils.getAdapterView(itemView, R.id.sense_name);
                        sense_name.setText(device.getName() + "");
                        switch (device.getType()) {
                            case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE: {
                                TextView temp_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                                TextView humidity_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.humidity_value);
                                // Humiture: D22 is humidity and D20 temperature, both in
                                // hundredths, so D22 of 4550 shows 45.5% and D20 of 2350 shows
                                // 23.5° with the pattern 0.0.
                                double hum = (double) device.getD22() / 100.0;
                                humidity_value.setText(XlinkUtils.getDecimalFormatString("0.0", hum) + "%");
                                double temph = (double) device.getD20() / 100.0;
                                temp_value.setText(XlinkUtils.getDecimalFormatString("0.0", temph) + "\u00B0");
                                break;
                            }
                            case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
                                TextView door_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                                // Door: D20 equal to 2 shows UNLOCK and any other value shows
                                // LOCK; the text is set to 21sp because a word replaces a number.
                                if (device.getD20() == 2) {
                                    door_value.setText("UNLOCK");
                                } else {
                                    door_value.setText("LOCK");
                                }
                                door_value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                                break;
                            case ByteConstant.DEVICE_TYPE_SENSOR_RAY: {
                                TextView sense_ray_rank = (TextView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_rank);
                                ImageView sense_ray_image = (ImageView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_image);
                                // A negative reading is taken as an unsigned 16-bit value, so -1
                                // becomes 65535 and -100 becomes 65436, both in the daytime band.
                                int ray = device.getD20();
                                if (ray < 0) {
                                    ray = 65536 + ray;
                                }
                                // Bands: under 30 is night, 30 to 99 is dusk, and 100 and up is
                                // daytime.
                                if (ray < 30) {
                                    sense_ray_rank.setText(R.string.night);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_evening);
                                } else if (ray < 100) {
                                    sense_ray_rank.setText(R.string.dusk);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_dusk);
                                } else {
                                    sense_ray_rank.setText(R.string.daytime);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_daytime);
                                }
                                break;
                            }
                            case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
                                TextView infr_value1 = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                                // Infrared always shows the active string; no reading is used.
                                infr_value1.setText(R.string.active);
                                infr_value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                                break;
                            case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
                                TextView temp_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                                // Temperature in hundredths: a D20 of 2350 shows 23.5°.
                                double temp = (double) device.getD20() / 100.0;
                                temp_value.setText(XlinkUtils.getDecimalFormatString("0.0", temp) + "\u00B0");
                                break;
                            case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
                                TextView h_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.temp_value);
                                // Unlike the humiture case, the humidity-only sensor keeps its
                                // value in D20, also in hundredths: 6000 shows 60.0%.
                                double h = (double) device.getD20() / 100.0;
                                h_value.setText(XlinkUtils.getDecimalFormatString("0.0", h) + "%");
                                break;
                            case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
                                TextView sense_pm25_rank = (TextView) XlinkUtils.getAdapterView(itemView, R.id.pm_rank);
                                TextView sense_pm25_value = (TextView) XlinkUtils.getAdapterView(itemView, R.id.pm_value);
                                int pm25 = device.getD20();
                                // PM2.5 bands: up to 70 is well, 71 to 150 is general, and above
                                // 150 is worse, so 120 shows general; the raw D20 value is printed
                                // unscaled.
                                if (pm25 <= 70) {
                                    sense_pm25_rank.setText(R.string.well);
                                } else if (pm25 > 70 && pm25 <= 150) {
                                    sense_pm25_rank.setText(R.string.general);
                                } else if (pm25 > 150) {
                                    sense_pm25_rank.setText(R.string.worse);
                                }
                                sense_pm25_value.setText(pm25 + "");
                                break;
                            case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
                                TextView sense_ray_rank = (TextView) XlinkUtils.getAdapterView(itemView, R.id.light_status);
                                ImageView sense_ray_image = (ImageView) XlinkUtils.getAdapterView(itemView, R.id.sense_ray_image);
                                // Brightness comes from D22 here, with the same unsigned 16-bit
                                // correction and bands as the ray case.
                                int ray1 = device.getD22();
                                if (ray1 < 0) {
                                    ray1 = 65536 + ray1;
                                }
                                if (ray1 < 30) {
                                    sense_ray_rank.setText(R.string.night);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_evening);
                                } else if (ray1 < 100) {
                                    sense_ray_rank.setText(R.string.dusk);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_dusk);
                                } else {
                                    sense_ray_rank.setText(R.string.daytime);
                                    sense_ray_image.setImageResource(R.drawable.sense_ray_daytime);
                                }
                        }
                    }
                }

            }
        } else {
            Log("setSenseInfo item>senseViews size" + senseViews);
        }
    }

    private void showMenuDialog() {
        // The menu dialog is built once and reused; its buttons lead back into onClick.
        if (menu_dialog == null) {
            menu_dialog = CustomDialog.createMenuDialog(this,
                    R.layout.room_menu_layout);
            menu_dialog.findViewById(R.id.menu_cancel).setOnClickListener(this);
            menu_dialog.findViewById(R.id.menu_sort).setOnClickListener(this);
            menu_dialog.findViewById(R.id.menu_edit).setOnClickListener(this);
            View changeCoverView = menu_dialog.findViewById(R.id.menu_change_cover);
            changeCoverView.setVisibility(View.VISIBLE);
            changeCoverView.setOnClickListener(this);
        }
        menu_dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Every click closes the menu first, so a menu action leaves no dialog open behind the
        // page it starts.
        if (menu_dialog != null) {
            menu_dialog.dismiss();
        }
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.title_setting:
                showMenuDialog();
                break;
            case R.id.room_add_sensor:
                Intent intent = new Intent(this, RoomAddSensorActivity.class);
                intent.putExtra("ROOM", room);
                startActivity(intent);
                break;
            case R.id.menu_edit:
                Intent intent2 = new Intent(this, AddRoomActivity.class);
                intent2.putExtra("ROOM", room);
                startActivity(intent2);
                break;
            case R.id.menu_sort:
                Intent intent1 = new Intent(this, SortActivity.class);
                intent1.putExtra(Constant.INTENT_TYPE, 4);
                intent1.putExtra("ROOM", room);
                // SortActivity gets the current grid list, including the one-key tile.
                intent1.putExtra("devices", devices);
                startActivity(intent1);
                break;
            case R.id.menu_change_cover:
                // Passes 3 as EXTRA_DATA; toggleSense reads the stored cover on the next sensor
                // rebuild.
                startActivity(new Intent(this, SelectCoverActivity.class).putExtra(Constant.EXTRA_DATA, 3));
                break;
        }
    }

    /**
     * The control page is told which device to show only through its ip.
     */
    public void openControlActivity(Device device) {
        Intent intent2 = new Intent(this,
                ControlDeviceActivity.class);
        intent2.putExtra("device-ip", device.getIp());
        startActivity(intent2);
    }

    @Override
    public void onClicked(View v, int position) {
        // position indexes devices, which is the list the adapter received in setData.
        Device device = devices.get(position);
        if (device.equals(device_open)) {
            // One-key tile: the local open state and label flip at once, then a room-wide off
            // command (with 0) or on command (with 1) is sent by room id, and the grid redraws
            // without waiting for a reply.
            if (device.isOpen()) {
                device.setName(getString(R.string.one_key_on));
                device.getDeviceCtrl().setOpen(false);
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), ByteConstant.TYPE_CTRL_OFF, 0, null);
            } else {
                device.setName(getString(R.string.one_key_off));
                device.getDeviceCtrl().setOpen(true);
                CmdManage.getInstance().roomCtrlDevice(room.getRoomId(), ByteConstant.TYPE_CTRL_ON, 1, null);
            }
            adapter.notifyDataSetChanged();
        } else {
            // Any other tile is passed to DeviceManage.deviceCtrl with no callback.
            DeviceManage.getInstance().deviceCtrl(device, null);
        }
    }

    @Override
    public boolean onLongClicked(View v, int position) {
        Device device = devices.get(position);
        // A normal device opens its control page; the tile opens CommonActivity with 103, the room
        // and the current one-key state. Returning true consumes the long press.
        if (!device.equals(device_open)) {
            openControlActivity(device);
        } else {
           startActivity(CommonActivity.initIntent(this, 103)
                   .putExtra("ROOM", room)
                   .putExtra(Constant.EXTRA_DATA, device_open.isOpen()));
        }
        return true;
    }

}
