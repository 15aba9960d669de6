/*
 * Holds process-wide state for the app: cloud login credentials, the selected home's gateway, the
 * current activity, an activity list and a main-thread Handler, all reached through the static
 * instance that getApp() returns after onCreate. As the SDK's network listener it drives the
 * connection flow. onLogin calls connectDevice for an offline gateway, and the connect callback
 * and onDeviceStateChanged feed setDeviceStatus. An online status starts the random-key request,
 * whose listener marks the gateway session logged in. Packet listeners decrement a shared pending
 * counter that closes the loading dialog, and outcomes reach the UI as broadcasts with a "status"
 * extra or as error dialogs on the current activity.
 */
package io.xlink.ldssmarthome;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import io.xlink.ldssmarthome.activity.LoginActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.dao.BaseActivity;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.listener.GetRoomListener;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.manage.CmdManage;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.manage.NotifyManage;
import io.xlink.ldssmarthome.manage.RoomManage;
import io.xlink.ldssmarthome.manage.SceneManage;
import io.xlink.ldssmarthome.manage.ShortcutManage;
import io.xlink.ldssmarthome.manage.SortManage;
import io.xlink.ldssmarthome.parse.ByteDecode;
import io.xlink.ldssmarthome.task.GetNestListTask;
import io.xlink.ldssmarthome.task.GetRandomKeyTask;
import io.xlink.ldssmarthome.task.GetSlaveSceneTask;
import io.xlink.ldssmarthome.task.GetThermostatTask;
import io.xlink.ldssmarthome.utils.CrashHandler;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.ldssmarthome.view.CustomDialog;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.bean.EventNotify;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Registered with the SDK in onCreate, so every SDK callback below (start, login, disconnect, pipe
 * data, state changes) runs against this one instance.
 */
public class MyApp extends Application implements XlinkNetListener {

    public static final String API_URL = "https://open.ys7.com";
    public static final String WEB_URL = "https://auth.ys7.com";
    public static final String APP_KEY = "YOUR_APP_KEY";
    private static final String TAG = "MyApp";
    /**
     * Assigned in onCreate; getApp() returns null before that has run.
     */
    private static MyApp application;
    private String uid;
    private int appid;
    private String authKey;
    private String accessToken;
    private MasterScene masterScene;
    private CustomDialog oldTipsDialog;
    private Activity oldActivity;
    /**
     * Static list returned by getAllActivity(); logout finishes and clears every entry when the
     * current activity is not MainActivity. No method in this class adds to it.
     */
    private static ArrayList<Activity> listActivity = new ArrayList<Activity>();
    /**
     * Null until initHandler() runs in onCreate; both postToMainThread overloads throw
     * NullPointerException if called earlier. Since onCreate runs on the main thread, the
     * no-argument Handler binds to the main looper.
     */
    public static Handler mainHandler = null;

    public int versionCode = 0;
    public String versionName;
    public String packageName;
    /**
     * Public static 32-byte buffers that are not read or written anywhere in this class.
     */
    public static byte[] randomKey = new byte[32];
    public static byte[] CommKey = new byte[32];
    public static byte[] CommKeyRevc = "YOUR_COMM_KEY".getBytes();
    public boolean isLoginApp = false;

    public static String userGateway = "admin";
    public static String pwdGateway = "admin";

    /**
     * Set true only when the random-key reply has code 0, and reset to false each time
     * setDeviceStatus(true) issues a new request; a false value keeps the random-key listener
     * retrying.
     */
    public static boolean isLoginGateway = false;
    private Dialog loadingDialog;
    private Dialog logoutDialog;
    private Dialog loginDialog;
    private Dialog connectDialog;
    /**
     * Number of outstanding data replies. setDeviceStatus(true) resets it to 0 and then counts one
     * for the random-key request; dataCountRemove subtracts one per reply and closes loadingDialog
     * once it reaches zero or below.
     */
    private int getDatacount;
    public static SharedPreferences sharedPreferences;

    public boolean auth;

