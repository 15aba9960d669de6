/*
 * Builds the state the app's tests need and plays the gateway's side of its pipe protocol. signIn,
 * addHome and openMain must come in that order, as connected runs them, because openMain starts
 * the app for the user and home stored before it. Outgoing frames are read back from XlinkAgent
 * through sent() and open(). Replies are built by frame() with the msgId of the last matching
 * request, so a reply fails unless the app has already sent that code. Everything here is static,
 * so reset() must run after each test.
 */
package io.xlink.ldssmarthome;

import android.content.Intent;

import io.xlink.cloud.CloudServer;
import io.xlink.ldssmarthome.activity.LoginActivity;
import io.xlink.ldssmarthome.activity.MainActivity;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.Home;
import io.xlink.ldssmarthome.http.HttpManage;
import io.xlink.ldssmarthome.manage.GatewayManage;
import io.xlink.ldssmarthome.manage.HomeManage;
import io.xlink.ldssmarthome.task.GetRoomListTask;
import io.xlink.ldssmarthome.utils.AESUtils;
import io.xlink.ldssmarthome.utils.SharedPreferencesUtil;
import io.xlink.wifi.sdk.XDevice;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.widget.pulltorefresh.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared set-up of the tests: the cloud stand-in, a signed-in user, a home with its gateway on the XLink
 * stand-in's LAN, and the gateway's side of the protocol that ByteDecode reads (frames, replies, handshake).
 * Call reset() in each test's @After: Robolectric keeps static state from one test to the next.
 */
public class AppTestHelper {
	public static final String MAC = "ACCF23000001";
	public static final String PASSWORD = "secret1";
	/**
	 * Each name is a class under io.xlink.ldssmarthome; reset() clears the static field of its own
	 * type in that class.
	 */
	private static final String[] SINGLETONS = { "manage.CmdManage", "manage.DeviceManage", "manage.GatewayManage",
			"manage.HomeManage", "manage.IconManage", "manage.NestManage", "manage.NotifyManage", "manage.RoomManage",
			"manage.SceneManage", "manage.ShortcutManage", "manage.SortManage", "http.HttpManage", "http.HttpAgent2" };
	/**
	 * Started lazily by cloud() and never cleared by reset(), so one server answers every test of
	 * the run.
	 */
	private static CloudServer cloud;

	/** Keeps the text of a cloud answer; null until it has come. */
	public static class Answer implements HttpManage.ResultCallback<String> {
		/**
		 * Volatile so that a value set by a callback outside the test thread is seen by waitFor's
		 * loop. An error leaves it null, and such a wait times out.
		 */
		public volatile String text;

		@Override
		public void onError(Header[] headers, HttpManage.Error error) {
		}

		@Override
		public void onSuccess(int code, String response) {
			text = response;
		}
	}

	/** Starts the cloud stand-in once for the whole run (the app's cloud setting points at it). */
	public static CloudServer cloud() throws Exception {
		if (cloud == null) {
			cloud = CloudServer.start();
		}
		return cloud;
	}

	/** Adds the account to the cloud, signs it in there and stores it as LoginActivity does; returns the user id. */
	public static int signIn(String account) throws Exception {
		// The user must exist on the cloud before the login request, or the login fails;
		// getInputStream throws on an error status and ends the test.
		CloudServer.addUser(account, PASSWORD, "Nick " + account);
		HttpURLConnection c = (HttpURLConnection) new URL(cloud().getUrl() + "/user/login").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("account", account).put("password", PASSWORD).toString().getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		JSONObject user = new JSONObject(body.toString("UTF-8"));
		// user_id comes as a string and is parsed. The same values go both to the preferences and
		// to MyApp, so stored and in-memory state agree.
		int appid = Integer.parseInt(user.getString("user_id"));
		SharedPreferencesUtil.keepShared(Constant.APP_ID, appid);
		SharedPreferencesUtil.keepShared(Constant.APP_KEY, user.getString("authorize"));
		SharedPreferencesUtil.keepShared(Constant.ACCESS_TOKEN, user.getString("access_token"));
		SharedPreferencesUtil.keepShared(Constant.LOGIN_USER_NICK_NAME, user.getString("nickname"));
		SharedPreferencesUtil.keepShared(Constant.LOGIN_PASSWORD, PASSWORD);
		MyApp.getApp().setAppid(appid);
		MyApp.getApp().setAuth(user.getString("authorize"));
		MyApp.getApp().setAccessToken(user.getString("access_token"));
		return appid;
	}

