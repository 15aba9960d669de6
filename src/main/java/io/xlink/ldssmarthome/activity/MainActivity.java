/*
 * Runs the main screen, which has four tab views, a left sliding menu of homes and an error bar
 * for the gateway connection. onCreate wires the tabs, registers a broadcast receiver, starts the
 * local agent or a login, and builds the sliding menu. It then shows the tab named in the launch
 * intent through replaceView, which swaps in a fragment that is created once and reused. The flags
 * isStart, isShowLoginDialog and visib are shared by onResume, the receiver and setErrorLayout.
 * They decide when an offline gateway shows the error bar and which broadcast triggers a
 * reconnect. Back asks whether to quit the whole process.
 */
package io.xlink.ldssmarthome.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.adapter.MenuListAdapter;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.bean.SubscribeDevice;
import io.xlink.ldssmarthome.dao.BaseFragmentActivity;
import io.xlink.ldssmarthome.fragment.Home2Fragment;
import io.xlink.ldssmarthome.fragment.HomeFragment;
import io.xlink.ldssmarthome.fragment.RoomFragment;
import io.xlink.ldssmarthome.fragment.SceneFragment;
import io.xlink.ldssmarthome.fragment.SettingFragment;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.wifi.sdk.XlinkAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	private HomeFragment homeFragment;
	private Home2Fragment homeFragment2;
	private RoomFragment roomFragment;
	private SceneFragment sceneFragment;
	private SettingFragment settingFragment;
	private View home_ll, room_ll, scene_ll, setting_ll;
	private ArrayList<Home> homes;
	/**
	 * Id of the tab view last shown. replaceView stores it so that onResume, onNewIntent and a
	 * home switch redraw the same tab.
	 */
	private int clickId = R.id.home_ll;

	/**
	 * Hidden while the content shows and made visible while the sliding menu is open, by the
	 * listeners set in initSliding.
	 */
	private View lin_layout;

	private SlidingMenu menu;
	private MenuListAdapter menuListAdapter;
	private ListView home_Listview;

	/**
	 * Set when initNetWork starts a login. While it is set, start broadcasts leave the gateway
	 * alone. The first login broadcast whose status is not 2 reconnects an offline gateway and
	 * then clears it.
	 */
	boolean isShowLoginDialog = false;
	PopupWindow mPopupWindow;

	/**
	 * Static, so it holds the view of whichever instance ran onCreate last; setErrorLayout checks
	 * it for null.
	 */
	public static View error_layout;
	private TextView error_textview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_layout);
		MyApp.getApp().isLoginApp = true;
		// Must be read before replaceView below, which can pass it to setErrorLayout.
		error_text = getString(R.string.connect_gw_fail);
		MyApp.getApp().loadNestData();
		XlinkAgent.getInstance().addXlinkListener(MyApp.getApp());
		// The tab to open comes from the "data" extra and defaults to the home tab.
		clickId = getIntent().getIntExtra("data", R.id.home_ll);
		// initView must run before replaceView, which selects the tab views. initSliding must run
		// before onResume, which uses menu and menuListAdapter.
		initView();
		initNetWork();
		initSliding();
		replaceView(clickId);

		lin_layout = findViewById(R.id.lin_layout);
		lin_layout.setVisibility(View.GONE);

		error_layout = findViewById(R.id.home_error_layout);
		error_layout.setOnClickListener(this);
		findViewById(R.id.error_close).setOnClickListener(this);
		// replaceView above can call setErrorLayout before error_layout is looked up, and the
		// value it recorded in visib is applied here.
		error_layout.setVisibility(visib);
		error_textview = (TextView) findViewById(R.id.error_textview);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	public String error_text;

	/**
	 * Records v in visib even when the bar is not found yet, so onCreate can apply it later. The
	 * text changes only when both views exist.
	 */
	public void setErrorLayout(int v, String tips) {
		visib = v;
		if (error_layout != null) {
			error_layout.setVisibility(v);
			if (error_textview != null) {
				error_textview.setText(tips);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Redraws the current tab. The new intent's "data" extra is not read here, so the tab
		// stays the same.
		replaceView(clickId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getApp().setCurrentActivity(this);
		// Reloads the home list so that changes made in other screens appear in the menu. This
		// field is also what the menu click handler indexes into.
		homes = HomeManage.getInstance().getHomeList();
		menuListAdapter.setHome(homes);
		lin_layout.setVisibility(View.GONE);
		menu.showContent();
		// With no selected gateway the error bar is left as it is. If the gateway is offline, the
		// first such resume only clears isStart and later resumes show the bar; if it is online,
		// the bar is hidden.
		if (MyApp.getApp().getSelectGw() != null) {
			if (!MyApp.getApp().getSelectGw().isOnline()) {
				if (isStart) {
					isStart = false;
				} else {
					setErrorLayout(View.VISIBLE, error_text);
				}
			} else {
				setErrorLayout(View.GONE, error_text);
			}
		}
		replaceView(clickId);
	}

	/**
	 * 切换侧边菜单
	 */
	public void toggleMenu() {
		menu.toggle();
	}

	private void initSliding() {
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT); // 设置左右滑菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);// 设置要使菜单滑动，触碰屏幕的范围
		// Leaves 15% of the screen width as the offset, so the menu covers 85%. On a 1080 px wide
		// screen this is 1080 - (int) 918.0 = 162 px.
		menu.setBehindOffset(
				dm.widthPixels - (int) (dm.widthPixels * 0.85));// 设置滑动后的中间页面的宽
		menu.setFadeDegree(0.35f);// 设置页面渐变的程度
		menu.setFadeEnabled(true);// 开启渐变效果

		menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {
				lin_layout.setVisibility(View.VISIBLE);
			}
		});
		menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				lin_layout.setVisibility(View.GONE);
			}
		});
		menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {

			@Override
			public void onClosed() {
				lin_layout.setVisibility(View.GONE);
			}
		});
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);// 只滑动内容区域
		menu.setMenu(R.layout.menu_layout);// 设置侧边菜单要显示的内容

		// Looked up through the menu, because the list lives in menu_layout rather than in the
		// activity layout.
		home_Listview = (ListView) menu.findViewById(R.id.menu_list_view);
		homes = HomeManage.getInstance().getHomeList();
		menuListAdapter = new MenuListAdapter(this, homes);
		home_Listview.setAdapter(menuListAdapter);
		menu.findViewById(R.id.menu_back).setOnClickListener(this);
		menu.findViewById(R.id.menu_setting).setOnClickListener(this);
		home_Listview.setOnItemClickListener(menu_listview_itemClick);
	}

	AdapterView.OnItemClickListener menu_listview_itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A position equal to homes.size() is treated as the row after the last home. That row
			// opens GuideActivity, finishes this screen and switches the gateway.
			if (position == homes.size()) {
				startActivity(new Intent(MainActivity.this,
						GuideActivity.class));
				finish();
				MyApp.getApp().switchoverGW();
			} else {
				// Picking the home that is already selected does nothing. Otherwise the home is
				// stored and pushed, the menu list is refreshed, the gateway is switched and
				// reconnected, and the current tab is rebuilt.
				if (!homes.get(position).equals(MyApp.getApp().getSelectHome())) {
					HomeManage.getInstance().setSelectHome(homes.get(position));
					HomeManage.getInstance().pushHome(null);
					menuListAdapter.setHome(HomeManage.getInstance()
							.getHomeList());
					MyApp.getApp().switchoverGW();
					MyApp.getApp().connectDevice();
					replaceView(clickId);
				}
			}
		}
	};

	private void initView() {
		home_ll = findViewById(R.id.home_ll);
		home_ll.setOnClickListener(layout_clickListener);
		room_ll = findViewById(R.id.room_ll);
		room_ll.setOnClickListener(layout_clickListener);
		scene_ll = findViewById(R.id.scene_ll);
		scene_ll.setOnClickListener(layout_clickListener);
		setting_ll = findViewById(R.id.setting_ll);
		setting_ll.setOnClickListener(layout_clickListener);

	}

	/**
	 * Tags passed to replaceViewFragment. The home tab with no gateway uses the Home2Fragment
	 * class name instead.
	 */
	private final String homeFragment_text = "homeFragment";
	private final String roomFragment_text = "roomFragment";
	private final String sceneFragment_text = "sceneFragment";
	private final String settingFragment_text = "settingFragment";

	/**
	 * Unselects the old tab view, then builds or reuses the fragment for id. The home tab shows
	 * Home2Fragment and hides the error bar when no gateway is selected, and shows HomeFragment
	 * otherwise. The room tab calls toggleView before it is shown. An id matching no case keeps
	 * the previous currentView and reselects it.
	 */
	private void replaceView(int id) {
		clickId = id;
		if (currentView != null) {
			currentView.setSelected(false);
		}
		switch (id) {
		case R.id.home_ll:
			if (MyApp.getApp().getSelectGw() == null) {
				if (homeFragment2 == null)
					homeFragment2 = new Home2Fragment();
				setErrorLayout(View.GONE, error_text);
				homeFragment2.setTitle();
				replaceViewFragment(homeFragment2, homeFragment2.getClass()
						.getName());
				currentView = home_ll;
			} else {
				if (homeFragment == null)
					homeFragment = new HomeFragment();
				homeFragment.setTitle();
				replaceViewFragment(homeFragment, homeFragment_text);
				currentView = home_ll;
			}
			break;
		case R.id.room_ll:
			if (roomFragment == null)
				roomFragment = new RoomFragment();
			if (roomFragment != null)
				roomFragment.toggleView();
			replaceViewFragment(roomFragment, roomFragment_text);
			currentView = room_ll;
			break;
		case R.id.scene_ll:
			if (sceneFragment == null)
				sceneFragment = new SceneFragment();
			currentView = scene_ll;
			replaceViewFragment(sceneFragment, sceneFragment_text);
			break;
		case R.id.setting_ll:
			if (settingFragment == null)
				settingFragment = new SettingFragment();
			currentView = setting_ll;
			replaceViewFragment(settingFragment, settingFragment_text);
			break;

		}
		currentView.setSelected(true);
	}

	private View currentView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initNetWork.
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 初始化网络连接
	 */
	private void initNetWork() {
		// Starts the agent when it is not connected locally, and logs in and sets
		// isShowLoginDialog when it is not connected to the outer net. Only when both links are
		// already up does it reconnect an offline gateway here; otherwise the start and login
		// broadcasts handle that.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Constant.BROADCAST_ON_START);
		myIntentFilter.addAction(Constant.BROADCAST_ON_LOGIN);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CHANGED);
		myIntentFilter.addAction(Constant.BROADCAST_DEVICE_CONNECT_STATUS);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		if (!XlinkAgent.getInstance().isConnectedLocal()) {
			XlinkAgent.getInstance().start();
		}
		if (!XlinkAgent.getInstance().isConnectedOuterNet()) {
			MyApp.getApp().login();
			isShowLoginDialog = true;
		}
		if (XlinkAgent.getInstance().isConnectedLocal()
				&& XlinkAgent.getInstance().isConnectedOuterNet()) {
			if (MyApp.getApp().getSelectGw() != null) {
				if (!MyApp.getApp().getSelectGw().isOnline()) {
					MyApp.getApp().connectDevice();
				}
			}
		}
	}

	/**
	 * isStart is cleared by the first onResume that finds the gateway offline. visib holds the
	 * error bar's last requested visibility.
	 */
	private boolean isStart = true;
	int visib = View.GONE;

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Constant.BROADCAST_ON_LOGIN)) {
				int loginStatus = intent.getIntExtra("status", -1);
				// Any status other than 2 is handled. A status of 2 leaves isShowLoginDialog set,
				// so start broadcasts keep skipping the reconnect.
				if (loginStatus != 2) {
					if (MyApp.getApp().getSelectGw() != null) {
						if (!MyApp.getApp().getSelectGw().isOnline()) {
							if (isShowLoginDialog) {
								MyApp.getApp().connectDevice();
							}

						}
					}
					if (isShowLoginDialog) {
						isShowLoginDialog = false;
					}
				}
			} else if (action.equals(Constant.BROADCAST_ON_START)) {
				if (MyApp.getApp().getSelectGw() != null) {
					if (!MyApp.getApp().getSelectGw().isOnline()) {
						// Skipped while a login from initNetWork is pending, because the login
						// branch above does the reconnect in that case.
						if (!isShowLoginDialog) {
							MyApp.getApp().connectDevice();
						}

					}
				}
			} else if (intent.getAction().equals(
					Constant.BROADCAST_DEVICE_CONNECT_STATUS)) {
				int status = intent.getIntExtra("status", -1);
				// Only status -3 hides the error bar. Every other value shows it, including -1
				// when the extra is missing.
				if (status == -3) {
					setErrorLayout(View.GONE, error_text);
				} else {
					setErrorLayout(View.VISIBLE, error_text);
				}
			}
		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and menu are always consumed here; other keys go to the superclass.
		boolean consumedEvent = true;
		// Only the first key-down of back opens the quit dialog, so holding the key opens one
		// dialog. Repeats and key-up are still consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				showDialog(getString(R.string.exit_app_tip));
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			// The menu key shows or hides the popup under the current tab.
			initPopupWindow();
		} else {
			consumedEvent = super.onKeyDown(keyCode, event);
		}
		return consumedEvent;
	}

	/**
	 * Confirm stops the agent, finishes the activity and ends the process with System.exit(0).
	 * Cancel only closes the dialog. Any exception thrown by show() is ignored.
	 */
	public void showDialog(String tips) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(tips);
		builder.setTitle(R.string.notice);
		builder.setNegativeButton(R.string.sure,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						new Thread() {
							public void run() {
							}
						}.start();
						XlinkAgent.getInstance().stop();
						MainActivity.this.finish();
						System.exit(0);
					}
				});
		builder.setNeutralButton(R.string.cancel, null);
		try {
			builder.create().show();
		} catch (Exception e) {}
	}

	/**
	 * The first call builds the popup. Each call toggles it below the current tab.
	 */
	private void initPopupWindow() {
		if (mPopupWindow == null) {
			// The inflated view has not been laid out yet, so its width and height are 0.
			// setWindowLayoutMode then makes the popup wrap its content.
			View myview = LayoutInflater.from(this).inflate(
					R.layout.setting_popup, null);
			mPopupWindow = new PopupWindow(myview, myview.getWidth(),
					myview.getHeight());
			mPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			mPopupWindow.setFocusable(true);// 取得焦点
			mPopupWindow.setOutsideTouchable(true);
			// A background drawable is set so that, with outside touch enabled, tapping outside
			// dismisses the popup.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.setTouchable(true); // 设置popupwindow可点击
		}
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		} else {
			mPopupWindow.showAsDropDown(currentView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_back:
			menu.toggle();
			break;
		case R.id.menu_setting:
			startActivity(new Intent(this, SettingHomeActivity.class));
			break;
		// Tapping the error bar retries the gateway connection. Its close button only hides the
		// bar without updating visib.
		case R.id.home_error_layout:
			MyApp.getApp().connectDevice();
			break;
		case R.id.error_close:
			error_layout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private View.OnClickListener layout_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			replaceView(v.getId());
		}
	};

	public void notifyBtn() {
		startActivity(new Intent(this, NotifyActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Fetches the subscribed-device list for the app id. For each device it builds a JSON object
	 * with "protocol" 1 and a "device" block of MAC, id, versions, product id and access key, then
	 * passes it to XlinkAgent.JsonToDevice.
	 */
	private void updateAdmin() {
		HttpManage.getInstance().getSubscribeList(MyApp.getApp().getAppid(),
				0,
				new HttpManage.ResultCallback<List<SubscribeDevice>>() {

					@Override
					public void onError(Header[] headers, HttpManage.Error error) {
						// The error object can be null, and then nothing is logged.
						if (null != error) {
							Log(error.getMsg());
						}
					}

					@Override
					public void onSuccess(int code,
							List<SubscribeDevice> response) {
						Log.d("", "response:" + response);
						for (int i = 0; i < response.size(); i++) {
							SubscribeDevice subscribeDevice = response
									.get(i);
							int mcuhardversion = subscribeDevice
									.getMcu_version();
							int wifihardversion = subscribeDevice
									.getFirmware_version();
							int mcufirmwareversion = subscribeDevice
									.getMcu_version();
							String mac = subscribeDevice.getMac();
							String pid = subscribeDevice.getProduct_id();
							int deviceid = subscribeDevice.getId();
							int accessKey = subscribeDevice.getAccess_key();
							JSONObject json = new JSONObject();
							// A JSON or agent exception is printed and the loop continues with the
							// next device.
							try {
								json.put("protocol", 1);
								JSONObject deviceJson = new JSONObject();
								deviceJson.put("macAddress", mac);
								deviceJson.put("deviceID", deviceid);
								deviceJson.put("version", wifihardversion);
								deviceJson.put("mcuHardVersion",
										mcuhardversion);
								deviceJson.put("mucSoftVersion",
										mcufirmwareversion);
								deviceJson.put("productID", pid);
								deviceJson.put("accesskey", accessKey);
								json.put("device", deviceJson);
								XlinkAgent.JsonToDevice(json);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

}