    /**
     * Clears the stored app id, key and password along with the in-memory credentials, stops the
     * SDK, launches LoginActivity from act and then ends the process with System.exit(0), so
     * nothing after a call to this method runs; act must be non-null.
     */
    public void removeUser(Activity act) {
        SharedPreferencesUtil.keepShared(Constant.APP_ID, 0);
        SharedPreferencesUtil.keepShared(Constant.APP_KEY, "");
        uid = "";
        appid = 0;
        authKey = "";
        isLoginApp = false;
        XlinkAgent.getInstance().stop();
        SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, "");
        act.startActivity(new Intent(act, LoginActivity.class));
        System.exit(0);
    }

    public static void initHandler() {
        mainHandler = new Handler();
    }

    public static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Same as the overload above, but the runnable runs after millsDuration milliseconds.
     */
    public static void postToMainThread(Runnable runnable, int millsDuration) {
        mainHandler.postDelayed(runnable, millsDuration);
    }

    public static MyApp getApp() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Reset on every process start; no other method in this class reads or writes it.
        auth = false;
        // Forces English resources unless the device locale is Chinese, China or Taiwan;
        // setAppLanguage later replaces this default when the user has saved a language.
        setLanguage();

        Log.e(TAG, "Application onCreate");
        CrashHandler.init(this);
        // The SDK is initialised, pointed at its connection server and given this listener before
        // any login call can reach it.
        XlinkAgent.init(this);
        XlinkAgent.setCMServer("cm2.xlink.cn", 23778);
        XlinkAgent.getInstance().addXlinkListener(this);

        sharedPreferences = getSharedPreferences("XlinkOfficiaDemo", 0);
        setAppLanguage();

        // Restores credentials saved by an earlier session; an appid of 0 or an empty authKey
        // makes onDisconnect skip its automatic re-login.
        appid = SharedPreferencesUtil.queryIntValue(Constant.APP_ID);
        authKey = SharedPreferencesUtil.queryValue(Constant.APP_KEY, "");
        uid = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        accessToken = SharedPreferencesUtil.queryValue(Constant.ACCESS_TOKEN);
        initHandler();
        GatewayManage.getInstance().init();

        SortManage.init();
        NotifyManage.getIns().init();
        XlinkAgent.setDataTemplate(Constant.PRODUCTID, "[]");

        try {
            // If the lookup throws, versionCode stays 0 and versionName and packageName stay null.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
            versionName = pinfo.versionName;
            packageName = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Dismisses a dialog still showing from an earlier attempt before creating a new one, so
     * repeated logins leave one visible; onLogin dismisses and clears it when the result arrives.
     */
    private void showLoginDialog() {
        if (loginDialog != null) {
            if (loginDialog.isShowing()) {
                loginDialog.dismiss();
            }
        }
        loginDialog = createProgressDialog(getString(R.string.login), getString(R.string.logining_server));
        loginDialog.show();
    }

    /**
     * Uses whatever appid and authKey are currently held; the result comes back through onLogin.
     */
    public void login() {
        showLoginDialog();
        XlinkAgent.getInstance().login(appid, authKey);
    }

    /**
     * true shows the login progress dialog, false logs in silently with the same credentials.
     */
    public void login(boolean onceLogin) {
        if (onceLogin) {
            login();
        } else {
            XlinkAgent.getInstance().login(appid, authKey);
        }
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public void setAuth(String auth) {
        this.authKey = auth;
    }

    public int getAppid() {
        return appid;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public String getAccessToken() {
        return accessToken;
    }


    /**
     * Re-reads the nickname from preferences on every call, so a value set through setUid is
     * replaced by the stored one on the next get.
     */
    public String getUid() {
        uid = SharedPreferencesUtil.queryValue(Constant.LOGIN_USER_NICK_NAME);
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuth() {
        return authKey;
    }

    public Home getSelectHome() {
        return HomeManage.getInstance().getSelectHome();
    }

    /**
     * Returns null when no home is selected or the selected home has no selected gateway.
     */
    public Gateway getSelectGw() {
        if (getSelectHome() != null) {
            return getSelectHome().getSelectGw();
        }
        return null;
    }

    /**
     * Starts an SDK connection to the selected gateway; the result arrives later in
     * connectDeviceListener. A negative return means the call failed at once, so isConnecting is
     * cleared, the dialog closed and a message chosen by code.
     */
    public void connectDevice() {
        if (getSelectGw() == null) {
            XlinkUtils.shortTips(getString(R.string.none_found_gw_device));
            return;
        }
        // 15秒内已在连接中则不重复连接
        if (isConnecting && System.currentTimeMillis() - lastConnectTime < 15 * 1000) {
            // For example, a second call 10 s after the first, with no callback yet, returns here;
            // after 15 s a new attempt goes through even if the first never answered.
            Log("拦截？");
            return;
        }
        lastConnectTime = System.currentTimeMillis();
        isConnecting = true;

        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
            connectDialog = null;
        }

        // hideLoadingDialog dismisses and clears this dialog when a connect callback or random-key
        // success arrives.
        connectDialog = createProgressDialog(getString(R.string.connect_internet), getString(R.string.connecting_internet));
        int ret = XlinkAgent.getInstance().connectDevice(getSelectGw().getXDevice(), getSelectGw().getAccessKey(), connectDeviceListener);
        if (ret < 0) {
            isConnecting = false;
            connectDialog.dismiss();
            switch (ret) {
                // This code also marks the gateway offline, which broadcasts -2; the other cases
                // below only show a tip or act on the SDK, and -7 does nothing more.
                case -10:
                    setDeviceStatus(false);
                    connectDeviceTipsDialog(getString(R.string.con_invilad_no_con));
                    break;
                case -9:
                    XlinkUtils.shortTips(getString(R.string.invlid_device_id));
                    break;
                case -7:
                    break;
                case -6:
                    XlinkUtils.shortTips(getString(R.string.no_gw_found));
                    // After the tip, the gateway's device is re-initialised in the SDK.
                    XlinkAgent.getInstance().initDevice(getSelectGw().getXDevice());
                    break;
                case -4:
                    connectDeviceTipsDialog(getString(R.string.con_fail_phone));
                    // The SDK is restarted only when the phone reports a network connection.
                    if (XlinkUtils.isConnected())
                        XlinkAgent.getInstance().start();
                    break;
                default:
                    // Any other failure shows the gateway MAC address and the raw return code.
                    XlinkUtils.shortTips(getString(R.string.con_fail_gw, getSelectGw().getXDevice().getMacAddress(), ret));
                    break;
            }
        }
    }

    /**
     * Empties the device, room, scene and shortcut caches before notifying listeners with null, so
     * refreshed views see empty data; logout calls this before removing the user.
     */
    public void switchoverGW() {
        DeviceManage.getInstance().clearData();
        DeviceManage.getInstance().noticeAllDeviceUpdata(null);

        RoomManage.getInstance().clearRoom();

        SceneManage.getInstance().clearData();

        ShortcutManage.getInstance().clearData();

        RoomManage.getInstance().noticeAllRoomUpdata(null);

        SceneManage.getInstance().notifyScene();
    }

    /**
     * Time of the last accepted connectDevice call, used by its 15-second guard.
     */
    long lastConnectTime;

    /**
     * 连接网关结果回调
     */
    private ConnectDeviceListener connectDeviceListener = new ConnectDeviceListener() {
        @Override
        public void onConnectDevice(XDevice device, int code) {
            // Cleared first so a new connectDevice call is allowed whatever the outcome.
            isConnecting = false;
            // If the selection was cleared while connecting, the result is dropped without any
            // status change.
            if (getSelectGw() == null) {
                Log("ConnectDeviceListener getSelectGw ==null return");
                return;
            }
            switch (code) {
                // Codes 0 and 1 both count as connected: the device broadcast carries -3, the
                // gateway record is updated, then setDeviceStatus(true) starts the random-key
                // request.
                case 0:
                case 1:
                    getApp().deviceChangedBroadcast(device.getMacAddress(), -3);
                    GatewayManage.getInstance().updateDevice(device);
                    setDeviceStatus(true);
                    break;
                case 102:
                    hideLoadingDialog();
                    setDeviceStatus(false);
                    Log.e(TAG, "Device:" + device.getMacAddress() + "网关认证失败");
                    connectDeviceTipsDialog(getString(R.string.con_autn_fail));
                    break;
                case 104:
                    hideLoadingDialog();
                    setDeviceStatus(false);
                    connectDeviceTipsDialog(getString(R.string.con_server_error));
                    break;
                case 111:
                    hideLoadingDialog();
                    setDeviceStatus(false);
                    connectDeviceTipsDialog(getString(R.string.con_no_login));
                    break;
                // Like the other failures this closes the connect dialog and shows a tip, but 109
                // leaves the gateway's online flag unchanged, and 200 shows its tip before marking
                // the gateway offline.
                case 109:
                    hideLoadingDialog();
                    connectDeviceTipsDialog(getString(R.string.con_gw_fail_no_activity));
                    break;
                case 110:
                    hideLoadingDialog();
                    setDeviceStatus(false);
                    connectDeviceTipsDialog(getString(R.string.con_gw_offline));
                    break;
                case 200:
                    hideLoadingDialog();
                    connectDeviceTipsDialog(getString(R.string.gateway_timeout));
                    setDeviceStatus(false);
                    break;
                default:
                    hideLoadingDialog();
                    setDeviceStatus(false);
                    connectDeviceTipsDialog(getString(R.string.con_gw_fail_other_error, code));
                    break;
            }
        }
    };

    /**
     * Keeps one error dialog at a time: the previous one is dismissed only while it is showing and
     * its activity is not finishing, then a new one is built on the current activity and
     * remembered together with that activity.
     */
    private void connectDeviceTipsDialog(String msg) {
        if (oldTipsDialog != null && oldTipsDialog.isShowing()) {
            if (oldActivity != null) {
                if (!oldActivity.isFinishing()) {
                    oldTipsDialog.dismiss();
                }
            }
        }
        CustomDialog dialog = CustomDialog.createErrorDialog(MyApp.getApp().getCurrentActivity(), getString(R.string.connect_internet), msg, null);
        dialog.show();
        oldActivity = MyApp.getApp().getCurrentActivity();
        oldTipsDialog = dialog;
        // Cancelling clears oldActivity, so later calls skip dismissing this dialog.
        oldTipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                oldActivity = null;
            }
        });
    }

    /**
     * Set by connectDevice and cleared on an immediate failure or when the connect callback
     * arrives.
     */
    boolean isConnecting = false;

    /**
     * Any exception from dismiss or cancel is caught, and the field is nulled either way so the
     * next connectDevice builds a fresh dialog.
     */
    private void hideLoadingDialog() {
        if (connectDialog != null) {
            try {
                connectDialog.dismiss();
                connectDialog.cancel();
                connectDialog = null;
            } catch (Exception e) {
                connectDialog = null;
            }
        }
    }

    /**
     * Only counts the reply against the pending total and logs its code.
     */
    public LeedarsonPacketListener getShortcutListener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            dataCountRemove();
            Log("快捷方式回包：" + receiveInfo.codeStr);
        }
    };


    /**
     * Walks the scene list one at a time: each reply marks the current scene initialised and,
     * while index is below the last position, requests the next scene's slave scenes. With 3
     * scenes index goes 0, 1, 2, then returns to -1 after the third reply.
     */
    private LeedarsonPacketListener getSlaveScenelistener = new LeedarsonPacketListener() {
        @Override
        public void onReceive(ReceiveInfo receiveInfo) {
            masterScene.setInitDate(true);
            if (index > -1 && index < SceneManage.getInstance().getScenes().size() - 1) {
                index += 1;
                masterScene = SceneManage.getInstance().getScenes().get(index);
                new GetSlaveSceneTask(masterScene, getSlaveScenelistener).run();
            } else {
                index = -1;
            }

        }
    };

    /**
     * -1 means no slave-scene walk is running; getMasterSceneListener starts one only in that
     * state.
     */
    private int index = -1;
    /**
     * Pages master scenes: while fewer than the total are held, the next page is requested using
     * the current list size as offset. For example, total 25 with 10 loaded asks again starting at
     * 10.
     */
    public LeedarsonPacketListener getMasterSceneListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            dataCountRemove();
            // A non-zero code stops paging, though the reply has already been counted off.
            if (parse.code != 0) {
                return;
            }
            SceneManage.getInstance().setInitData(true);

            int offset = SceneManage.getInstance().getScenes().size();
            int total = SceneManage.getInstance().getTotalCount();

            if (total > offset) {
                CmdManage.getInstance().getMasterScene(getMasterSceneListener, SceneManage.getInstance().getScenes().size());
            }

            // If no walk is running and at least one scene is loaded, the slave-scene walk starts
            // at position 0.
            if (index == -1) {
                if (SceneManage.getInstance().getScenes().size() > 0) {
                    index += 1;
                    masterScene = SceneManage.getInstance().getScenes().get(index);
                    new GetSlaveSceneTask(masterScene, getSlaveScenelistener).run();
                }
            }


        }
    };

    /**
     * Only counts the reply off; the code check has no further effect.
     */
    public GetRoomListener roomListener = new GetRoomListener() {
        @Override
        public void onReceive(ReceiveInfo parse) {
            dataCountRemove();
            if (parse.code != 0) {
                return;
            }
        }

    };


    /**
     * Code 0 marks the gateway session logged in, closes the connect dialog and broadcasts -3.
     * Otherwise, while the gateway is not logged in and the app is, it shows the failure code and
     * issues a new request on this same listener. It keeps repeating until a success or until
     * either flag changes.
     */
    public LeedarsonPacketListener getRandomKeylistener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            Log("get RandomKey listener ：" + parse.code);
            dataCountRemove();
            if (parse.code == 0) {
                isLoginGateway = true;
                hideLoadingDialog();
                sendBroad(Constant.BROADCAST_DEVICE_CONNECT_STATUS, -3);
            } else {
                if (!isLoginGateway && isLoginApp) {
                    XlinkUtils.shortTips(getString(R.string.get_ran_fail, parse.codeStr));
                    GetRandomKeyTask getRandomKeyTask = new GetRandomKeyTask(getRandomKeylistener);
                    getRandomKeyTask.run();
                }
            }

        }
    };

    /**
     * Counts the reply off and then always requests device status starting from 0, whatever the
     * reply code.
     */
    public LeedarsonPacketListener getDeviceListListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            Log("get device listener ：" + parse.code);
            dataCountRemove();
            CmdManage.getInstance().getDeviceListStatus(getDeviceStatusListener, 0, 0);
            if (parse.code == 0) {
            }

        }

    };

    /**
     * Only logs the reply code; it does not touch the pending count.
     */
    public LeedarsonPacketListener getDeviceStatusListener = new LeedarsonPacketListener() {

        @Override
        public void onReceive(ReceiveInfo parse) {
            Log("get device status listener ：" + parse.code);
        }
    };

    /**
     * Requires a selected gateway, since getSelectGw() is dereferenced without a check. true
     * broadcasts -3, creates the loading dialog, clears isLoginGateway and requests the random
     * key, counting one pending reply. false shows MainActivity's error layout when it is current
     * and broadcasts -2.
     */
    protected void setDeviceStatus(boolean status) {
        getSelectGw().setOnline(status);
        if (status) {
            getDatacount = 0;
            sendBroad(Constant.BROADCAST_DEVICE_CONNECT_STATUS, -3);
            loadingDialog = CustomDialog.createProgressDialog(MyApp.getApp().getCurrentActivity(), getString(R.string.loading_data));
            isLoginGateway = false;
            GetRandomKeyTask getRandomKeyTask = new GetRandomKeyTask(getRandomKeylistener);
            getRandomKeyTask.run();
            getDatacount++;

        } else {
            if (getApp().getCurrentActivity() != null) {
                if (getApp().getCurrentActivity() instanceof MainActivity) {
                    MainActivity mainActivity = (MainActivity) getApp().getCurrentActivity();
                    mainActivity.setErrorLayout(0, mainActivity.error_text);
                }
            }
            sendBroad(Constant.BROADCAST_DEVICE_CONNECT_STATUS, -2);
        }
    }

    /**
     * Dismisses the loading dialog only when a current activity exists and is not a destroyed
     * BaseActivity or BaseFragmentActivity. With one pending request the count goes 1 to 0 and the
     * dialog closes; further replies push it below zero and try again. Exceptions from dismiss,
     * such as loadingDialog still being null, are printed.
     */
    private void dataCountRemove() {
        getDatacount--;
        if (getDatacount <= 0) {
            Activity a = MyApp.getApp().getCurrentActivity();
            if (a != null && ((!(a instanceof BaseActivity) || !((BaseActivity) a).isDestroy)
                    && (!(a instanceof BaseFragmentActivity) || !((BaseFragmentActivity) a).isDestroy))) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Starts two load tasks, each with a null argument.
     */
    public void loadNestData() {
        GetNestListTask getNestListTask = new GetNestListTask();
        getNestListTask.loadData(null);
        GetThermostatTask task = new GetThermostatTask();
        task.loadData(null);
    }

    /**
     * Dialogs attach to the activity last passed to setCurrentActivity.
     */
    public Dialog createProgressDialog(String title, String content) {
        return CustomDialog.createProgressDialog(MyApp.getApp().getCurrentActivity(), title, content);
    }

    private void Log(String info) {
        MyLog.e(TAG, info);
    }


    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /**
     * Activities report themselves here; while the selected gateway is online, switching activity
     * also dismisses any leftover connection-error dialog.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
        if (oldTipsDialog != null && getSelectGw() != null && getSelectGw().isOnline()) {
            oldTipsDialog.dismiss();
        }

    }

    private Activity currentActivity;

    /**
     * Forwards the SDK start code to receivers as a broadcast.
     */
    @Override
    public void onStart(int code) {
        Log.e(TAG, "onStart code" + code);
        sendBroad(Constant.BROADCAST_ON_START, code);
    }

    @Override
    public void onLogin(int code) {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        Log.e(TAG, "login code" + code);
        sendBroad(Constant.BROADCAST_ON_LOGIN, code);
        if (code == 0) {
            if (getSelectGw() != null && !getSelectGw().isOnline()) {
                connectDevice();
            }

        } else if (code != -2) {
            if (!XlinkUtils.isConnected()) {
                XlinkUtils.shortTips(getString(R.string.con_fail));
            }
        }
    }

    @Override
    public void onLocalDisconnect(int code) {
        if (code == -2) {
            XlinkAgent.getInstance().start();
        }
    }

    @Override
    public void onDisconnect(int code) {
        Log.e("<<--->>", "<<---->>onDisconnect" + code);
        if (code == -3) {
            if (appid == 0 || TextUtils.isEmpty(authKey))
                return;

            XlinkAgent.getInstance().login(appid, authKey);
        } else if (code == 3) {
            logoutDialog = CustomDialog.createLogoutDialog(getCurrentActivity(), getString(R.string.notice), getString(R.string.where_login), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logout();
                    logoutDialog.dismiss();
                }
            });
            logoutDialog.show();
        }
    }

    /**
     * Shared by both pipe callbacks, so a sync packet identical to the last normal packet within
     * the window is dropped too.
     */
    private byte[] lastData;
    private long lastTime;

    @Override
    public void onRecvPipeData(XDevice device, byte dataType, byte[] pipeData) {
        // 5秒内重复收到相同数据则忽略
        if (lastData == null || !Arrays.equals(lastData, pipeData) || (System.currentTimeMillis() - lastTime >= 5000)) {
            // Identical bytes arriving 3 s after the last accepted ones are ignored and do not
            // refresh lastTime, so the window runs from the last accepted packet; at 5 s or later
            // they are processed again.
            lastTime = System.currentTimeMillis();
            lastData = pipeData;
            Log.e(TAG, "onRecvPipeData::device:" + device.toString() + "data:" + XlinkUtils.getHexBinString(pipeData));
            // Only bytes from the currently selected gateway are decoded; data from other devices
            // is logged and then dropped.
            if (getSelectGw() != null && device.getMacAddress().equals(getSelectGw().getMacAddress())) {
                ByteDecode.getInstance().receiveByte(pipeData);
            }
        }
    }

    @Override
    public void onRecvPipeSyncData(XDevice device, byte dataType, byte[] pipeData) {
        // Same 5-second duplicate filter and gateway check as onRecvPipeData, sharing its state.
        if (lastData == null || !Arrays.equals(lastData, pipeData) || (System.currentTimeMillis() - lastTime >= 5000)) {
            lastData = pipeData;
            lastTime = System.currentTimeMillis();
            Log.e(TAG, "onRecvPipeSyncData::device:" + device.toString() + "data:" + XlinkUtils.getHexBinString(pipeData));
            if (getSelectGw() != null && device.getMacAddress().equals(getSelectGw().getMacAddress())) {
                ByteDecode.getInstance().receiveByte(pipeData);
            }
        }
    }

    @Override
    public void onEventNotify(EventNotify eventNotify) {

    }

    /**
     * Sent app-wide with the code under the "status" extra, which is how the UI learns about
     * start, login and connection results.
     */
    public void sendBroad(String action, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("status", status);
        sendBroadcast(intent);
    }

    @Override
    public void onDeviceStateChanged(XDevice device, int state) {
        if (oldTipsDialog != null && oldTipsDialog.isShowing()) {
            if (oldActivity != null) {
                if (!oldActivity.isFinishing()) {
                    oldTipsDialog.dismiss();
                }
            }
        }
        if (getSelectGw() != null && device.getMacAddress().equals(getSelectGw().getMacAddress())) {
            deviceChangedBroadcast(device.getMacAddress(), state);
            if (state == -2) {
                connectDeviceTipsDialog(getString(R.string.gw_offline));
            }
            if (state != -1) {
                if (state == -3) {
                    getApp().setDeviceStatus(true);
                } else if (state == -2) {
                    getApp().setDeviceStatus(false);
                }
            }
        }

        MyLog.e(TAG, "onDeviceStateChanged::" + device.getMacAddress() + " state:" + state);
    }

    public void deviceChangedBroadcast(String mac, int state) {
        // Carries the MAC under "device-mac" and the state under "status".
        Intent intent = new Intent(Constant.BROADCAST_DEVICE_CHANGED);
        intent.putExtra("device-mac", mac);
        intent.putExtra("status", state);
        MyApp.getApp().sendBroadcast(intent);
    }

    @Override
    public void onDataPointUpdate(XDevice xDevice, int key, Object value, int channel, int type) {

    }

    /**
     * Returns the shared list itself rather than a copy, so callers' changes affect the registry.
     */
    public static ArrayList<Activity> getAllActivity() {
        return listActivity;
    }

    /**
     * An empty stored value leaves the locale alone. The value is compared with Locale.toString
     * forms, so "zh_CN" selects CHINA, "en_US" selects US and anything else uses the device
     * default.
     */
    private void setAppLanguage() {
        String language = SharedPreferencesUtil.queryValue(Constant.APP_LANGUAGE);
        if (!TextUtils.isEmpty(language)) {
            if (TextUtils.equals(language, Locale.CHINA.toString())) {
                XlinkUtils.changeAppLanguage(MyApp.application, Locale.CHINA, false);
            } else if (TextUtils.equals(language, Locale.US.toString())) {
                XlinkUtils.changeAppLanguage(MyApp.application, Locale.US, false);
            } else {
                XlinkUtils.changeAppLanguage(MyApp.application, Locale.getDefault(), false);
            }
        }

    }

    /**
     * Locale.equals is exact, so zh, zh_CN and zh_TW keep the device locale while zh_HK or any
     * other locale is switched to English.
     */
    private void setLanguage() {
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        if (!(config.locale.equals(Locale.CHINESE) || config.locale.equals(Locale.CHINA) || config.locale.equals(Locale.TAIWAN))) {
            config.locale = Locale.ENGLISH;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /**
     * Deletes stored homes and notifications, clears gateways and caches and drops queued
     * commands. It then finishes every listed activity unless MainActivity is current, and last
     * calls removeUser, which exits the process.
     */
    private void logout() {
        HomeManage.getInstance().deleteDatabase();
        NotifyManage.getIns().deleteAll();
        GatewayManage.getInstance().clearAllDevice();
        getApp().switchoverGW();
        CmdManage.getInstance().removeTasks();
        if (!(currentActivity instanceof MainActivity)) {
            ArrayList<Activity> list = MyApp.getAllActivity();
            for (int i = 0; i < list.size(); i++) {
                list.get(i).finish();
            }
            list.clear();
        }
        getApp().removeUser(currentActivity);
    }
}