	/** Puts the gateway MAC on the LAN and makes a selected home holding it as its selected gateway; returns its device. */
	public static XDevice addHome(String name) {
		// Every home made here uses the same MAC, so sent() and lastSent always read this
		// gateway's pipe.
		XDevice device = XlinkAgent.getInstance().putOnLan(Constant.PRODUCTID, MAC, 7001);
		XlinkAgent.getInstance().initDevice(device);
		Gateway gateway = new Gateway(device);
		gateway.setIsAdmin(true);
		Home home = new Home(HomeManage.getUUID());
		home.setName(name);
		home.setGateways(gateway);
		home.setSelectGw(gateway);
		GatewayManage.getInstance().addDevice(gateway);
		HomeManage.getInstance().addHome(home);
		return device;
	}

	/** Starts the launcher, which opens MainActivity for the stored user; lets it start the agent, log in and connect. */
	public static MainActivity openMain() throws Exception {
		return startMain().get();
	}

	/** As openMain, handing back MainActivity's controller, so that a test can close it. */
	public static ActivityController<MainActivity> startMain() throws Exception {
		cloud();
		// The Intent that LoginActivity starts is taken from its shadow and used to build
		// MainActivity; idling then runs the work posted during start-up.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent intent = Shadows.shadowOf(login).getNextStartedActivity();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** Signs in, adds a home, opens MainActivity and answers the key handshake; returns the gateway device. */
	public static XDevice connected() throws Exception {
		// nanoTime gives a new account on each call, since the cloud server lives through the
		// whole run.
		signIn("user" + System.nanoTime() + "@test.io");
		XDevice device = addHome("Home");
		openMain();
		handshake();
		return device;
	}

	/** Answers the gateway key handshake: the random key for 0x66, then the channel keys for 0x60. */
	public static void handshake() {
		// Fixed payloads keep runs repeatable. The 0x60 reply is built only after the 0x66 one has
		// been delivered, and reply throws if the app has not sent 0x60 by then.
		byte[] randomKey = new byte[32];
		Arrays.fill(randomKey, (byte) 0x5A);
		reply(0x66, randomKey);
		byte[] keys = new byte[64];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (byte) (i * 7 + 1);
		}
		reply(0x60, keys);
	}

