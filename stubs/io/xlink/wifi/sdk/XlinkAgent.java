// Stand-in for the XLink Wi-Fi SDK's XlinkAgent (and, through it, the gateway's and the cloud's connections).
package io.xlink.wifi.sdk;

import android.content.Context;
import android.text.TextUtils;

import io.xlink.cloud.CloudServer;
import io.xlink.wifi.sdk.c.e;
import io.xlink.wifi.sdk.f.c;
import io.xlink.wifi.sdk.listener.ConnectDeviceListener;
import io.xlink.wifi.sdk.listener.ScanDeviceListener;
import io.xlink.wifi.sdk.listener.SetDeviceAccessKeyListener;
import io.xlink.wifi.sdk.listener.SubscribeDeviceListener;
import io.xlink.wifi.sdk.listener.XlinkNetListener;
import io.xlink.wifi.sdk.util.b;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps the listeners, the devices on the LAN, the app's devices and the pipe data sent to each, and answers on
 * the main thread from that state. Devices come on the LAN through putOnLan; gateway frames reach the app through
 * XlinkNetListener.onRecvPipeData.
 */
public class XlinkAgent {
	private static XlinkAgent instance = new XlinkAgent();
	private static String cmHost;
	private static int cmPort;

	private final ArrayList<XlinkNetListener> listeners = new ArrayList<XlinkNetListener>();
	/** Devices that answer on the local network, by MAC. */
	private final HashMap<String, XDevice> lan = new HashMap<String, XDevice>();
	/** Devices the app handed to initDevice, by MAC. */
	private final HashMap<String, XDevice> devices = new HashMap<String, XDevice>();
	private final HashSet<String> connected = new HashSet<String>();
	private final HashMap<String, List<byte[]>> sentPipeData = new HashMap<String, List<byte[]>>();
	private boolean started;
	private int appId;

	public static XlinkAgent getInstance() {
		return instance;
	}

	/**
	 * A new process's agent: nothing started, logged in, connected or known yet.
	 */
	public static void init(Context context) {
		instance = new XlinkAgent();
		c.a().d();
	}

	public static void setCMServer(String host, int port) {
		cmHost = host;
		cmPort = port;
	}

	/**
	 * The stand-in's devices report no data points, so there is nothing to apply the template to.
	 */
	public static void setDataTemplate(String productId, String json) {
	}

