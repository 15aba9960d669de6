/*
 * Central holder of shared keys and identifiers: intent extra and preference key names, JSON field
 * names read from server responses, product IDs, timer limits and broadcast action strings. Every
 * BROADCAST_ action is built by appending a suffix to the app's package name, so the sender and
 * the receiver of a broadcast must use the same constant. PACKAGE_NAME is computed in the static
 * initializer, so whatever access first initializes the class needs MyApp.getApp() to already
 * return the running application.
 */
package io.xlink.ldssmarthome;

public class Constant {
	/***  一般 ****/
	public static final int HTTP_NETWORK_ERR = 1;
	public static final String ACCESS_TOKEN = "access_token";
	
	
	public static final int TIMEOUT = 10;
	public static final int TIMER_BUFF_SIZE = 6;

	public static final String NAME = "NAME";
	public static final String TYPE = "type";
	/**
	 * These product ID fields are not final, so code elsewhere may reassign them at run time.
	 */
	public static String standard_PRODUCTID = "9df167f599334c12a92201558197808d";// 普通
	public static String TIMER_PRODUCTID = "acc4ee5e4a3f4735a3242fecc59b1d87";// 定时器
	public static String RGB_PRODUCTID = "76e1dfda97eb49b8b8cddf448fe2c2b5";// RGB灯
	public static String PIPE_PRODUCTID = "160fa2ad28b0a600160fa2ad28b0a601";
	public static String FOOD_PRODUCEID = "acc4ee5e4a3f4735a3242fecc59b1d87";

	/**
	 * PRODUCTID copies the reference held by PIPE_PRODUCTID when the class loads, so reassigning
	 * PIPE_PRODUCTID later does not change it.
	 */
	public static String PRODUCTID = PIPE_PRODUCTID;
	public static final String APP_ID = "appid";
	public static final String APP_KEY = "appkey";
	public static final String APP_PSWD = "app_passwrod";
	public static final String passwrod = "8888";

	/**
	 * Reading a non-final key such as this one initializes the class, which also runs the
	 * PACKAGE_NAME lookup. Final fields set from literals are inlined at compile time and do not.
	 */
	public static String INTENT_TYPE = "intent_type";
	public static String INTENT_TITLE = "intent_title";
	public static String INTENT_DEVICE_LIST = "intent_device_list";
	public static String INTENT_ROOM_LIST = "intent_room_list";
	public static String LOGIN_USERNAME = "login_username";

	public static String APP_LANGUAGE = "app_language";
	public static String LOGIN_PASSWORD = "login_password";
	public static String LOGIN_USER_NICK_NAME = "login_user_nick_name";
	public static String EXTRA_DATA = "extra_data";
	public static final String SLAVEID = "slaveid";
	public static String TABLE_USER = "leedarson_user";
	/**
	 * Evaluated once, when the class initializes. Every BROADCAST_ action below is derived from
	 * it, so the action strings differ between builds that have different package names.
	 */
	public static final String PACKAGE_NAME = MyApp.getApp().getPackageName();
	public static final String BROADCAST_ON_START = PACKAGE_NAME + ".onStart";
	public static final String BROADCAST_ON_LOGIN = PACKAGE_NAME + ".xlinkonLogin";
	public static final String BROADCAST_CLOUD_DISCONNECT = PACKAGE_NAME + ".clouddisconnect";
	public static final String BROADCAST_LOCAL_DISCONNECT = PACKAGE_NAME + ".localdisconnect";
	public static final String BROADCAST_RECVPIPE = PACKAGE_NAME + ".recv-pipe";
	public static final String BROADCAST_DEVICE_CHANGED = PACKAGE_NAME + ".device-changed";
	public static final String BROADCAST_DEVICE_SYNC = PACKAGE_NAME + ".device-sync";
	public static final String BROADCAST_EXIT = PACKAGE_NAME + ".exit";
	public static final String BROADCAST_TIMER_UPDATE = PACKAGE_NAME + "timer-update";
	public static final String BROADCAST_SOCKET_STATUS = PACKAGE_NAME + "socket-status";
	public static final String BROADCAST_ZIGBEE_UPDATA = PACKAGE_NAME + ".zigbee.updata";
	public static final String BROADCAST_ROOM_UPDATA = PACKAGE_NAME + ".room.updata";
	public static final String BROADCAST_SCENE_UPDATA = PACKAGE_NAME + ".scene.updata";
	public static final String BROADCAST_ROOM_LIST = PACKAGE_NAME + ".room.list";
	public static final String BROADCAST_SHORTCUT_UPDATE = PACKAGE_NAME + ".shortcut.update";
	public static final String BROADCAST_NOTIFY_UPDATE = PACKAGE_NAME + ".notify.update";
	public static final String BROADCAST_DEVICE_ADD = PACKAGE_NAME + "broadcast-device-add";
	public static final String BROADCAST_DEVICE_CONNECT_STATUS = PACKAGE_NAME + "broadcast-device-connect-status";

	/*****
	 * 
	 * 本地设备
	 * 
	 *****/
	public static final int TIMER_OFF = 0;
	public static final int TIMER_ON = 1;

	public static final int TIMER_MAX = 19; // 定时器个数

	public static final String MENU_COVER = "MENU_COVER";
	public static final String HOME_COVER = "HOME_COVER";
	public static final String ROOM_COVER = "ROOM_COVER";
	public static final String ROOM = "ROOM";
	public static final String SCENE = "SCENE";

	/*****
	 * 
	 * 服务器响应
	 * 
	 *****/
	public static final String STATUS = "status";
	public static final String DEVICE = "device";
	public static final String DATA = "data";
	public static final String DEVICE_MAC = "device-mac";
	public static final String DEVICE_IP = "device-ip";
	public static final String KEY = "key";
	
}