	/** A gateway frame as ByteDecode reads it: header (payload length, flag 0xF8, code, msgId), the encrypted payload, checksum, escaped. */
	public static byte[] frame(int code, int msgId, byte[] payload) {
		// The key depends on the code: none for 0x66, MyApp.randomKey for 0x60, MyApp.CommKeyRevc
		// once the gateway login is done, and none otherwise. Each is read at the moment the frame
		// is built.
		byte[] key = code == 0x66 ? null : code == 0x60 ? MyApp.randomKey : MyApp.isLoginGateway ? MyApp.CommKeyRevc : null;
		byte[] body = key == null ? payload : AESUtils.encrypt(payload, key);
		// The layout is 8 header bytes, the body and 1 checksum byte; bytes 0 and 1 stay 0. A
		// 32-byte body gives 41 bytes, with length bytes 0x00 0x20.
		byte[] packet = new byte[body.length + 9];
		packet[3] = (byte) body.length;
		packet[2] = (byte) (body.length >> 8);
		packet[4] = (byte) 0xF8;
		packet[5] = (byte) code;
		packet[6] = (byte) (msgId >> 8);
		packet[7] = (byte) msgId;
		System.arraycopy(body, 0, packet, 8, body.length);
		// Summed over the plain payload, not the encrypted body. Only the low byte is kept, and
		// signed byte addition leaves that byte the same.
		int sum = packet[5] + packet[6] + packet[7];
		for (byte b : payload) {
			sum += b;
		}
		packet[packet.length - 1] = (byte) sum;
		// Byte stuffing between two 0x7E flags: an inner 0x7E becomes 0x7D 0x5E and 0x7D becomes
		// 0x7D 0x5D, which open() undoes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x7E);
		for (byte b : packet) {
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b == 0x7E ? 0x5E : 0x5D);
			} else {
				out.write(b);
			}
		}
		out.write(0x7E);
		return out.toByteArray();
	}

	/** Hands a frame to the app as the SDK does, from the selected gateway, and idles the main looper. */
	public static void deliver(byte[] frame) {
		MyApp.getApp().onRecvPipeData(MyApp.getApp().getSelectGw().getXDevice(), (byte) 0, frame);
		ShadowLooper.idleMainLooper();
	}

	/** The frames sent to the gateway, unescaped and decrypted: header(8), payload, checksum. */
	public static List<byte[]> sent() {
		List<byte[]> frames = new java.util.ArrayList<byte[]>();
		for (byte[] f : XlinkAgent.getInstance().getSentPipeData(MAC)) {
			frames.add(open(f));
		}
		return frames;
	}

	/** The last request sent with this code (decoded as by sent()), or null. */
	public static byte[] lastSent(int code) {
		List<byte[]> frames = sent();
		for (int i = frames.size() - 1; i >= 0; i--) {
			// Compared as bytes, so codes of 0x80 and above match the signed byte held in the
			// packet.
			if (frames.get(i)[5] == (byte) code) {
				return frames.get(i);
			}
		}
		return null;
	}

	/** The payload of a decoded packet. */
	public static byte[] payload(byte[] packet) {
		// Skips the 8 header bytes and the trailing checksum.
		return Arrays.copyOfRange(packet, 8, packet.length - 1);
	}

	/** Answers the last request with this code, echoing its msgId, and delivers the reply. */
	public static void reply(int code, byte[] payload) {
		answer(code, code, payload);
	}

	/** Answers the last request with this code by the gateway's error frame (0xFF): the code and the error. */
	public static void refuse(int code, int error) {
		answer(code, 0xFF, new byte[] { (byte) code, (byte) error });
	}

	private static void answer(int code, int frameCode, byte[] payload) {
		byte[] request = lastSent(code);
		if (request == null) {
			throw new AssertionError("no request 0x" + Integer.toHexString(code) + " was sent");
		}
		// The msgId is rebuilt big-endian from bytes 6 and 7, masked so the sign does not spread:
		// 0x01 0x2C gives 300.
		deliver(frame(frameCode, ((request[6] & 0xFF) << 8) | (request[7] & 0xFF), payload));
	}

	/** Pulls, lets the request time out, then pulls again; returns how many requests the second pull sent. */
	public static int pullAgainAfterTimeout(PullToRefreshGridView pull) {
		// The first pull's request is left unanswered; idling 10 s of looper time lets its timeout
		// fire before the second pull.
		pull.setRefreshing();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		int sent = sent().size();
		pull.setRefreshing();
		return sent().size() - sent;
	}

	/** Idles the main looper until the condition holds (for answers of the cloud stand-in), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Real time rather than looper time, since cloud answers arrive outside the looper. Each
		// 20 ms sleep is followed by idling, so callbacks posted to the main looper run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/** Answers the pending device list (0x51) with one device per type, at ip(1), ip(2)..., then their states (0x52). */
	public static void loadDevices(int... types) {
		// Both lists open with the three numbers count, 0, count. Sharing that array is harmless
		// because cat always builds a new one. With types 1 and 10, the list is 6 + 2·68 = 142
		// bytes and the states are 6 + 2·34 = 74.
		byte[] list = shorts(types.length, 0, types.length);
		byte[] states = list;
		for (int i = 0; i < types.length; i++) {
			list = cat(list, device(i + 1, types[i]));
			states = cat(states, state(i + 1, types[i]));
		}
		reply(0x51, list);
		reply(0x52, states);
	}

	/** A 68-byte device record of the lists (0x51, 0x06): ip(n), type, name "Device n", no image, ctrl code 0. */
	public static byte[] device(int n, int type) {
		// 16 + 1 + 30 + 21 = 68 bytes.
		return cat(ip(n), new byte[] { (byte) type }, text("Device " + n, 30), new byte[21]);
	}

	/** A 34-byte state record of the status list (0x52): ip(n), type, online, off. */
	public static byte[] state(int n, int type) {
		// 16 + 2 + 16 = 34 bytes; the 1 after the type is the online flag.
		return cat(ip(n), new byte[] { (byte) type, 1 }, new byte[16]);
	}

	/** A device's 16-byte ZigBee address, ending in n. */
	public static byte[] ip(int n) {
		byte[] ip = new byte[16];
		ip[0] = 0x10;
		ip[15] = (byte) n;
		return ip;
	}

	/** Big-endian 2-byte numbers. */
	public static byte[] shorts(int... values) {
		// Only the low 16 bits are kept: shorts(4, 1) gives 00 04 00 01.
		byte[] bs = new byte[values.length * 2];
		for (int i = 0; i < values.length; i++) {
			bs[i * 2] = (byte) (values[i] >> 8);
			bs[i * 2 + 1] = (byte) values[i];
		}
		return bs;
	}

	/** The parts joined. */
	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** A fixed-width field: the text's bytes, padded with zeros. */
	public static byte[] text(String s, int width) {
		// Longer text is cut to the width, and shorter text is padded with zeros.
		return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), width);
	}

	/** Drops the static state of the app's singletons and keys, so that the next test starts as a new process. */
	public static void reset() throws Exception {
		for (String name : SINGLETONS) {
			for (Field f : Class.forName("io.xlink.ldssmarthome." + name).getDeclaredFields()) {
				// The type test picks the field holding the instance, such as a static HomeManage
				// field in manage.HomeManage, and skips other statics; final ones could not be
				// set.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType().getName().endsWith(name)) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// The flags and keys go back to their start values, so the next test's handshake and
		// frame() key choice begin as at start-up.
		GetRoomListTask.setRun(false);
		MyApp.isLoginGateway = false;
		MyApp.randomKey = new byte[32];
		MyApp.CommKey = new byte[32];
		MyApp.CommKeyRevc = "YOUR_COMM_KEY".getBytes();
		MyApp.getAllActivity().clear();
	}

	private static byte[] open(byte[] frame) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Running from 1 to length-2 skips both 0x7E flags; a 0x7D consumes the next byte with it.
		for (int i = 1; i < frame.length - 1; i++) {
			out.write(frame[i] == 0x7D ? (frame[++i] == 0x5E ? 0x7E : 0x7D) : frame[i]);
		}
		byte[] packet = out.toByteArray();
		int code = packet[5] & 0xFF;
		// Outgoing frames are decrypted with MyApp.CommKey, while incoming ones are encrypted with
		// CommKeyRevc.
		byte[] key = code == 0x66 ? null : code == 0x60 ? MyApp.randomKey : MyApp.CommKey;
		byte[] plain = key == null ? null : AESUtils.decrypt(payload(packet), key);
		// A 0x66 frame, or one that does not decrypt, is returned as it is, only unescaped.
		if (plain == null) {
			return packet;
		}
		// The header is copied, the plaintext is put at 8 and the checksum is moved to the new
		// end: 4 plain bytes give a 13-byte packet.
		byte[] opened = Arrays.copyOf(packet, plain.length + 9);
		System.arraycopy(plain, 0, opened, 8, plain.length);
		opened[opened.length - 1] = packet[packet.length - 1];
		return opened;
	}
}