	public void addXlinkListener(XlinkNetListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void start() {
		started = true;
		b.a(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
					l.onStart(0);
				}
			}
		});
	}

	public void stop() {
		started = false;
		appId = 0;
		connected.clear();
	}

	/**
	 * Signs in to the cloud server set by setCMServer: code 0 with a server, an app id and a key, else -1.
	 */
	public void login(int appId, String authKey) {
		final int code = (appId != 0 && !TextUtils.isEmpty(authKey) && cmHost != null && cmPort > 0) ? 0 : -1;
		if (code == 0) {
			this.appId = appId;
		}
		b.a(new Runnable() {
			@Override
			public void run() {
				for (XlinkNetListener l : new ArrayList<XlinkNetListener>(listeners)) {
					l.onLogin(code);
				}
			}
		});
	}

	public boolean isConnectedLocal() {
		return started;
	}

	public boolean isConnectedOuterNet() {
		return appId != 0;
	}

	/**
	 * Returns -4 while neither the local network nor the cloud is up, -9 for no device and -6 for a device
	 * that is neither on the LAN nor initialised; then answers 0 (key matches the device's), 102 (key differs),
	 * 110 (device unreachable) or 111 (not on the LAN and not logged in).
	 */
	public int connectDevice(final XDevice device, int accessKey, final ConnectDeviceListener listener) {
		if (!started && !isConnectedOuterNet()) {
			return -4;
		}
		if (device == null) {
			return -9;
		}
		XDevice onLan = lan.get(device.getMacAddress());
		if (onLan == null && !devices.containsKey(device.getMacAddress())) {
			return -6;
		}
		final int code;
		if (onLan != null) {
			code = onLan.accessKey == accessKey ? 0 : 102;
		} else {
			code = isConnectedOuterNet() ? 110 : 111;
		}
		if (code == 0) {
			connected.add(device.getMacAddress());
			device.accessKey = accessKey;
		}
		b.a(new Runnable() {
			@Override
			public void run() {
				listener.onConnectDevice(device, code);
			}
		});
		return 0;
	}

	public void initDevice(XDevice device) {
		if (device == null) {
			return;
		}
		device.init = true;
		devices.put(device.getMacAddress(), device);
	}

	/**
	 * Reports each LAN device of the product, as the app's initialised copy where there is one; -4 when the
	 * local network is not started.
	 */
	public int scanDeviceByProductId(String productId, final ScanDeviceListener listener) {
		if (!started) {
			return -4;
		}
		for (XDevice d : lan.values()) {
			if (d.productId.equals(productId)) {
				final XDevice found = devices.containsKey(d.macAddress) ? devices.get(d.macAddress) : d;
				b.a(new Runnable() {
					@Override
					public void run() {
						listener.onGotDeviceByScan(found);
					}
				});
			}
		}
		return 0;
	}

	/**
	 * Sets the key on the LAN device: code 0, -4 when the local network is not started, -6 when the device is
	 * not on the LAN.
	 */
	public void setDeviceAccessKey(final XDevice device, final int accessKey, final SetDeviceAccessKeyListener listener) {
		XDevice onLan = lan.get(device.getMacAddress());
		final int code = !started ? -4 : onLan == null ? -6 : 0;
		if (code == 0) {
			onLan.accessKey = accessKey;
			device.accessKey = accessKey;
		}
		b.a(new Runnable() {
			@Override
			public void run() {
				listener.onSetLocalDeviceAccessKey(device, code, 0);
			}
		});
	}

	/**
	 * Subscribes the signed-in user to the device in the cloud: code 0, 111 when not logged in, -6 when the
	 * device is not on the LAN, 102 when the key is not the device's. A request for a device whose earlier
	 * request is still pending is dropped.
	 */
	public void subscribeDevice(XDevice device, int accessKey, final SubscribeDeviceListener listener) {
		if (!c.a().b(device)) {
			return;
		}
		XDevice onLan = lan.get(device.getMacAddress());
		int code;
		if (!isConnectedOuterNet()) {
			code = 111;
		} else if (onLan == null) {
			code = -6;
		} else if (onLan.accessKey != accessKey) {
			code = 102;
		} else {
			code = 0;
			CloudServer.subscribe(appId, deviceToJson(onLan));
		}
		final e response = new e(device, code);
		b.a(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(response);
			}
		});
	}

	/**
	 * Sends pipe data to a connected device; -10 when it is not connected.
	 */
	public int sendPipeData(XDevice device, byte[] data) {
		if (device == null || !connected.contains(device.getMacAddress())) {
			return -10;
		}
		List<byte[]> sent = getSentPipeData(device.getMacAddress());
		sent.add(data.clone());
		return sent.size() - 1;
	}

	/**
	 * What was sent to the device, oldest first.
	 */
	public List<byte[]> getSentPipeData(String macAddress) {
		List<byte[]> sent = sentPipeData.get(macAddress);
		if (sent == null) {
			sent = new ArrayList<byte[]>();
			sentPipeData.put(macAddress, sent);
		}
		return sent;
	}

	/**
	 * Puts a gateway that is not yet initialised on the LAN, with no access key set.
	 */
	public XDevice putOnLan(String productId, String macAddress, int deviceId) {
		XDevice device = new XDevice(productId, macAddress, deviceId);
		lan.put(macAddress, device);
		return device;
	}

	public static XDevice JsonToDevice(JSONObject json) throws JSONException {
		JSONObject d = json.optJSONObject("device");
		if (d == null) {
			return null;
		}
		XDevice device = new XDevice(d.getString("productID"), d.getString("macAddress"), d.getInt("deviceID"));
		device.accessKey = d.optInt("accesskey");
		device.version = d.optInt("version");
		device.mcuSoftVersion = d.optInt("mucSoftVersion");
		return device;
	}

	public static JSONObject deviceToJson(XDevice device) {
		JSONObject json = new JSONObject();
		try {
			JSONObject d = new JSONObject();
			d.put("macAddress", device.macAddress);
			d.put("deviceID", device.deviceId);
			d.put("version", device.version);
			d.put("mucSoftVersion", device.mcuSoftVersion);
			d.put("productID", device.productId);
			d.put("accesskey", device.accessKey);
			json.put("protocol", 1);
			json.put("device", d);
		} catch (JSONException ex) {
			throw new IllegalStateException(ex);
		}
		return json;
	}
}
