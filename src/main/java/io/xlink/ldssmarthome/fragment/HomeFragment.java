/*
 * Drives the home screen: a pager of sensor cards at the top, three scene buttons, and a
 * pull-to-refresh grid of shortcuts to rooms, scenes and devices. onCreateView builds the views
 * and loads the first data. onResume registers a broadcast receiver and rebuilds sensors,
 * shortcuts and scene states, and onPause unregisters it, so updates arrive only while the
 * fragment is resumed. Shortcut order is kept in the "SHORTCUT" preference and sensor card order
 * in "SCENE_SF". Each shortcut slot is resolved to the live Room, Device or MasterScene it
 * matches. Taps then control that object or open an editor, and edits are limited to gateway
 * administrators.
 */
package io.xlink.ldssmarthome.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.activity.AddRoomActivity;
import io.xlink.ldssmarthome.activity.AddSceneActivity;
import io.xlink.ldssmarthome.activity.AddShortcutActivity;
import io.xlink.ldssmarthome.activity.CommonActivity;
import io.xlink.ldssmarthome.activity.ControlDeviceActivity;
import io.xlink.ldssmarthome.activity.HomeSettingActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.activity.RoomDetailsActivity;
import io.xlink.ldssmarthome.activity.SceneTipsActivity;
import io.xlink.ldssmarthome.adapter.HomeGridViewAdapter;
import io.xlink.ldssmarthome.adapter.ViewPagerAdapter;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.bean.Shortcut;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.dao.BaseFragment;
import io.xlink.ldssmarthome.dao.ClickListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.manage.NestManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.manage.ShortcutManage;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.task.GetSlaveSceneTask;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.widget.pulltorefresh.IPullToRefresh;
import io.xlink.widget.pulltorefresh.LoadingLayout;
import io.xlink.widget.pulltorefresh.PullToRefreshBase;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;
import io.xlink.widget.pulltorefresh.PullToRefreshHeader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Must be hosted by MainActivity, because getAct casts the host activity and several handlers call
 * MainActivity methods through it.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**
     * viewpage_layout holds the sensor pager and add_home_layout holds the prompt to add sensors.
     * toggleSensor shows one of them, depending on whether any sensor card exists.
     */
    private View viewpage_layout, add_home_layout;
    private ViewPager home_viewpager;
    private ImageView home_title_bg;
    private TextView title_text;
    private ViewPagerAdapter sensePagerAdapter;
    /**
     * One inflated card per shown sensor, in the order setSceneSort returns. Each card's
     * R.id.device_layout tag holds its device ip, which is how the receiver and setSenseInfo find
     * the device behind a page.
     */
    private ArrayList<View> senseViews;

    private View scene_home, scene_security, scene_nightly, scene_away;
    private PullToRefreshGridView home_gridview;
    /**
     * Shortcut definitions from ShortcutManage, reordered by sortShortcut. The grid's click
     * handlers treat the index equal to its size as the slot after the last shortcut, which opens
     * AddShortcutActivity.
     */
    private ArrayList<Shortcut> shortcuts;
    /**
     * Raw list parallel to shortcuts. Slot i starts as shortcuts.get(i) and is replaced by the
     * Room, Device or MasterScene it matches. The adapter was created with this same list, and the
     * click handlers choose an action by the runtime type of the slot.
     */
    private ArrayList shortcutObj = new ArrayList();
    private HomeGridViewAdapter homeGridAdapter;
    private LinearLayout viewpager_point;
    /**
     * One dot per sensor card, filled only when there are two or more cards; onPageSelected fills
     * the dot at the selected index and tints the rest.
     */
    private ArrayList<ImageView> point_view = new ArrayList<ImageView>();
    private Dialog dialog, getSceneInfoDialog;
    /**
     * Built in onCreate and used in onResume to register mBroadcastReceiver for the scene, zigbee,
     * shortcut and room update actions.
     */
    IntentFilter filter;
    /**
     * Keeps the screen in step with broadcast data changes. It redraws sensor cards on zigbee
     * updates, re-resolves the shortcut grid on shortcut, room, scene and device changes, and
     * refreshes the scene buttons on scene changes.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Constant.BROADCAST_ZIGBEE_UPDATA)) {
                // An update carrying a device ip redraws at most one card; an update without it
                // rebuilds every sensor card.
                Serializable serializable = intent.getSerializableExtra("device-ip");
                if (serializable != null) {
                    ByteArray ip = (ByteArray) serializable;
                    Device device = DeviceManage.getInstance().getDevice(ip);
                    // Only sensor devices reach the card logic; updates for other devices skip it
                    // but still reach the shortcut matching below.
                    if (device != null && device.getpType() == ByteConstant.DEVICE_PTYPE_SENSOR) {
                        // A device is redrawn only if it has a card and that card is the page on
                        // screen. Cards off screen get fresh values when onPageSelected calls
                        // setSenseInfo.
                        if (initDevice.contains(device)) {
                            View v = senseViews.get(home_viewpager.getCurrentItem());
                            if (v.getTag(R.id.device_layout) != null && v.getTag(R.id.device_layout) instanceof ByteArray) {
                                if (ip.equals(v.getTag(R.id.device_layout))) {
                                    Log("mBroadcastReceiver");
                                    setSenseInfo(home_viewpager.getCurrentItem());
                                }
                            }
                        }
                        // Runs for every sensor update, so the pager and the add-sensor prompt can
                        // swap when the card count changes between zero and non-zero.
                        toggleSensor();
                    }
                } else {
                    Log("mBroadcastReceiver");
                    initSenseData();
                }

                // Shortcut slots are resolved against devices only once DeviceManage reports its
                // data as loaded.
                if (DeviceManage.getInstance().isInitData()) {
                    ArrayList<Device> list = DeviceManage.getInstance().getDevices();
                    boolean isNeedRefresh = false;
                    // 对比快捷列表设备数据，刷新页面
                    if (list.size() > 0) {
                        // shortcutObj.set(i, …) needs shortcutObj to be at least as long as
                        // shortcuts. keepSame restores that when the two lists have drifted apart;
                        // otherwise set would throw IndexOutOfBoundsException.
                        keepSame();
                        for (int i = 0; i < shortcuts.size(); i++) {
                            for (Device device2 : list) {
                                // Relies on Shortcut.equals to say whether a shortcut refers to
                                // this device. A match swaps the live Device object into the slot,
                                // so the grid shows its current state.
                                if (shortcuts.get(i).equals(device2)) {
                                    shortcutObj.set(i, device2);
                                    isNeedRefresh = true;

                                }
                            }
                        }
                    }
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }

            } else if (TextUtils.equals(action, Constant.BROADCAST_SHORTCUT_UPDATE)) {
                // 快捷列表刷新
                shortcuts = ShortcutManage.getInstance().getShortcuts();
                // Same steps as initShortcut: reorder by the saved order, reset every slot to its
                // Shortcut, then resolve the slots. An empty list still pushes the empty slots, so
                // the grid clears.
                sortShortcut();
                shortcutObj.clear();
                shortcutObj.addAll(shortcuts);
                if (shortcuts.size() == 0) {
                    homeGridAdapter.setShortcuts(shortcutObj);
                } else {
                    // 设备对比
                    boolean isNeedRefresh = matchShortcut();
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }

            } else if (TextUtils.equals(action, Constant.BROADCAST_ROOM_UPDATA)) {
                // 房间更改，对比
                ArrayList<Room> list = RoomManage.getInstance().getRooms();
                // Nothing is matched when either list is empty, and the grid is left as it is.
                if (shortcuts.size() != 0 && list.size() != 0) {

                    keepSame();
                    boolean isNeedRefresh = false;
                    for (int i = 0; i < shortcuts.size(); i++) {
                        for (Room room : list) {
                            if (shortcuts.get(i).equals(room)) {
                                shortcutObj.set(i, room);
                                isNeedRefresh = true;
                            }
                        }
                    }
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }
            } else if (TextUtils.equals(action, Constant.BROADCAST_SCENE_UPDATA)) {
                // 场景更改，对比
                initScene();
                // initScene above has already refreshed the three scene buttons; here the scene
                // shortcuts are swapped for the updated MasterScene objects.
                ArrayList<MasterScene> list = SceneManage.getInstance().getScenes();
                if (shortcuts.size() != 0 && list.size() != 0) {
                    keepSame();
                    boolean isNeedRefresh = false;
                    for (int i = 0; i < shortcuts.size(); i++) {
                        for (MasterScene room : list) {
                            if (shortcuts.get(i).equals(room)) {
                                shortcutObj.set(i, room);
                                isNeedRefresh = true;
                            }
                        }
                    }
                    if (isNeedRefresh) {
                        homeGridAdapter.setShortcuts(shortcutObj);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is built once per fragment instance, while registration happens on every
        // onResume.
        filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_SCENE_UPDATA);
        filter.addAction(Constant.BROADCAST_ZIGBEE_UPDATA);
        filter.addAction(Constant.BROADCAST_SHORTCUT_UPDATE);
        filter.addAction(Constant.BROADCAST_ROOM_UPDATA);

    }

    public HomeFragment() {
    }

    /**
     * A long press on the home, away or rest button opens the scene editor for the scene with that
     * button's name. A non-admin user on a selected gateway gets a tip and the press is consumed.
     * When no scene has that name, false is returned and the press is left unconsumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            MasterScene masterScene = null;
            switch (v.getId()) {
                case R.id.scene_home:
                    // Scenes are looked up through getNameScene, using the localized button label
                    // as the key.
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_home));
                    break;
                case R.id.scene_away:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_away));
                    break;
                case R.id.scene_nightly:
                    masterScene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_rest));
                    break;
            }
            // The admin check runs before the null check, so a non-admin long press is consumed
            // even for a button that has no scene.
            if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                    && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                XlinkUtils.shortTips(getString(R.string.scene_no_administrator));
                return true;
            }
            if (masterScene == null) {
                return false;
            }
            // clickScene is stored before the task starts, because getSlaveSceneListener reads it
            // when the reply arrives.
            clickScene = masterScene;
            // A scene whose details are already loaded opens the editor at once with its id.
            // Otherwise the sub-scenes are fetched first behind a progress dialog, and
            // getSlaveSceneListener opens the editor.
            if (masterScene.isInitDate()) {
                Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                intent.putExtra("SCENE", masterScene.getSceneId());
                startActivity(intent);
            } else {
                // 场景详情未加载，先请求子场景
                isGetSlave = true;
                getSceneInfoDialog = CustomDialog.createProgressDialog(getAct(), null, getString(R.string.getting_scene_detail));
                GetSlaveSceneTask mGetSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveSceneListener);
                mGetSlaveSceneTask.run();
            }

            return true;
        }
    };
    /**
     * Handles a tap on a scene button. An existing scene is triggered, and a missing one leads a
     * user who may edit to the create screens.
     */
    private View.OnClickListener scene_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String name = null;
            Intent intent = new Intent();
            switch (v.getId()) {
                case R.id.scene_home:
                    name = getString(R.string.scene_home);
                    break;
                case R.id.scene_away:
                    name = getString(R.string.scene_away);
                    break;
                case R.id.scene_nightly:
                    name = getString(R.string.scene_rest);
                    break;
            }
            // scene_security has no case in the switch, but its click listener is replaced in
            // initView, so this handler only sees the other three buttons.
            MasterScene masterScene = SceneManage.getInstance().getNameScene(name);

            if (masterScene == null) {
                // Creation is blocked only when a selected gateway reports no admin; with no home
                // or gateway selected, the user goes on to the create screens.
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                        && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                    dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice), getString(R.string.scene_no_administrator),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    intent.putExtra("NAME", name);
                    // When SceneManage.isNull() is true, SceneTipsActivity is shown instead of the
                    // editor; both screens receive the scene name under "NAME".
                    if (SceneManage.getInstance().isNull()) {
                        intent.setClass(getAct(), SceneTipsActivity.class);
                    } else {
                        intent.setClass(getAct(), AddSceneActivity.class);
                    }
                    startActivity(intent);
                }

            } else {
                // A disabled scene is never sent. An enabled scene is triggered through its common
                // sub-scene id, and a scene without one only shows a tip.
                if (!masterScene.isOpen()) {
                    ToastHelper.makeText(getActivity(), getString(R.string.scene_no_enable));
                    return;
                }
                SlaveScene slaveScene = masterScene.getCommonScene();
                if (masterScene.getCommonScene() != null) {
                    // The reply goes to ctrlSceneListener, whose onReceive has an empty body, so
                    // nothing on screen follows the reply.
                    CmdManage.getInstance().ctrlScene(masterScene, slaveScene.getSlaveId(), ctrlSceneListener);
                } else {
                    ToastHelper.makeText(getActivity(), getString(R.string.scene_no_execute_action));
                }
            }

        }
    };
    /**
     * Devices that received a card in the last initSenseData. They are added in step with
     * senseViews, so index i of both lists refers to the same sensor.
     */
    private ArrayList<Device> initDevice = new ArrayList<Device>();
    /**
     * Keeps the dot row and the card contents in step with the page on screen.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // With one card or none, point_view is empty and this loop does nothing.
            for (int i = 0; i < point_view.size(); i++) {
                if (position == i) {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_deep);
                } else {
                    point_view.get(i).setBackgroundResource(R.drawable.dot_tint);
                }
            }
            Log("onPageChangeListener:" + position);
            // Cards are filled only when shown, so each page change refreshes that card from the
            // current DeviceManage values.
            setSenseInfo(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private LeedarsonPacketListener ctrlSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
        }
    };
    /**
     * Receives the reply to a pull-to-refresh request. isRefreshing is cleared on every reply,
     * whatever its code, so a failed request does not block the next pull; the success tip appears
     * only for code 0.
     */
    private LeedarsonPacketListener getShortcutListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            isRefreshing = false;
            if (parse.code == 0) {
                XlinkUtils.shortTips(getString(R.string.refresh_shortcut_succ));
            }
            // Grid work is skipped when no view has been created; otherwise the pull ends and
            // initShortcut reloads from ShortcutManage.
            if (home_gridview != null) {
                home_gridview.onRefreshComplete();
                initShortcut();
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Order matters. initView finds the pager, dot row and grid that initSenseData and
        // initShortcuts then fill, and initShortcuts creates the grid adapter that initShortcut
        // needs.
        initView(view);
        Log("onCreateView");
        initSenseData();
        initShortcuts();
        return view;
    }

    /**
     * May be called from outside at any time; the null check skips it before onCreateView has
     * found title_text.
     */
    public void setTitle() {
        if (title_text != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Resolves every shortcut slot against rooms, then devices, then scenes, replacing shortcutObj
     * entries in place. If a shortcut matched objects in more than one list, the last list checked
     * wins. Returns true if any slot was replaced, and callers update the adapter only then.
     * Example: shortcuts [A, B], where A equals room R and B equals device D, give shortcutObj [R,
     * D] and true.
     */
    private boolean matchShortcut() {
        boolean isNeedRefresh = false;
        ArrayList<Room> listRooms = RoomManage.getInstance().getRooms();
        if (listRooms.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (Room room : listRooms) {
                    if (shortcuts.get(i).equals(room)) {
                        shortcutObj.set(i, room);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        ArrayList<Device> listDevices = DeviceManage.getInstance().getDevices();
        if (listDevices.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (Device device : listDevices) {
                    if (shortcuts.get(i).equals(device)) {
                        shortcutObj.set(i, device);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        ArrayList<MasterScene> listScene = SceneManage.getInstance().getScenes();
        if (listScene.size() > 0) {
            for (int i = 0; i < shortcuts.size(); i++) {
                for (MasterScene scene : listScene) {
                    if (shortcuts.get(i).equals(scene)) {
                        shortcutObj.set(i, scene);
                        isNeedRefresh = true;
                    }
                }
            }
        }
        return isNeedRefresh;
    }

    /**
     * Repairs only the size of shortcutObj. When the sizes already match, the slots keep whatever
     * objects earlier matching put there.
     */
    private void keepSame() {
        if (shortcutObj.size() != shortcuts.size()) {
            shortcutObj.clear();
            shortcutObj.addAll(shortcuts);
        }
    }

    /**
     * Fully reloads the grid: reads the shortcuts, applies the saved order, resets each slot to
     * its Shortcut and resolves the slots to live objects. It is used on resume, after a
     * pull-to-refresh reply and at the end of initShortcuts, and it needs homeGridAdapter to
     * exist.
     */
    private void initShortcut() {
        shortcuts = ShortcutManage.getInstance().getShortcuts();
        sortShortcut();
        // Clearing before addAll drops Room, Device or MasterScene objects left from a previous
        // pass.
        shortcutObj.clear();
        shortcutObj.addAll(shortcuts);
        if (shortcuts.size() == 0) {
            homeGridAdapter.setShortcuts(shortcutObj);
        } else {
            boolean isNeedRefresh = matchShortcut();
            if (isNeedRefresh) {
                homeGridAdapter.setShortcuts(shortcutObj);
            }
        }

    }

    /**
     * Reorders shortcuts in place to follow the "SHORTCUT" preference, a "-" separated list of
     * keys. A key is type plus ip for type 1, and type plus id for other types. Tokens with no
     * matching shortcut are skipped, and unlisted shortcuts keep their relative order after the
     * listed ones. The result is written back, so new shortcuts join the saved order. Example:
     * saved "25-37" and shortcuts [type 3 id 7, type 2 id 5, type 2 id 9] give [2/5, 3/7, 2/9],
     * saved as "25-37-29".
     */
    private void sortShortcut() {
        String shortcutstr = SharedPreferencesUtil.queryValue("SHORTCUT");
        // With no shortcuts, or no saved order yet, the list keeps its ShortcutManage order and
        // nothing is written.
        if (shortcuts.size() > 0 && !TextUtils.isEmpty(shortcutstr)) {
            ArrayList<Shortcut> sorted = new ArrayList<Shortcut>();
            ArrayList<Shortcut> unsorted = new ArrayList<Shortcut>();
            unsorted.addAll(shortcuts);
            // Each token claims at most one shortcut: the first still unsorted one whose key
            // equals it.
            String[] s = shortcutstr.split("-");
            for (int i = 0; i < s.length; i++) {
                for (Shortcut shortcut : unsorted) {
                    String tempString;
                    if (shortcut.getType() == 1) {
                        tempString = "" + shortcut.getType() + shortcut.getIp();
                    } else {
                        tempString = "" + shortcut.getType() + shortcut.getId();
                    }
                    if (s[i].equals(tempString)) {
                        sorted.add(shortcut);
                        // Removing from unsorted inside its for-each is only allowed because the
                        // break follows at once. Another iteration after the remove would throw
                        // ConcurrentModificationException.
                        unsorted.remove(shortcut);
                        break;
                    }
                }
            }
            // Shortcuts no token claimed go after the listed ones, in their original relative
            // order.
            sorted.addAll(unsorted);
            shortcuts.clear();
            shortcuts.addAll(sorted);
            saveSortShortcut(shortcuts);
        }
    }

    /**
     * Writes the order as keys joined by "-": every entry but the last gets a "-" after its key,
     * and the last is written alone. Types 2 and 3 use the id, type 1 uses the ip, and other types
     * add no key. The list must not be empty, because the last element is read unconditionally;
     * sortShortcut calls this only with at least one shortcut.
     */
    private void saveSortShortcut(ArrayList<Shortcut> shortcuts) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < shortcuts.size() - 1; i++) {
            Shortcut shortcut = shortcuts.get(i);
            switch (shortcut.getType()) {
                case 1:
                    sb.append(shortcut.getType());
                    sb.append(shortcut.getIp());
                    sb.append("-");
                    break;
                case 2:
                case 3:
                    sb.append(shortcut.getType());
                    sb.append(shortcut.getId());
                    sb.append("-");

                    break;

            }
        }
        Shortcut shortcut = shortcuts.get(shortcuts.size() - 1);
        switch (shortcut.getType()) {
            case 1:
                sb.append(shortcut.getType());
                sb.append(shortcut.getIp());
                break;
            case 2:
            case 3:
                sb.append(shortcut.getType());
                sb.append(shortcut.getId());
                break;

        }
        SharedPreferencesUtil.keepShared("SHORTCUT", sb.toString());
    }

    @Override
    public void onResume() {
        // Registered on each resume and unregistered in onPause, so this receiver gets no
        // broadcasts sent while the fragment is paused. The full reload below brings the screen up
        // to date instead.
        getAct().registerReceiver(mBroadcastReceiver, filter);
        super.onResume();
        if (MyApp.getApp().getSelectHome() != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
        Log("home fragmnet onResume");
        // Rebuilds the sensor cards, shows either the pager or the prompt, reloads the grid, and
        // finally refreshes the scene button states from SceneManage.
        initSenseData();
        toggleSensor();
        initShortcut();
        // The "DATA_CHANGE_SF" flag asks for another card rebuild and is reset to false here, so
        // it triggers on one resume only.
        if (SharedPreferencesUtil.queryBooleanValue("DATA_CHANGE_SF")) {
            Log("DATA_CHANGE_SF");
            initSenseData();
            SharedPreferencesUtil.keepShared("DATA_CHANGE_SF", false);
        }
        initScene();
    }

    @Override
    public void onPause() {
        super.onPause();
        getAct().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Set while the sub-scenes of a long-pressed scene are being fetched, and cleared when
     * getSlaveSceneListener gets the reply.
     */
    boolean isGetSlave = false;
    /**
     * Finds the views and wires their listeners. It must run before any method that touches the
     * pager, dots, grid or scene buttons.
     */
    private void initView(View view) {
        viewpage_layout = view.findViewById(R.id.viewpage_layout);
        add_home_layout = view.findViewById(R.id.add_home_layout);
        view.findViewById(R.id.add_sensor_btn).setOnClickListener(this);

        home_viewpager = (ViewPager) view.findViewById(R.id.home_viewpager);
        view.findViewById(R.id.home_menu).setOnClickListener(this);

        title_text = (TextView) view.findViewById(R.id.title_text);
        home_title_bg = (ImageView) view.findViewById(R.id.home_title_bg);
        home_gridview = (PullToRefreshGridView) view.findViewById(R.id.home_gridview);
        // The header for the pull gesture is a PullToRefreshHeader, and only pulling from the top
        // is enabled.
        home_gridview.setLoadingLayoutCreator(new PullToRefreshBase.LoadingLayoutCreator() {

            @Override
            public LoadingLayout create(Context context, boolean headerOrFooter, PullToRefreshBase.Orientation orientation) {
                return new PullToRefreshHeader(context);
            }
        });
        home_gridview.setMode(IPullToRefresh.Mode.PULL_FROM_START);
        home_gridview.setOnRefreshListener(new IPullToRefresh.OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView, boolean isHeader) {
                // Without a selected gateway, the refresh ends at once with a tip. Otherwise
                // isRefreshing allows only one shortcut list request to be outstanding until
                // getShortcutListener answers.
                if (MyApp.getApp().getSelectGw() == null) {
                    home_gridview.onRefreshComplete();
                    XlinkUtils.shortTips(getString(R.string.none_gw_device));
                } else {
                    if (!isRefreshing) {
                        isRefreshing = true;
                        CmdManage.getInstance().getShortcutListInfo(getShortcutListener);
                    }
                }
            }
        });

        if (MyApp.getApp().getSelectHome() != null) {
            title_text.setText(MyApp.getApp().getSelectHome().getName());
        }
        viewpager_point = (LinearLayout) view.findViewById(R.id.viewpager_point);
        scene_home = view.findViewById(R.id.scene_home);
        scene_security = view.findViewById(R.id.scene_security);
        scene_home.setOnClickListener(scene_listener);
        scene_security.setOnClickListener(scene_listener);
        scene_nightly = view.findViewById(R.id.scene_nightly);
        scene_nightly.setOnClickListener(scene_listener);
        scene_away = view.findViewById(R.id.scene_away);
        scene_away.setOnClickListener(scene_listener);
        // Replaces the scene_listener set just above, so a tap on scene_security goes to this
        // fragment's onClick, where its case does nothing; scene_security also gets no long-press
        // listener.
        scene_security.setOnClickListener(this);

        view.findViewById(R.id.title_notice).setOnClickListener(this);

        scene_home.setOnLongClickListener(onLongClickListener);
        scene_nightly.setOnLongClickListener(onLongClickListener);
        scene_away.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Marks each of the three scene buttons selected when a scene with that name exists and is
     * enabled, and unselected otherwise; scene_security is always unselected.
     */
    private void initScene() {

        MasterScene homescene = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_home));
        MasterScene homenightly = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_rest));
        MasterScene homeaway = SceneManage.getInstance().getNameScene(getResources().getString(R.string.scene_away));
        if (homescene != null && homescene.isOpen()) {
            scene_home.setSelected(true);
        } else {
            scene_home.setSelected(false);
        }
        if (homenightly != null && homenightly.isOpen()) {
            scene_nightly.setSelected(true);
        } else {
            scene_nightly.setSelected(false);
        }
        if (homeaway != null && homeaway.isOpen()) {
            scene_away.setSelected(true);
        } else {
            scene_away.setSelected(false);
        }
        scene_security.setSelected(false);

    }

    /**
     * Shows the add-sensor prompt when there are no sensor cards and the pager otherwise.
     * IconManage looks up the cover image from the "HOME_COVER" int preference turned into a
     * string. The image is set again after the branch, so it is applied in both cases.
     */
    void toggleSensor() {
        if (senseViews.size() == 0) {
            home_title_bg.setImageResource(IconManage.getInstance().getHomeCover(SharedPreferencesUtil.queryIntValue("HOME_COVER") + ""));
            add_home_layout.setVisibility(View.VISIBLE);
            viewpage_layout.setVisibility(View.GONE);
        } else {
            add_home_layout.setVisibility(View.GONE);
            viewpage_layout.setVisibility(View.VISIBLE);
        }
        home_title_bg.setImageResource(IconManage.getInstance().getHomeCover(SharedPreferencesUtil.queryIntValue("HOME_COVER") + ""));

    }

    /**
     * Creates the grid adapter on shortcutObj, sets its click handling and attaches it, then calls
     * initShortcut for ordering and matching. It must run after initView, since it sets the grid
     * adapter on home_gridview.
     */
    private void initShortcuts() {
        shortcuts = ShortcutManage.getInstance().getShortcuts();
        shortcutObj.clear();
        shortcutObj.addAll(shortcuts);
        homeGridAdapter = new HomeGridViewAdapter(getActivity(), shortcutObj);
        // Both handlers treat position == shortcuts.size() as the add tile and any lower position
        // as a slot in shortcutObj, acted on according to the slot's type.
        homeGridAdapter.setClickListener(new ClickListener() {

            @Override
            public boolean onLongClicked(View v, int position) {
                // Without a selected home or gateway, isAdmin stays false, so long-press edits are
                // blocked. onClicked below blocks only when a selected gateway reports no admin.
                boolean isAdmin = false;
                if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null) {
                    isAdmin = HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin();
                }
                if (shortcuts.size() == position) {
                    if (!isAdmin) {
                        dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                getString(R.string.reset_no_administrator), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        // Returning true consumes the press once the notice is shown.
                        return true;
                    }
                    startActivity(new Intent(getActivity(), AddShortcutActivity.class));
                } else {
                    // A slot still holding a plain Shortcut matches none of the branches, so
                    // nothing happens for it.
                    Object o = shortcutObj.get(position);
                    if (o instanceof Room) {
                        // Room and scene editing needs admin rights, and a non-admin press is
                        // consumed without a message. Devices open their control screen for any
                        // user.
                        if (!isAdmin){
                            return true;
                        }
                        Intent intent = new Intent(getActivity(), AddRoomActivity.class);
                        intent.putExtra("ROOM", (Room) o);
                        startActivity(intent);
                    } else if (o instanceof MasterScene) {
                        if (!isAdmin){
                            return true;
                        }
                        MasterScene masterScene = ((MasterScene) o);
                        clickScene = masterScene;
                        if (masterScene.isInitDate()) {
                            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
                            intent.putExtra("SCENE", masterScene.getSceneId());
                            startActivity(intent);
                        } else {
                            // Same loading path as the scene buttons, but without a progress
                            // dialog.
                            isGetSlave = true;
                            GetSlaveSceneTask getSlaveSceneTask = new GetSlaveSceneTask(masterScene, getSlaveSceneListener);
                            getSlaveSceneTask.run();
                        }
                    } else if (o instanceof Device) {
                        Intent intent = new Intent(getActivity(), ControlDeviceActivity.class);
                        intent.putExtra("device-ip", ((Device) o).getIp());
                        startActivity(intent);
                    }
                }
                return false;
            }

            @Override
            public void onClicked(View v, int position) {

                if (shortcuts.size() == position) {
                    if (HomeManage.getInstance().getSelectHome() != null && HomeManage.getInstance().getSelectHome().getSelectGw() != null
                            && !HomeManage.getInstance().getSelectHome().getSelectGw().isAdmin()) {
                        dialog = CustomDialog.createErrorDialog(getActivity(), getString(R.string.notice),
                                getString(R.string.reset_no_administrator), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    startActivity(new Intent(getActivity(), AddShortcutActivity.class));
                } else {
                    // A tap opens room details, triggers an enabled scene, or sends a control
                    // command to a device through DeviceManage.deviceCtrl with a null listener.
                    Object o = shortcutObj.get(position);
                    if (o instanceof Room) {

                        Intent intent = new Intent(getActivity(), RoomDetailsActivity.class);
                        intent.putExtra("ROOM", (Room) o);
                        startActivity(intent);

                    } else if (o instanceof MasterScene) {
                        MasterScene masterScene = ((MasterScene) o);
                        if (!masterScene.isOpen()) {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_no_enable));
                            return;
                        }
                        SlaveScene slaveScene = masterScene.getCommonScene();
                        if (masterScene.getCommonScene() != null) {
                            CmdManage.getInstance().ctrlScene(masterScene, slaveScene.getSlaveId(), ctrlSceneListener);
                        } else {
                            ToastHelper.makeText(getActivity(), getString(R.string.scene_no_execute_action));
                        }

                    } else if (o instanceof Device) {
                        DeviceManage.getInstance().deviceCtrl(((Device) o), null);
                    }
                }
            }
        });
        // The adapter is set on the pull-to-refresh grid before initShortcut may push the resolved
        // slots into it.
        home_gridview.setAdapter(homeGridAdapter);
        initShortcut();
    }

    /**
     * Rebuilds all sensor cards from scratch: both lists are cleared, setSceneSort picks the
     * ordered sensors, and setDeviceTitleView inflates a card for each known type. The adapter and
     * page listener are created on the first call only and are fed the new list on later calls. It
     * ends by filling the current card and switching between the pager and the prompt.
     */
    private void initSenseData() {
        if (senseViews == null) {
            senseViews = new ArrayList<View>();
        }
        senseViews.clear();
        initDevice.clear();
        ArrayList<Device> sensorDevices = setSceneSort();

        for (Device device : sensorDevices) {
            setDeviceTitleView(device);
        }

        if (sensePagerAdapter == null) {
            sensePagerAdapter = new ViewPagerAdapter(getAct(), senseViews);
            home_viewpager.setAdapter(sensePagerAdapter);
            home_viewpager.setOnPageChangeListener(onPageChangeListener);
        } else {
            sensePagerAdapter.setData(senseViews);
        }
        // Dots are drawn only for two or more cards, and the one at the current pager index starts
        // filled. Example: three cards with page 1 showing give tint, deep, tint.
        if (senseViews.size() > 1) {
            point_view.clear();
            viewpager_point.removeAllViews();
            for (int i = 0; i < senseViews.size(); i++) {
                ImageView view = new ImageView(getActivity());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, 5 on each side.
                layoutParams.setMargins(5, 0, 5, 0);
                view.setLayoutParams(layoutParams);
                point_view.add(view);
                if (i == home_viewpager.getCurrentItem()) {
                    view.setBackgroundResource(R.drawable.dot_deep);
                } else {
                    view.setBackgroundResource(R.drawable.dot_tint);
                }
                viewpager_point.addView(view);
            }
        } else {
            point_view.clear();
            viewpager_point.removeAllViews();
        }
        Log("initSenseData ");
        // If the current index now points past the last card, setSenseInfo only logs.
        setSenseInfo(home_viewpager.getCurrentItem());
        toggleSensor();
    }

    /**
     * Returns the sensor devices listed in the "SCENE_SF" preference, in that order, by comparing
     * each device's ip string with each "-" separated token. Sensors absent from the preference
     * get no card. An empty value or a lone "-" gives an empty list, which leads toggleSensor to
     * show the add-sensor prompt.
     */
    private ArrayList<Device> setSceneSort() {
        ArrayList<Device> sceneDevice = DeviceManage.getInstance().getSensorDevice(null);
        String sfString = SharedPreferencesUtil.queryValue("SCENE_SF");
        ArrayList<Device> tempDevice = new ArrayList<Device>();
        if (!TextUtils.isEmpty(sfString) && !TextUtils.equals(sfString, "-")) {
            String[] tempStrings = sfString.split("-");
            for (int i = 0; i < tempStrings.length; i++) {
                for (Device device : sceneDevice) {
                    if (TextUtils.equals(device.getIp() + "", tempStrings[i])) {
                        tempDevice.add(device);
                        // break keeps one device per token.
                        break;
                    }
                }
            }
        }

        return tempDevice;
    }

    /**
     * Inflates the card layout for the device's sensor type; infrared, temperature, humidity and
     * door sensors share item_sense_temp. Unknown types get no card and are not added to
     * initDevice, which keeps initDevice parallel with senseViews.
     */
    private void setDeviceTitleView(Device device) {
        View view = null;
        switch (device.getType()) {
            case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_pm25, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_temp, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_pir_light, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_RAY:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sense_ray, null);
                break;
            case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
                view = LayoutInflater.from(getAct()).inflate(R.layout.item_sensor_temp_humidity, null);
                break;
            default:
                break;
        }
        if (view != null) {
            // The ip tag is the link from a card back to its device for the receiver and
            // setSenseInfo.
            view.setTag(R.id.device_layout, device.getIp());
            initDevice.add(device);
            senseViews.add(view);
            if (sensePagerAdapter != null) {
                sensePagerAdapter.setData(senseViews);
            }
        }
    }

    /**
     * Fills the card at index item with the device's current name and readings. An index past the
     * last card, a card without an ip tag, or a device that DeviceManage no longer returns leaves
     * the card untouched.
     */
    private void setSenseInfo(final int item) {
        if (senseViews != null && item < senseViews.size()) {
            View item_title_child = senseViews.get(item);
            if (item_title_child.getTag(R.id.device_layout) == null || !(item_title_child.getTag(R.id.device_layout) instanceof ByteArray)) {
                return;
            }
            ByteArray byteArray = (ByteArray) (item_title_child.getTag(R.id.device_layout));
            Device device = DeviceManage.getInstance().getDevice(byteArray);
            if (device == null) {
                return;
            }
            TextView sense_name = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.sense_name);
            sense_name.setText(device.getName() + "");
            switch (device.getType()) {
                case ByteConstant.DEVICE_TYPE_SENSOR_PM25:
                    TextView sense_pm25_rank = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.pm_rank);
                    TextView sense_pm25_value = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.pm_value);
                    int pm25 = device.getD20();
                    // PM2.5 bands: up to 70 is well, 71 to 150 is general, and above 150 is worse.
                    // For example, 120 shows general next to the value 120.
                    if (pm25 <= 70) {
                        sense_pm25_rank.setText(R.string.well);
                    } else if (pm25 > 70 && pm25 <= 150) {
                        sense_pm25_rank.setText(R.string.general);
                    } else if (pm25 > 150) {
                        sense_pm25_rank.setText(R.string.worse);
                    }
                    sense_pm25_value.setText(pm25 + "");
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_TEMP:
                    TextView temp_value = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.temp_value);
                    // The reading is scaled by 1/100; for example, 2350 becomes 23.5 and is shown
                    // as "23.5℃".
                    double temp = device.getD20() / 100.0;
                    temp_value.setText(XlinkUtils.getDecimalFormatString("0.0", temp) + "℃");
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
                    TextView humidity = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.humidity_value);
                    TextView temperaty = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.temp_value);

                    // Humiture cards take humidity from getD22 and temperature from getD20, both
                    // scaled by 1/100; for example, 4520 shows 45.2%.
                    double hum = device.getD22() / 100.0;

                    humidity.setText(XlinkUtils.getDecimalFormatString("0.0", hum) + "%");

                    double temph = device.getD20() / 100.0;
                    temperaty.setText(XlinkUtils.getDecimalFormatString("0.0", temph) + "°");
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_INFRARED:
                    TextView infr_value1 = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.temp_value);

                    // Infrared cards show the fixed active text whatever the reading.
                    infr_value1.setText(R.string.active);
                    infr_value1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
                    TextView infr_value3 = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.temp_value);
                    // Door cards show "UNLOCK" only when getD20 is 2; any other value shows
                    // "LOCK".
                    if (device.getD20() == 2) {

                        infr_value3.setText("UNLOCK");
                    } else {
                        infr_value3.setText("LOCK");
                    }
                    infr_value3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
                    TextView lightStatus = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.light_status);
                    ImageView light = (ImageView) XlinkUtils.getAdapterView(item_title_child, R.id.sense_ray_image);
                    int ray = device.getD22();
                    // A negative value is shifted by 65536, which reads it as an unsigned 16-bit
                    // number; for example, -1 becomes 65535 and shows daytime. Below 30 is night,
                    // 30 to 99 is dusk, and 100 and up is daytime, so 45 shows dusk.
                    if (ray < 0) {
                        ray = ray + 65536;
                    }
                    if (ray < 30) {
                        lightStatus.setText(R.string.night);
                        light.setImageResource(R.drawable.sense_ray_evening);
                    } else if (ray < 100) {
                        lightStatus.setText(R.string.dusk);
                        light.setImageResource(R.drawable.sense_ray_dusk);
                    } else {
                        lightStatus.setText(R.string.daytime);
                        light.setImageResource(R.drawable.sense_ray_daytime);
                    }
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_RAY:
                    TextView sense_ray_rank = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.sense_ray_rank);
                    ImageView sense_ray_image = (ImageView) XlinkUtils.getAdapterView(item_title_child, R.id.sense_ray_image);
                    int ray2 = device.getD20();
                    // Uses the same unsigned shift and bands as the PIR light card, but reads
                    // getD20 instead of getD22.
                    if (ray2 < 0) {
                        ray2 = ray2 + 65536;
                    }
                    if (ray2 < 30) {
                        sense_ray_rank.setText(R.string.night);
                        sense_ray_image.setImageResource(R.drawable.sense_ray_evening);
                    } else if (ray2 < 100) {
                        sense_ray_rank.setText(R.string.dusk);
                        sense_ray_image.setImageResource(R.drawable.sense_ray_dusk);
                    } else {
                        sense_ray_rank.setText(R.string.daytime);
                        sense_ray_image.setImageResource(R.drawable.sense_ray_daytime);
                    }
                    break;
                case ByteConstant.DEVICE_TYPE_SENSOR_HUMIDITY:
                    TextView h_value = (TextView) XlinkUtils.getAdapterView(item_title_child, R.id.temp_value);
                    // Scaled by 1/100 and shown with a percent sign; for example, 6000 shows
                    // 60.0%.
                    double h = device.getD20() / 100.0;
                    h_value.setText(XlinkUtils.getDecimalFormatString("0.0", h) + "%");
                    break;

                default:
                    break;
            }
        } else {
            Log("setSenseInfo item>senseViews size" + senseViews.size());
        }
    }

    /**
     * Casts the host to MainActivity. It returns null whenever getActivity does, such as before
     * attach or after detach.
     */
    public MainActivity getAct() {
        return ((MainActivity) getActivity());
    }

    @Override
    protected void initData() {

    }

    /**
     * Handles taps on the title bar buttons, the add-sensor button and the security button; the
     * notice and menu taps are passed to MainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_notice:
                getAct().notifyBtn();
                break;
            case R.id.add_sensor_btn:
                addSensors();
                break;
            case R.id.home_error_layout:
                MyApp.getApp().connectDevice();
                break;
            case R.id.home_menu:
                getAct().toggleMenu();
                break;
            case R.id.scene_security:

                break;

        }

    }

    /**
     * Opens HomeSettingActivity when any sensor-type device exists, and otherwise the
     * CommonActivity screen built with 101.
     */
    private void addSensors() {
        if (DeviceManage.getInstance().getPTypeDevice(ByteConstant.DEVICE_PTYPE_SENSOR, null).size() > 0) {
            startActivity(new Intent(getActivity(), HomeSettingActivity.class));
        } else {
            startActivity(CommonActivity.initIntent(getActivity(), 101));
        }
    }

    @Override
    protected void findView(View view) {

    }
    /**
     * The scene being loaded or edited, shared by the two long-press handlers and
     * getSlaveSceneListener.
     */
    private MasterScene clickScene;
    /**
     * True while a pull-to-refresh shortcut request waits for getShortcutListener.
     */
    private boolean isRefreshing;
    /**
     * Marks the scene as loaded, so the next long press opens the editor straight away. The scene
     * is also replaced by the result of addNestSceneDevice before its id is passed on. A failed
     * read leaves the scene unloaded, and a detached fragment opens no editor.
     */
    private LeedarsonPacketListener getSlaveSceneListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            // Only the scene-button long press creates this dialog. The grid path leaves the field
            // unchanged, so dismiss then acts on whichever dialog was stored last.
            if (getSceneInfoDialog != null) {
                getSceneInfoDialog.dismiss();
            }
            isGetSlave = false;
            if (parse.code != 0) {
                XlinkUtils.shortTips(parse.codeStr);
                return;
            }
            clickScene.setInitDate(true);
            clickScene = NestManage.getInstance().addNestSceneDevice(clickScene);
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), AddSceneActivity.class);
            intent.putExtra("SCENE", clickScene.getSceneId());
            startActivity(intent);

        }

    };
}
