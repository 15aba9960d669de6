/*
 * Each public method lays out its payload with WriteBuffer or the small helpers below and then
 * calls send. send takes the next msgId, picks the key for the command code, frames the payload
 * with pack, and writes it to the selected gateway's pipe. The SendTask stored under that msgId
 * holds the listener and a timeout. getTask finds a task by msgId, removeTask ends it, and
 * removeTasks drops them all. The device search keeps separate state: startOpenNewDevice opens
 * joining on the gateway and runs a one-second countdown through MyApp's main handler until
 * stopOpenNewDevice is called or the count reaches zero.
 */
package io.xlink.ldssmarthome.manage;

import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.Gateway;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.bean.SendTask;
import io.xlink.ldssmarthome.bean.SensorScene;
import io.xlink.ldssmarthome.bean.Shortcut;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.buffer.WriteBuffer;
import io.xlink.ldssmarthome.listener.AddDeviceListenre;
import io.xlink.ldssmarthome.listener.LeedarsonPacketListener;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.parse.ByteDecode;
import io.xlink.ldssmarthome.utils.AESUtils;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.wifi.sdk.XlinkAgent;
import io.xlink.wifi.sdk.util.MyLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends commands to the selected gateway through the XLink pipe and keeps a SendTask per msgId
 * until the reply that ReceivePacketManage reads.
 *
 * The frame, both ways: 7E, body, 7E. In the body 7E is sent as 7D 5E and 7D as 7D 5D.
 * Body: [0..3] length of the payload as sent (int), [4] flag (00 from the app, F8 a reply, F9 a
 * push), [5] command code, [6..7] msgId (a reply carries its request's, a push 0), [8..N-2]
 * payload, [N-1] checksum: the sum of the plain bytes from [4] (from [5] in a reply) to [N-2],
 * modulo 256. Numbers are big-endian. The payload is AES/ECB/PKCS5 (AESUtils): 0x66 plain, 0x60
 * with MyApp.randomKey, the rest with MyApp.CommKey from the app and MyApp.CommKeyRevc from the
 * gateway.
 */
public class CmdManage {
	private static final String TAG = "CmdManage";
	/**
	 * Milliseconds a command waits for its reply before its task times out. getRoomList can pass
	 * its own value.
	 */
	private static final int TIMEOUT = 10000;
	/** Seconds the gateway lets new devices join. */
	private static final int PERMIT_JOIN_TIME = 60;
	private static CmdManage instance;
	/**
	 * Pending commands by msgId. Every method that touches this map is synchronized on the
	 * instance.
	 */
	private HashMap<Integer, SendTask> tasks = new HashMap<Integer, SendTask>();
	/**
	 * The last msgId given out, from 1 to 65535. 0 is never used, as pushes carry it.
	 */
	private int msgId;
	/** Devices that joined since the last search started. */
	public int device_count;
	private AddDeviceListenre addDeviceListener;
	/**
	 * Seconds left in the current search, counted down by searchRunnable.
	 */
	private int searchTime;

	public static synchronized CmdManage getInstance() {
		if (instance == null) {
			instance = new CmdManage();
		}
		return instance;
	}

	private void Log(String str) {
		MyLog.e(TAG, str);
	}

	/**
	 * Example with no key: flag 00, type 01, msgId 0x0102 and payload 03 give the body 00 00 00
	 * 01, 00, 01, 01 02, 03, 07, where 07 = 0 + 1 + 1 + 2 + 3. The frame is 7E, that body, 7E. The
	 * checksum always runs over the plain payload, even when the encrypted one is sent.
	 */
	public static byte[] pack(byte flag, byte type, int msgId, byte[] payload, byte[] key) {
		byte[] content = key == null ? null : AESUtils.encrypt(payload, key);
		// With no key, or when encryption gives null, the payload goes plain and the length field
		// counts its plain bytes.
		if (content == null) {
			content = payload;
		}
		// When flag equals ByteConstant.RETCODE it is left out of the sum, matching the reply rule
		// above. Bytes are added as signed Java bytes.
		int sum = flag == ByteConstant.RETCODE ? 0 : flag;
		sum += type + (byte) (msgId >> 8) + (byte) msgId;
		for (byte b : payload) {
			sum += b;
		}
		// Four bytes of length, then flag, type, two bytes of msgId, the content and one checksum
		// byte: content plus 9.
		WriteBuffer body = new WriteBuffer(content.length + 9);
		body.writeInt(content.length);
		body.writeByte(flag);
		body.writeByte(type);
		body.writeShort(msgId);
		body.writeBytes(content);
		body.writeByte(sum % 256);

		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(ByteConstant.Sign);
		// Escaping runs after the body is complete, so it covers the length, msgId and checksum
		// too. A checksum of 7D goes out as 7D 5D, and 7E appears only at the two ends.
		for (byte b : body.array()) {
			if (b == ByteConstant.Sign || b == 0x7D) {
				frame.write(0x7D);
				frame.write(b == ByteConstant.Sign ? 0x5E : 0x5D);
			} else {
				frame.write(b);
			}
		}
		frame.write(ByteConstant.Sign);
		return frame.toByteArray();
	}

	private void send(byte type, byte[] payload, LeedarsonPacketListener listener) {
		send(type, payload, TIMEOUT, listener);
	}

	/**
	 * The random key request goes plain, the gateway login is encrypted with MyApp.randomKey, and
	 * every other command uses MyApp.CommKey, which has to be in place before those are sent.
	 */
	private synchronized void send(byte type, byte[] payload, int timeout, LeedarsonPacketListener listener) {
		// Wraps from 65535 back to 1, since 65535 % 0xffff is 0 and then 1 is added. Starting from
		// 0, the first id is 1.
		msgId = msgId % 0xffff + 1;
		SendTask task = new SendTask(type, msgId, listener);
		byte[] key = type == ByteConstant.TYPE_GET_RANDOM_KEY ? null
				: type == ByteConstant.TYPE_LOGIN_GATEWAY_KEY ? MyApp.randomKey : MyApp.CommKey;
		byte[] frame = pack((byte) 0, type, msgId, payload, key);
		Gateway gw = MyApp.getApp().getSelectGw();
		// The task is stored before the frame goes out, so a reply that arrives at once still
		// finds it.
		tasks.put(msgId, task);
		// With no gateway selected, nothing is sent and ret is -1, which takes the send-failure
		// path below.
		int ret = gw == null ? -1 : XlinkAgent.getInstance().sendPipeData(gw.getXDevice(), frame);
		Log("send " + String.format("%02X", type) + " msgId:" + msgId + " ret:" + ret + " data:"
				+ XlinkUtils.getHexBinString(payload));
		// A command that could not be sent is answered a second later, so that a caller that
		// retries on failure does not spin.
		if (ret < 0) {
			task.startTimeout(1000, ReceiveInfo.CODE_SEND_FAIL);
		} else {
			task.startTimeout(timeout, ReceiveInfo.CODE_TIMEOUT);
		}
	}

	public synchronized SendTask getTask(int msgId) {
		return tasks.get(msgId);
	}

	public synchronized void removeTask(SendTask task) {
		// After msgId wraps, a newer task may hold the same id, so only the same object is
		// removed. Its timeout is always cancelled.
		if (tasks.get(task.getMsgId()) == task) {
			tasks.remove(task.getMsgId());
		}
		task.cancelTimeout();
	}

	/**
	 * Drops every pending command without answering it.
	 */
	public synchronized void removeTasks() {
		for (SendTask task : tasks.values()) {
			task.cancelTimeout();
		}
		tasks.clear();
	}

	/**
	 * Fixed width, zero padded and cut at len: toBytes("abc", 16) gives 61 62 63 and thirteen
	 * zeros, and null gives len zeros.
	 */
	private static byte[] toBytes(String s, int len) {
		byte[] bs = new byte[len];
		if (s != null) {
			byte[] src = s.getBytes(Charset.forName("UTF-8"));
			System.arraycopy(src, 0, bs, 0, Math.min(len, src.length));
		}
		return bs;
	}

	/**
	 * Two bytes per id, in order: ids(3, 7) gives four bytes.
	 */
	private static byte[] ids(int... ids) {
		WriteBuffer buffer = new WriteBuffer(ids.length * 2);
		for (int id : ids) {
			buffer.writeShort(id);
		}
		return buffer.array();
	}

	/** user16 password16 */
	private static byte[] account(String user, String pwd) {
		return ByteDecode.concat(toBytes(user, 16), toBytes(pwd, 16));
	}

	/** name30 image20 */
	private static byte[] nameImage(String name, String image) {
		return ByteDecode.concat(toBytes(name, 30), toBytes(image, 20));
	}

	/** name30 image20 open1 notice1 */
	private static byte[] masterScene(String name, String image, byte noticeType, boolean open) {
		// The open flag comes before the notice type, the reverse of the argument order.
		return ByteDecode.concat(nameImage(name, image), new byte[] { (byte) (open ? 1 : 0), noticeType });
	}

	public void getRandomKey(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_GET_RANDOM_KEY, new byte[0], listener);
	}

	/** Signs in to the gateway with MyApp's user and password; the reply holds the channel keys. */
	public void loginGateway(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_LOGIN_GATEWAY_KEY, account(MyApp.userGateway, MyApp.pwdGateway), listener);
	}

	/**
	 * Sends with no listener, so no one hears the answer.
	 */
	public void ctrlDevice(Device device, int ctrlType, int value) {
		ctrlDevice(device, ctrlType, value, null);
	}

	/**
	 * ctrlType: 0 off, 1 on, 2 brightness, 3 colour temperature, 4 colour, 7 curtain learning.
	 */
	public void ctrlDevice(Device device, int ctrlType, int value, LeedarsonPacketListener listener) {
		// 22 bytes: ip16, device type, ctrlType, and value as a 4-byte int.
		WriteBuffer buffer = new WriteBuffer(22);
		buffer.writeBytes(device.getIp().getBs());
		buffer.writeByte(device.getType());
		buffer.writeByte(ctrlType);
		buffer.writeInt(value);
		send(ByteConstant.TYPE_DEVICE_CTRL, buffer.array(), listener);
	}

	public void roomCtrlDevice(int roomId, byte ctrlType, int value, LeedarsonPacketListener listener) {
		// 7 bytes: room id, ctrlType and the 4-byte value.
		WriteBuffer buffer = new WriteBuffer(7);
		buffer.writeShort(roomId);
		buffer.writeByte(ctrlType);
		buffer.writeInt(value);
		send(ByteConstant.TYPE_DEVICE_ROOM_CTRL, buffer.array(), listener);
	}

	/** The device list from offset; the reply carries the total. */
	public void getDeviceInfo(int offset, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_QUERY_DEVICE_INFO, ids(offset), listener);
	}

	/** The devices' states from offset; sum is the total of the reply before, 0 at first. */
	public void getDeviceListStatus(LeedarsonPacketListener listener, int sum, int offset) {
		send(ByteConstant.TYPE_QUERY_DEVICE_STATUS, ids(offset), listener);
	}

	public void updateDeviceInfo(Device device, String name, String image, byte ctrlCode,
			LeedarsonPacketListener listener) {
		// ip16, device type, name30, image20 and ctrlCode.
		WriteBuffer buffer = new WriteBuffer(ByteConstant.LEN_DEVICE);
		buffer.writeBytes(device.getIp().getBs());
		buffer.writeByte(device.getType());
		buffer.writeBytes(toBytes(name, 30));
		buffer.writeBytes(toBytes(image, 20));
		buffer.writeByte(ctrlCode);
		send(ByteConstant.TYPE_DEVICE_UPDATE, buffer.array(), listener);
	}

	public void deleteDevice(Device device, LeedarsonPacketListener listener) {
		// The payload is the device's 16-byte ip alone.
		send(ByteConstant.TYPE_DEVICE_DELETE, device.getIp().getBs(), listener);
	}

	/**
	 * Lets new devices join for PERMIT_JOIN_TIME seconds; the listener hears the seconds left each
	 * second, and 0 at the end.
	 */
	public void startOpenNewDevice(AddDeviceListenre listener) {
		// Cancels any countdown still running, so a restart does not tick twice a second.
		MyApp.mainHandler.removeCallbacks(searchRunnable);
		addDeviceListener = listener;
		// Reset here and not in stopOpenNewDevice, so the count stays readable after a search
		// ends.
		device_count = 0;
		searchTime = PERMIT_JOIN_TIME;
		// No listener is given, so the gateway's answer to this command reaches no one.
		send(ByteConstant.TYPE_DEVICE_ADD, new byte[] { PERMIT_JOIN_TIME }, null);
		MyApp.postToMainThread(searchRunnable, 1000);
	}

	public void stopOpenNewDevice() {
		MyApp.mainHandler.removeCallbacks(searchRunnable);
		// Cleared before the close command, so a stopped search never reports onFinish.
		addDeviceListener = null;
		// A join time of 0 closes joining on the gateway.
		send(ByteConstant.TYPE_DEVICE_ADD, new byte[] { 0 }, null);
	}

	private Runnable searchRunnable = new Runnable() {
		// Starting from 60, the first run, a second after start, reports 59. The sixtieth run
		// reports 0, then calls onFinish, and posts no further run. Without a listener it still
		// counts down but reports nothing.
		@Override
		public void run() {
			searchTime--;
			if (addDeviceListener != null) {
				addDeviceListener.onSearchStatus(searchTime);
				if (searchTime <= 0) {
					addDeviceListener.onFinish();
				}
			}
			if (searchTime > 0) {
				MyApp.postToMainThread(searchRunnable, 1000);
			}
		}
	};

	public void addShortcut(byte type, ByteArray ip, LeedarsonPacketListener listener) {
		// ip16 and the kind byte, the same 17 bytes that deleteShortcut sends for an existing
		// shortcut.
		send(ByteConstant.TYPE_ADD_SHORTCUT, ByteDecode.concat(ip.getBs(), new byte[] { type }), listener);
	}

	public void deleteShortcut(Shortcut shortcut, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_DELETE_SHORTCUT, ByteDecode.concat(shortcut.getIp().getBs(), new byte[] { shortcut.getType() }),
				listener);
	}

	public void getShortcutListInfo(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_QUERY_HOME, new byte[0], listener);
	}

	public void getWallDeviceInfo(WallDevice wallDevice, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_DEVICE_WALL_QUERY, wallDevice.getIp().getBs(), listener);
	}

	/** The devices and actions of one key of a wall switch. */
	public void getWallSlaveDevices(WallDevice wall, int slaveId, LeedarsonPacketListener listener) {
		// Wall id then key id, two bytes each.
		send(ByteConstant.TYPE_DEVICE_WALL_SLAVE_QUERY, ids(wall.getWallId(), slaveId), listener);
	}

	/** slaveId 65535 deletes every key. */
	public void deleteWallSlave(WallDevice wallDevice, int slaveId) {
		// Sent with no listener.
		send(ByteConstant.TYPE_DELETE_WALL_SLAVE, ids(wallDevice.getWallId(), slaveId), null);
	}

	public void ctrlScene(MasterScene ms, int slaveId, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_SCENE_CTRL, ids(ms.getSceneId(), slaveId), listener);
	}

	public void getMasterScene(LeedarsonPacketListener listener, int offset) {
		send(ByteConstant.TYPE_MASTER_SCENE_QUERY, ids(offset), listener);
	}

	/** The devices (and the timer or sensor settings) of one slave scene. */
	public void getSlaveScene(MasterScene ms, SlaveScene slaveScene, LeedarsonPacketListener listener) {
		// The query code follows the slave scene's type: 1 timer, 2 sensor, anything else a plain
		// scene.
		byte type = slaveScene.getType() == 1 ? ByteConstant.TYPE_QUERY_TIMER_SCENE
				: slaveScene.getType() == 2 ? ByteConstant.TYPE_QUERY_SENSOR_SCENE
						: ByteConstant.TYPE_QUERY_SLAVE_SCENE;
		send(type, ids(ms.getSceneId(), slaveScene.getSlaveId()), listener);
	}

	public void createMasterScene(String name, String image, byte noticeType, boolean open,
			LeedarsonPacketListener listener) {
		// No scene id is sent here; updateMasterScene puts it in front of the same 52 bytes.
		send(ByteConstant.TYPE_SCENE_MASTER_CREATE, masterScene(name, image, noticeType, open), listener);
	}

	public void updateMasterScene(MasterScene ms, String name, String image, byte noticeType, boolean open,
			LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_SCENE_UPDATE, ByteDecode.concat(ids(ms.getSceneId()), masterScene(name, image, noticeType, open)),
				listener);
	}

	public void createSlaveScene(MasterScene ms, LeedarsonPacketListener listener) {
		// Only the master scene's id is sent.
		send(ByteConstant.TYPE_CREATE_SLAVESCENE, ids(ms.getSceneId()), listener);
	}

	public void createSensorScene(MasterScene ms, SensorScene ss, ArrayList<SlaveSensorDevice> sensors,
			LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_CREATE_SENSOR_SCENE, sensorScene(ms, ss, sensors, true), listener);
	}

	public void updateSensorScene(MasterScene ms, SensorScene ss, ArrayList<SlaveSensorDevice> sensors,
			LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_UPDATE_SENSOR_SCENE, sensorScene(ms, ss, sensors, false), listener);
	}

	/**
	 * master2 slave2 [0 0 when created] startH startM endH endM buzzer1 all1 n2, then n conditions
	 * (ip16 type1 oper1, oper 1: open1 min2 max2, oper 2: the humidity's open1 min2 max2). Sensors
	 * flagged enabled (removed) are left out.
	 */
	private byte[] sensorScene(MasterScene ms, SensorScene ss, ArrayList<SlaveSensorDevice> sensors, boolean create) {
		// A humiture sensor gives two conditions, oper 1 and then oper 2. Example: a humiture
		// sensor, another sensor and one flagged enabled give kept 2, humidity 1 and count 3. That
		// makes a buffer of 2 + 12 + 3 * 23 = 83 bytes when created.
		ArrayList<SlaveSensorDevice> humidity = new ArrayList<SlaveSensorDevice>();
		ArrayList<SlaveSensorDevice> kept = new ArrayList<SlaveSensorDevice>();
		for (SlaveSensorDevice ssd : sensors) {
			if (!ssd.isEnabled()) {
				kept.add(ssd);
				if (ssd.getType() == ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE) {
					humidity.add(ssd);
				}
			}
		}
		int count = kept.size() + humidity.size();
		// The header is 12 bytes (ids 4, times 4, two flags, count 2), plus 2 when created. Each
		// condition is 23 bytes (ip16, type, oper, open, min2, max2).
		WriteBuffer buffer = new WriteBuffer((create ? 2 : 0) + 12 + count * 23);
		buffer.writeShort(ms.getSceneId());
		buffer.writeShort(ss.getSlaveId());
		if (create) {
			buffer.writeByte(0);
			buffer.writeByte(0);
		}
		buffer.writeByte(ss.getStartHour());
		buffer.writeByte(ss.getStartMin());
		buffer.writeByte(ss.getEndHour());
		buffer.writeByte(ss.getEndMin());
		buffer.writeBoolean(ss.isAlarmBuzzer());
		buffer.writeBoolean(ss.isAll());
		buffer.writeShort(count);
		for (SlaveSensorDevice ssd : kept) {
			buffer.writeBytes(ssd.getIp().getBs());
			buffer.writeByte(ssd.getType());
			buffer.writeByte(1);
			buffer.writeBoolean(ssd.isOpen());
			buffer.writeShort(ssd.getMinValue());
			buffer.writeShort(ssd.getMaxValue());
		}
		for (SlaveSensorDevice ssd : humidity) {
			buffer.writeBytes(ssd.getIp().getBs());
			buffer.writeByte(ssd.getType());
			buffer.writeByte(2);
			buffer.writeBoolean(ssd.isOpen2());
			buffer.writeShort(ssd.getMinValueH());
			buffer.writeShort(ssd.getMaxValueH());
		}
		return buffer.array();
	}

	/** A wall switch key is masterId = the wall's wallId. */
	public void addSceneDevice(int masterId, int slaveId, SlaveDevice sd, LeedarsonPacketListener listener) {
		// 37 bytes: master 2, slave 2, ip16, type, and 16 control bytes, all zero when the device
		// has no ctrl info.
		WriteBuffer buffer = new WriteBuffer(37);
		buffer.writeShort(masterId);
		buffer.writeShort(slaveId);
		buffer.writeBytes(sd.getIp().getBs());
		buffer.writeByte(sd.getType());
		buffer.writeBytes(sd.getCtrlInfo() != null ? sd.getCtrlInfo().getCtrlByte() : new byte[16]);
		send(ByteConstant.TYPE_SCENE_SLAVE_ADD_DEVICE, buffer.array(), listener);
	}

	public void deleteSceneDevice(int masterId, int slaveId, ByteArray ip, LeedarsonPacketListener listener) {
		// master2 slave2 ip16.
		send(ByteConstant.TYPE_SCENE_SLAVE_DELECT_DEVICE, ByteDecode.concat(ids(masterId, slaveId), ip.getBs()), listener);
	}

	/** slaveId -1 deletes the whole scene. */
	public void deleteScene(MasterScene ms, int slaveId, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_DELECT_SCENE, ids(ms.getSceneId(), slaveId), listener);
	}

	/** The room at index; each reply holds one room and the number of rooms. */
	public void getRoomList(int index, int timeout, LeedarsonPacketListener listener) {
		// The caller sets the timeout here, unlike the other commands, which wait TIMEOUT.
		send(ByteConstant.TYPE_QUERY_ROOM, ids(index), timeout, listener);
	}

	public void createRoom(String name, String image, LeedarsonPacketListener listener) {
		// name30 image20; updateRoom puts the room id before them.
		send(ByteConstant.TYPE_ROOM_CREATE, nameImage(name, image), listener);
	}

	public void updateRoom(Room room, String name, String image, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_ROOM_UPDATE, ByteDecode.concat(ids(room.getRoomId()), nameImage(name, image)), listener);
	}

	public void deleteRoom(Room room, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_ROOM_DELETE, ids(room.getRoomId()), listener);
	}

	public void roomAddDevice(Room room, Device device, LeedarsonPacketListener listener) {
		// Room id2 then the device's ip16, the same for adding and removing.
		send(ByteConstant.TYPE_ROOM_ADD_DEVICE, ByteDecode.concat(ids(room.getRoomId()), device.getIp().getBs()), listener);
	}

	public void roomDeleteDevice(Room room, Device device, LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_ROOM_DELETE_DEVICE, ByteDecode.concat(ids(room.getRoomId()), device.getIp().getBs()), listener);
	}

	public void queryGwDate(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_QUERY_DATE, new byte[0], listener);
	}

	/** month from 1; seconds are sent as 0. */
	public void setGwDate(LeedarsonPacketListener listener, int year, int month, int day, int hour, int minute) {
		// year2 month day hour minute second, 7 bytes.
		WriteBuffer buffer = new WriteBuffer(7);
		buffer.writeShort(year);
		buffer.writeByte(month);
		buffer.writeByte(day);
		buffer.writeByte(hour);
		buffer.writeByte(minute);
		buffer.writeByte(0);
		send(ByteConstant.TYPE_SET_DATE, buffer.array(), listener);
	}

	public void getVersion(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_GET_VERSION, new byte[0], listener);
	}

	public void restartGw(LeedarsonPacketListener listener) {
		send(ByteConstant.TYPE_RESTART_GW, new byte[0], listener);
	}

	/** Resets the gateway to its factory state; the gateway checks the user and password. */
	public void resetGw(String user, String pwd, LeedarsonPacketListener listener) {
		// The same user16 password16 layout as the gateway login.
		send(ByteConstant.TYPE_RESET_GW, account(user, pwd), listener);
	}
}
