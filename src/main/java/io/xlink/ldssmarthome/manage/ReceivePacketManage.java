/*
 * Decodes reply packets from the gateway and applies them to the app's in-memory devices, rooms,
 * scenes, shortcuts and wall controllers, then completes the request that was waiting for each
 * reply. dispatchPacket wraps the bytes in a PacketParse and looks up the pending SendTask by
 * message id. It then switches on the packet type and reads fields strictly in wire order from the
 * shared readBuffer, calling the parse helpers below for the longer layouts. isHaveTask decides
 * whether a reply finishes that task through its callback. The one instance field, offset, carries
 * paging progress between successive device-status pages.
 */
package io.xlink.ldssmarthome.manage;

import android.content.Intent;

import io.xlink.ldssmarthome.Constant;
import io.xlink.ldssmarthome.MyApp;
import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.bean.ByteArray;
import io.xlink.ldssmarthome.bean.Device;
import io.xlink.ldssmarthome.bean.DeviceCtrlInfo;
import io.xlink.ldssmarthome.bean.MasterScene;
import io.xlink.ldssmarthome.bean.NotifyMsg;
import io.xlink.ldssmarthome.bean.PacketParse;
import io.xlink.ldssmarthome.bean.ReceiveInfo;
import io.xlink.ldssmarthome.bean.Room;
import io.xlink.ldssmarthome.bean.SendTask;
import io.xlink.ldssmarthome.bean.SensorScene;
import io.xlink.ldssmarthome.bean.Shortcut;
import io.xlink.ldssmarthome.bean.SlaveDevice;
import io.xlink.ldssmarthome.bean.SlaveScene;
import io.xlink.ldssmarthome.bean.SlaveSensorDevice;
import io.xlink.ldssmarthome.bean.TimerScene;
import io.xlink.ldssmarthome.bean.WallDevice;
import io.xlink.ldssmarthome.bean.WallSlaveScene;
import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.ToastHelper;
import io.xlink.ldssmarthome.utils.XlinkUtils;
import io.xlink.wifi.sdk.util.MyLog;

import java.util.ArrayList;

/**
 * Used as a process-wide singleton through getInstance; the public constructor still allows other
 * instances, but those would keep their own status-paging offset.
 */
public class ReceivePacketManage {
	final String TAG = "ReceiveManage";
	private static final ReceivePacketManage instance = new ReceivePacketManage();
	/**
	 * Running count of device-status records received so far in the current paged query; reset
	 * when a page with offset 0 arrives and advanced by each page's size in
	 * parsePacketDeviceStatus.
	 */
	private int offset;

	public ReceivePacketManage() {

	}

	public static ReceivePacketManage getInstance() {
		return instance;
	}

	private void Log(String str) {
		MyLog.e(TAG, str);
	}

	/**
	 * Only packets flagged as responses are decoded; anything else is just logged. Inside each
	 * case the buffer reads must follow the packet layout exactly, because every
	 * readByte/readShort/readBytes advances the same cursor. Skipping or reordering a read shifts
	 * every later field.
	 */
	public void dispatchPacket(byte[] data) {
		PacketParse cmd = new PacketParse(data);
		Log("收到数据：" + cmd.toString());
		if (cmd.isResponse) {
			// The task is looked up by message id only; isHaveTask then checks its type as well,
			// so a reply with a matching id but another type never fires that task's callback.
			SendTask task = CmdManage.getInstance().getTask(cmd.msgId);

			if (isHaveTask(task, cmd.type)) {
				Log("任务找到,msgid:" + cmd.msgId);
			} else {
				Log("任务未找到:" + cmd.msgId);
			}
			switch (cmd.type) {
			// An error packet names the command that failed in its first byte, so the task is
			// matched against that control code rather than against TYPE_ERROR itself.
			case ByteConstant.TYPE_ERROR: {
				byte ctrlCode = cmd.readBuffer.readByte();
				byte errCoed = cmd.readBuffer.readByte();

				if (isHaveTask(task, ctrlCode)) {
					task.callback(ReceiveInfo.newError(errCoed));
				}
				Log("recvice error packet ：ctrlCode: 0X" + String.format("%02X", ctrlCode) + " errCoed:" + errCoed);
				break;
			}
			case ByteConstant.TYPE_DEVICE_UPDATE: {
				// Result code first; the device record (16-byte address, type, 30-byte name,
				// 20-byte image, control code) follows only when the code is 0.
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					Device d = DeviceManage.getInstance().getDevice(new ByteArray(cmd.readBuffer.readBytes(16)));
					if (d != null) {
						d.setType(cmd.readBuffer.readByte());
						d.setName(XlinkUtils.byteToString(cmd.readBuffer.readBytes(30)));
						d.setImage(XlinkUtils.byteToString(cmd.readBuffer.readBytes(20)));
						d.ctrlCode = cmd.readBuffer.readByte();
						DeviceManage.getInstance().updateDevice(d, true);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				Log("修改设备信息code:" + code);
				break;
			}
			case ByteConstant.TYPE_DEVICE_DELETE: {
				byte code = cmd.readBuffer.readByte();
				// On success the device's shortcut (type 1, keyed by the device address) is
				// removed both on the gateway and locally before the device itself is dropped, so
				// no shortcut is left pointing at a missing device.
				if (code == 0) {
					ByteArray deviceIP = new ByteArray(cmd.readBuffer.readBytes(16));
					Shortcut shortcut = ShortcutManage.getInstance().getShortcut((byte) 1, deviceIP);
					if (shortcut != null) {
						CmdManage.getInstance().deleteShortcut(shortcut, null);
						ShortcutManage.getInstance().deleteShortcut((byte) 1, shortcut.getIp());
					}
					DeviceManage.getInstance().deleteDevice(deviceIP);
				}
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				break;
			}
			case ByteConstant.TYPE_DEVICE_ADD:
				parsePacketAddDevice(cmd);
				break;
			// Status push: 16-byte address, type, online byte, then a control block that
			// DeviceCtrlInfo reads straight from the shared buffer. An unknown address leaves
			// those bytes unread, which is harmless here because nothing else is read afterwards.
			case ByteConstant.TYPE_PUSH: {
				Device d = DeviceManage.getInstance().getDevice(new ByteArray(cmd.readBuffer.readBytes(16)));
				if (d != null) {
					d.setType(cmd.readBuffer.readByte());
					d.setOnline(cmd.readBuffer.readByte() != 0);
					d.setDeviceCtrl(new DeviceCtrlInfo(cmd.readBuffer));
					DeviceManage.getInstance().updateDevice(d, true);
				}
				break;
			}
			case ByteConstant.TYPE_DEVICE_CTRL: {
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					ByteArray deviceIP = new ByteArray(cmd.readBuffer.readBytes(16));
					// Unused byte between the address and the control type; it must still be
					// consumed to reach ctrlType.
					cmd.readBuffer.readByte();
					Device d = DeviceManage.getInstance().getDevice(deviceIP);
					if (d != null) {
						byte ctrlType = cmd.readBuffer.readByte();
						int ctrlValue = cmd.readBuffer.readInt();
						// Only the field matching ctrlType changes. For example, a brightness
						// command with ctrlValue 80 stores (byte) 80 through setD19, while a
						// colour-temperature value is narrowed to a short for setD20 and an RGBW
						// value keeps all 32 bits in setD26. Unknown types change nothing.
						switch (ctrlType) {
						case ByteConstant.CTRL_TYPE_OFF:
							d.getDeviceCtrl().setOpen(false);
							break;
						case ByteConstant.CTRL_TYPE_ON:
							d.getDeviceCtrl().setOpen(true);
							break;
						case ByteConstant.CTRL_TYPE_lIGHT:
							d.getDeviceCtrl().setD19((byte) ctrlValue);
							break;
						case ByteConstant.CTRL_TYPE_COLOR_TEMP:
							d.getDeviceCtrl().setD20((short) ctrlValue);
							break;
						case ByteConstant.CTRL_TYPE_RGBW:
							d.getDeviceCtrl().setD26(ctrlValue);
							break;
						default:
							break;
						}
					}
					DeviceManage.getInstance().noticeAllDeviceUpdata(d);
				}
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				break;
			}
			// master_id stays -1 unless creation succeeded. SortManage assigns the new scene its
			// sort position before it is added, and the whole scene list order is then saved so
			// the new entry is kept.
			case ByteConstant.TYPE_SCENE_MASTER_CREATE: {
				byte code = cmd.readBuffer.readByte();
				int master_id = -1;
				if (code == 0) {
					master_id = cmd.readBuffer.readShort();
					String name = XlinkUtils.byteToString(cmd.readBuffer.readBytes(30));
					String image = XlinkUtils.byteToString(cmd.readBuffer.readBytes(20));
					boolean isOpen = cmd.readBuffer.readBoolean();
					MasterScene ms = new MasterScene();
					ms.setName(name);
					ms.setSceneId(master_id);
					ms.setOpen(isOpen);
					ms.setNoticeType(cmd.readBuffer.readByte());
					ms.setImage(image);
					ms.setInitDate(true);
					ms = SortManage.getInstance().addSceneSort(ms);
					SceneManage.getInstance().addScene(ms);
					SortManage.getInstance().saveSceneListSort(SceneManage.getInstance().getScenes());
				}
				if (isHaveTask(task, cmd.type)) {
					// ReceiveInfo.roomId is used as a generic id slot; here it returns the new
					// master scene id to the caller.
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					if (code == 0) {
						rp.roomId = master_id;
					}
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_SCENE_UPDATE:// 修改主情景
				parseUpdateScene(cmd, task);
				break;
			case ByteConstant.TYPE_CREATE_SLAVESCENE: {
				byte code = cmd.readBuffer.readByte();
				// Both ids default to 0, so a failed creation reports slave id 0 to the callback.
				int master_id = 0;
				int slave_id = 0;
				if (code == 0) {
					master_id = cmd.readBuffer.readShort();
					slave_id = cmd.readBuffer.readShort();

				}
				if (code == 0) {
					MasterScene ms = SceneManage.getInstance().getScene(master_id);
					if (ms != null) {
						// A plain SlaveScene is attached to its master; if the master is not in
						// memory the gateway has still created it, and only a log line records the
						// mismatch.
						SlaveScene slaveScene = new SlaveScene(slave_id);
						slaveScene.setSlaveId(slave_id);
						ms.addSlaveScene(slaveScene);
						SceneManage.getInstance().updateScene(ms);
					} else {
						Log("创建子情景成功，但是主情景未找到:" + master_id);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
					receiveInfo.roomId = slave_id;
					task.callback(receiveInfo);
				}
				break;
			}
			case ByteConstant.TYPE_CREATE_TIMERSCENE: {
				byte code = cmd.readBuffer.readByte();
				int master_id = 0;
				int slaveId = 0;
				if (code == 0) {
					master_id = cmd.readBuffer.readShort();
					slaveId = cmd.readBuffer.readShort();
					// Skipped byte before the operator; the later skipped short sits between the
					// week mask and the hour and minute bytes.
					cmd.readBuffer.readByte();
					byte operator = cmd.readBuffer.readByte();
					byte week = cmd.readBuffer.readByte();
					cmd.readBuffer.readShort();
					int hour = cmd.readBuffer.readByte();
					int min = cmd.readBuffer.readByte();
					TimerScene timerScene = new TimerScene(slaveId);
					// The operator byte is passed as the first argument of setSlaveId together
					// with the id.
					timerScene.setSlaveId(operator, slaveId);
					timerScene.setHour(hour);
					timerScene.setMinute(min);
					timerScene.setWeek(week);
					MasterScene ms = SceneManage.getInstance().getScene(master_id);
					if (ms != null) {
						Log("创建定时情景成功：" + slaveId);
						ms.addSlaveScene(timerScene);
						SceneManage.getInstance().updateScene(ms);
					} else {
						Log("创建定时情景成功,但是主情景未找到：" + master_id);
					}
				}
				if (code != 0) {
					Log("创建定时情景失败：" + code);
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
					receiveInfo.roomId = slaveId;
					task.callback(receiveInfo);
				}
				break;
			}
			case ByteConstant.TYPE_UPDATE_SLAVE_TIMER:// 修改定时子情景
				parseUpdateSlaveTimer(cmd, task);
				break;
			case ByteConstant.TYPE_CREATE_SENSOR_SCENE: {
				byte code = cmd.readBuffer.readByte();
				int master_id = 0;
				int slave_id = 0;
				if (code == 0) {
					// Only logs the raw packet bytes; the next line's call has no effect on
					// parsing.
					Log("send data:" + XlinkUtils.getHexBinString(cmd.data));
					XlinkUtils.getHexBinString(cmd.data);
					// Master id is read before the lookup and the slave id straight after it, so
					// both are consumed whether or not the master exists; the rest of the body is
					// read only when the master is found.
					master_id = cmd.readBuffer.readShort();
					MasterScene ms = SceneManage.getInstance().getScene(master_id);
					slave_id = cmd.readBuffer.readShort();
					if (ms != null) {
						// An existing SensorScene with this id is updated in place so fields set
						// earlier are kept; any other object under that id is replaced by a new
						// SensorScene.
						SlaveScene slaveScene = ms.getSlaveScene(slave_id);
						SensorScene sensorScene;
						if (slaveScene != null && slaveScene instanceof SensorScene) {
							sensorScene = (SensorScene) slaveScene;
						} else {
							sensorScene = new SensorScene(slave_id);
						}
						// Two unused bytes precede the start and end times (hour and minute each).
						cmd.readBuffer.readByte();
						cmd.readBuffer.readByte();
						int hour = cmd.readBuffer.readByte();
						int min = cmd.readBuffer.readByte();
						int end_hour = cmd.readBuffer.readByte();
						int end_min = cmd.readBuffer.readByte();
						sensorScene.setStartHour(hour);
						sensorScene.setStartMin(min);
						sensorScene.setEndHour(end_hour);
						sensorScene.setEndMin(end_min);
						sensorScene.setIsAlarmBuzzer(cmd.readBuffer.readBoolean());
						sensorScene.setIsAll(cmd.readBuffer.readBoolean());

						// Each sensor entry is a 16-byte address and a type byte, then an operator
						// byte: 1 fills the first open/min/max threshold set and 2 the second (H)
						// set, each with one boolean and two shorts. Any other operator reads
						// nothing more, so the next entry starts right after it.
						int device_size = cmd.readBuffer.readShort();
						for (int i = 0; i < device_size; i++) {
							ByteArray deviceIp = new ByteArray(cmd.readBuffer.readBytes(16));
							byte type = cmd.readBuffer.readByte();
							SlaveSensorDevice ss = ms.getSensorDevice(deviceIp, slave_id);
							if (ss == null) {
								ss = new SlaveSensorDevice(deviceIp, type, slave_id);
							}
							ss.setSlaveId(slave_id);

							byte oper = cmd.readBuffer.readByte();
							if (oper == 1) {
								ss.setOpen(cmd.readBuffer.readBoolean());
								ss.setMinValue(cmd.readBuffer.readShort());
								ss.setMaxValue(cmd.readBuffer.readShort());
							} else if (oper == 2) {
								ss.setIsOpen2(cmd.readBuffer.readBoolean());
								ss.setMinValueH(cmd.readBuffer.readShort());
								ss.setMaxValueH(cmd.readBuffer.readShort());
							}
							ms.addSlaveSensorDevice(ss);
						}
						ms.addSlaveScene(sensorScene);

					} else {
						Log("添加传感器成功，但是主情景未找到：" + master_id);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
					receiveInfo.roomId = slave_id;
					task.callback(receiveInfo);
				}
				break;
			}
			case ByteConstant.TYPE_UPDATE_SENSOR_SCENE:// 修改传感器子情景
				parseUpdateSlaveSensor(cmd, task);
				break;
			case ByteConstant.TYPE_SCENE_SLAVE_DELECT_DEVICE:// 删除子情景里的子设备
				parseDeleteSlaveDevice(cmd, task);
				break;
			case ByteConstant.TYPE_SCENE_SLAVE_ADD_DEVICE: {
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					int master_id = cmd.readBuffer.readShort();
					int slave_id = cmd.readBuffer.readShort();
					ByteArray deviceIp = new ByteArray(cmd.readBuffer.readBytes(16));
					// The lookup result is discarded and does not decide anything below.
					DeviceManage.getInstance().getDevice(deviceIp);
					byte type = cmd.readBuffer.readByte();
					byte[] ctrls = cmd.readBuffer.readBytes(16);
					// Ids of 256 and above are resolved as wall-controller ids through
					// inWallIdGetDevice; lower ids are master scene ids. Either way the new
					// SlaveDevice carries the 16 control bytes as its DeviceCtrlInfo.
					if (master_id >= 256) {
						WallDevice wallDevice = DeviceManage.getInstance().inWallIdGetDevice(master_id);
						if (wallDevice != null) {
							SlaveDevice sd = new SlaveDevice(slave_id, deviceIp);
							sd.setIp(deviceIp);
							sd.setSlaveId(slave_id);
							sd.setType(type);
							sd.setCtrlInfo(new DeviceCtrlInfo(ctrls));
							wallDevice.addSlaveDevice(sd);
						}
					} else {
						MasterScene ms = SceneManage.getInstance().getScene(master_id);
						if (ms != null) {
							SlaveDevice sd = new SlaveDevice(slave_id, deviceIp);
							sd.setIp(deviceIp);
							sd.setSlaveId(slave_id);
							sd.setType(type);
							sd.setCtrlInfo(new DeviceCtrlInfo(ctrls));
							ms.addSlaveDevice(sd);
							SceneManage.getInstance().updateScene(ms);
						}
					}
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_SCENE_CTRL: {
				byte code = cmd.readBuffer.readByte();
				// Result code, master id and slave id are always read, whatever the code.
				int master_id = cmd.readBuffer.readShort();
				int slave_id = cmd.readBuffer.readShort();
				MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
				NotifyMsg notifyMsg = null;
				if (masterScene != null) {
					SlaveScene slaveScene = masterScene.getSlaveScene(slave_id);
					if (slaveScene != null) {
						ToastHelper.makeText(MyApp.getApp().getCurrentActivity(),
								MyApp.getApp().getString(R.string.scene_executed, masterScene.getName()));
						// The slave type picks the notification text: 0 general scene, 1 timer
						// scene, 2 sensor scene. All three mark the message as automatic and use
						// type 3 with the master id; other types produce no notification.
						switch (slaveScene.getType()) {
						case 0:
							notifyMsg = new NotifyMsg();
							notifyMsg.setImage(masterScene.getImage());
							notifyMsg.setTime(System.currentTimeMillis());
							notifyMsg.setName(masterScene.getName());
							notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.general_scene_work));
							notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
							notifyMsg.setId(master_id);
							notifyMsg.setType(3);
							break;
						case 1:
							notifyMsg = new NotifyMsg();
							notifyMsg.setImage(masterScene.getImage());
							notifyMsg.setTime(System.currentTimeMillis());
							notifyMsg.setName(masterScene.getName());
							notifyMsg.setId(master_id);
							notifyMsg.setType(3);
							notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
							notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.time_scene_work));
							break;
						case 2:
							notifyMsg = new NotifyMsg();
							notifyMsg.setImage(masterScene.getImage());
							notifyMsg.setTime(System.currentTimeMillis());
							notifyMsg.setName(masterScene.getName());
							notifyMsg.setId(master_id);
							notifyMsg.setType(3);
							notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.auto_scene_work));
							notifyMsg.setMsg(MyApp.getApp().getResources().getString(R.string.sensor_scene_work));
							break;
						default:
							break;
						}
						// 情景执行后同步联动设备的开关状态
						ArrayList<SlaveDevice> listSlaveDevices = masterScene.getSlaveDevices();
						for (int i = 0; i < listSlaveDevices.size(); i++) {
							SlaveDevice sd = listSlaveDevices.get(i);
							Device tempDevice = DeviceManage.getInstance().getDevice(sd.getIp());
							if (sd.getCtrlInfo() != null && tempDevice != null) {
								tempDevice.getDeviceCtrl().setOpen(sd.getCtrlInfo().isOpen());
							}
						}
						DeviceManage.getInstance().noticeAllDeviceUpdata(null);
					}
				}
				// When this app sent the execute command, the handler text is replaced with the
				// self-triggered wording before the message is stored; otherwise the automatic
				// wording set above is kept.
				if (isHaveTask(task, cmd.type)) {
					if (notifyMsg != null) {
						notifyMsg.setHandlers(MyApp.getApp().getResources().getString(R.string.self_scene_work));
					}
					task.callback(ReceiveInfo.newParse(code));
				}
				if (notifyMsg != null) {
					NotifyManage.getIns().addNotifyMsg(notifyMsg);
				}
				break;
			}
			case ByteConstant.TYPE_DELECT_SCENE:// 删除情景
				parseDeleteScene(cmd, task);
				break;
			case ByteConstant.TYPE_ADD_SHORTCUT: {
				// The new shortcut is stored only when the gateway reports success; its type byte
				// and 16-byte key come from the reply.
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					ByteArray deviceIP = new ByteArray(cmd.readBuffer.readBytes(16));
					byte type = cmd.readBuffer.readByte();
					Shortcut shortcut = new Shortcut(type, deviceIP);
					ShortcutManage.getInstance().addShortcut(shortcut);
				}
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				break;
			}
			case ByteConstant.TYPE_DELETE_SHORTCUT: {
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					ByteArray ip = new ByteArray(cmd.readBuffer.readBytes(16));
					byte type = cmd.readBuffer.readByte();
					ShortcutManage.getInstance().deleteShortcut(type, ip);
				}
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				break;
			}
			case ByteConstant.TYPE_ROOM_CREATE: {
				byte code = cmd.readBuffer.readByte();
				// roomId stays -1 on failure and is sent back through the callback either way. An
				// existing Room with the same id is reused so its other fields survive.
				int roomId = -1;
				if (code == 0) {
					roomId = cmd.readBuffer.readShort();
					byte[] rname = cmd.readBuffer.readBytes(30);
					byte[] rimage = cmd.readBuffer.readBytes(20);
					Room r = RoomManage.getInstance().getRoom(roomId);
					if (r == null) {
						r = new Room(roomId);
					}
					String roomName = XlinkUtils.byteToString(rname);
					String roomImage = XlinkUtils.byteToString(rimage);
					r.setName(roomName);
					r.setImage(roomImage);
					// The icon is looked up from the image name, so setImage must come first only
					// in the sense that both use the same decoded string.
					r.setIcon(IconManage.getInstance().getIconByName(roomImage, r));
					RoomManage.getInstance().updateRoom(r);
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					rp.roomId = roomId;
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_ROOM_UPDATE:// 房间添加
				parseRoomAdd(cmd, task);

				break;
			case ByteConstant.TYPE_ROOM_DELETE: {
				byte code = cmd.readBuffer.readByte();
				int roomId = 0;
				// Code 23 is handled like success: the id is read and the room removed locally.
				if (code == 0 || code == 23) {
					roomId = cmd.readBuffer.readShort();
					Room r = RoomManage.getInstance().getRoom(roomId);
					if (r != null) {
						RoomManage.getInstance().delectRoom(r);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					// Room shortcuts use type 2 keyed by room id. They are removed locally and
					// then on the gateway, but only when this app sent the delete.
					Shortcut shortcut = ShortcutManage.getInstance().getShortcut((byte) 2, roomId);
					ShortcutManage.getInstance().deleteShortcut((byte) 2, roomId);
					if (shortcut != null) {
						CmdManage.getInstance().deleteShortcut(shortcut, null);
					}
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					rp.roomId = roomId;
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_ROOM_ADD_DEVICE: {
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					int roomId = cmd.readBuffer.readShort();
					Room r = RoomManage.getInstance().getRoom(roomId);
					// The room id comes before the 16-byte device address in this reply; the
					// device is attached only when both are already known locally.
					byte[] deviceIp = cmd.readBuffer.readBytes(16);
					Device d = DeviceManage.getInstance().getDevice(new ByteArray(deviceIp));
					if (r != null && d != null) {
						RoomManage.getInstance().roomAddDevice(r, d);
						RoomManage.getInstance().noticeAllRoomUpdata(r);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo receiveParse = ReceiveInfo.newError(code);
					task.callback(receiveParse);
				}
				break;
			}
			case ByteConstant.TYPE_ROOM_UPDATE_DEVICE: {
				byte code = cmd.readBuffer.readByte();
				// deviceIP stays null on failure and is handed back through the callback in either
				// case.
				ByteArray deviceIP = null;
				if (code == 0) {
					int roomId = cmd.readBuffer.readShort();
					deviceIP = new ByteArray(cmd.readBuffer.readBytes(16));
					Room r = RoomManage.getInstance().getRoom(roomId);
					Device d = DeviceManage.getInstance().getDevice(deviceIP);
					if (r != null && d != null) {
						RoomManage.getInstance().roomAddDevice(r, d);
					}
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					rp.deviceIP = deviceIP;
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_ROOM_DELETE_DEVICE: {
				byte code = cmd.readBuffer.readByte();
				if (code == 0) {
					// The room id in this reply is skipped; the device is removed from whichever
					// room holds it.
					cmd.readBuffer.readShort();
					byte[] deviceIp = cmd.readBuffer.readBytes(16);
					Device d = DeviceManage.getInstance().getDevice(new ByteArray(deviceIp));
					if (d != null) {
						Log("房间删除设备：" + d.getName());
						RoomManage.getInstance().roomDelectDevice(d);
					}
				} else {
					Log("房间删除设备失败");
				}
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(code);
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_DEVICE_ROOM_CTRL:
				// Room-wide control: on result 0 the room id, control type and 4-byte value are
				// passed to DeviceManage to apply to that room's devices. No task callback is made
				// for this type.
				if (cmd.readBuffer.readByte() == 0) {
					int id = cmd.readBuffer.readShort();
					byte ctrlType = cmd.readBuffer.readByte();
					int ctrlValue = cmd.readBuffer.readInt();
					DeviceManage.getInstance().ctrlRoomDevice(id, ctrlType, ctrlValue);
				}
				break;
			case ByteConstant.TYPE_SET_DATE:
			case ByteConstant.TYPE_RESTART_GW:
			case ByteConstant.TYPE_RESET_GW:
			case ByteConstant.TYPE_CTRL_WALL_SLAVESCENE: {
				byte code = cmd.readBuffer.readByte();
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				break;
			}
			// These replies are not decoded here; the caller gets the whole PacketParse through
			// rp.parse and reads the content itself.
			case ByteConstant.TYPE_QUERY_DATE:
			case ByteConstant.TYPE_LOGIN_GATEWAY_KEY:
			case ByteConstant.TYPE_GET_RANDOM_KEY:
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(0);
					rp.parse = cmd;
					task.callback(rp);
				}
				break;
			case ByteConstant.TYPE_GET_VERSION: {
				// No result byte precedes the two version shorts. The coordinator version is
				// returned in the roomId slot and the gateway version in gw_version.
				int coordinator_v = cmd.readBuffer.readShort();
				int gw_v = cmd.readBuffer.readShort();
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(0);
					rp.roomId = coordinator_v;
					rp.gw_version = gw_v;
					task.callback(rp);
				}
				break;
			}
			case ByteConstant.TYPE_QUERY_DEVICE_INFO:// 设备列表数据包
				// When a list query is pending, the raw packet goes to its caller and the local
				// parse is skipped by the break inside the if; unsolicited list pages are parsed
				// into DeviceManage instead.
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(0);
					rp.parse = cmd;
					task.callback(rp);
					break;
				}
				parsePacketDeviceList(cmd);
				break;
			case ByteConstant.TYPE_QUERY_DEVICE_STATUS:
				// Unlike the device list, status pages are always parsed locally, and also handed
				// raw to a waiting task.
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newParse(0);
					rp.parse = cmd;
					task.callback(rp);
				}
				parsePacketDeviceStatus(cmd);
				break;
			case ByteConstant.TYPE_QUERY_HOME:
				parseShortcutList(cmd, task);
				break;
			case ByteConstant.TYPE_DEVICE_WALL_QUERY:
				parseWallDeviceSlave(cmd, task);
				break;
			case ByteConstant.TYPE_DEVICE_WALL_SLAVE_QUERY:
				parseWallSlaveDevice(cmd, task);

				break;
			case ByteConstant.TYPE_QUERY_ROOM:// 房间列表
				// Same split as the device list: a pending room query receives the packet,
				// otherwise the room it carries is parsed here.
				if (isHaveTask(task, cmd.type)) {
					ReceiveInfo rp = ReceiveInfo.newError(0);
					rp.parse = cmd;
					task.callback(rp);
					break;
				}
				parseRoomList(cmd);
				break;
			case ByteConstant.TYPE_MASTER_SCENE_QUERY:// 主情景列表

				// The scene list page is applied before the callback, and the scene order is saved
				// only when a task asked for the list.
				parseMasterScene(cmd);
				if (isHaveTask(task, cmd.type)) {
					SortManage.getInstance().saveSceneListSort(SceneManage.getInstance().getScenes());
					task.callback(ReceiveInfo.newParse(0));
				}
				break;
			case ByteConstant.TYPE_QUERY_SLAVE_SCENE: {// 获取子情景的联动设备列表
				// The two leading shorts are passed over; the master id, slave id and device count
				// follow.
				cmd.readBuffer.readShort();
				cmd.readBuffer.readShort();
				int sceneId = cmd.readBuffer.readShort();
				int slaveId = cmd.readBuffer.readShort();
				MasterScene ms = SceneManage.getInstance().getScene(sceneId);
				if (ms != null) {
					int device_size = cmd.readBuffer.readShort();
					for (int i = 0; i < device_size; i++) {
						ByteArray deviceIp = new ByteArray(cmd.readBuffer.readBytes(16));
						// Existing slave devices with the same address and slave id are reused and
						// overwritten, so repeated queries update entries rather than duplicate
						// them, as far as addSlaveDevice deduplicates.
						SlaveDevice sd = ms.getSlaveDevice(deviceIp, slaveId);
						if (sd == null) {
							sd = new SlaveDevice(slaveId, deviceIp);
							sd.setIp(deviceIp);
						}
						byte deviceType = cmd.readBuffer.readByte();
						DeviceCtrlInfo info = new DeviceCtrlInfo(cmd.readBuffer);
						sd.setCtrlInfo(info);
						sd.setIp(deviceIp);
						sd.setType(deviceType);
						ms.addSlaveDevice(sd);
					}
					if (isHaveTask(task, cmd.type)) {
						ReceiveInfo rp = ReceiveInfo.newParse(0);
						task.callback(rp);
					}
					SceneManage.getInstance().updateScene(ms);
				} else {
					Log("查询子情景，主情景未找到");
				}
				break;
			}
			case ByteConstant.TYPE_QUERY_TIMER_SCENE:
				parseTimerScene(cmd);
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(0));
				}
				break;
			case ByteConstant.TYPE_QUERY_SENSOR_SCENE:
				parseSensorScene(cmd);
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(0));
				}
				break;
			case ByteConstant.TYPE_DEVICE_WALL_CONFIG:
				parseWallConfig(cmd, task);
				break;
			case ByteConstant.TYPE_UPDATE_WALL_KEY_INFO: {
				// The callback fires on the result code before the body is read, and the wall id,
				// slot offset, 30-byte name and enabled flag are then read regardless of that
				// code.
				byte code = cmd.readBuffer.readByte();
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}
				int wallId = cmd.readBuffer.readShort();
				Device device = DeviceManage.getInstance().inWallIdGetDevice(wallId);
				int offset = cmd.readBuffer.readShort();
				String name = XlinkUtils.byteToString(cmd.readBuffer.readBytes(30));
				boolean isEnabled = cmd.readBuffer.readBoolean();
				if (device != null && device instanceof WallDevice) {
					WallDevice wallDevich = (WallDevice) device;
					// The slot is looked up by its offset within the wall controller, not by slave
					// id.
					WallSlaveScene wallSlaveScene = wallDevich.inOffsetGetSlaveScene(offset);
					wallSlaveScene.setName(name);
					wallSlaveScene.setEnable(isEnabled);
				}
				break;
			}
			case ByteConstant.TYPE_DELETE_WALL_SLAVE: {
				byte code = cmd.readBuffer.readByte();
				if (isHaveTask(task, cmd.type)) {
					task.callback(ReceiveInfo.newParse(code));
				}

				if (code == 0) {
					int wallId = cmd.readBuffer.readShort();
					Device device = DeviceManage.getInstance().inWallIdGetDevice(wallId);
					int slaveId = cmd.readBuffer.readShort();
					if (device != null && device instanceof WallDevice) {
						WallDevice wallde = (WallDevice) device;
						// 0xffff is treated as "all slots": every slave scene and slave device is
						// cleared and the controller marked unconfigured. Removing the last single
						// slot leads to the same unconfigured state.
						if (slaveId == 0xffff) {
							wallde.getSlaveScenes().clear();
							wallde.getSlaveDevices().clear();
							wallde.setConfig(false);
						} else {
							wallde.removeSlave(slaveId);
							if (wallde.getSlaveScenes().size() == 0) {
								wallde.getSlaveScenes().clear();
								wallde.getSlaveDevices().clear();
								wallde.setConfig(false);
							}
						}
					}

				}
				break;
			}
			default:
				break;
			}

		} else {
			Log("read gw push data :" + cmd.toString());

		}

	}

	/**
	 * Two leading shorts are skipped, then a count of entries, each a 16-byte key and a type byte.
	 * Only shortcuts not already held by ShortcutManage are collected, and they are added after
	 * the callback, so the caller sees the reply before the new shortcuts arrive.
	 */
	private void parseShortcutList(PacketParse cmd, SendTask task) {
		cmd.readBuffer.readShort();
		cmd.readBuffer.readShort();
		int size = cmd.readBuffer.readShort();
		ArrayList<Shortcut> shortcuts = new ArrayList<Shortcut>();
		ByteArray byteArray;
		for (int i = 0; i < size; i++) {
			byteArray = new ByteArray(cmd.readBuffer.readBytes(16));
			byte type = cmd.readBuffer.readByte();
			Shortcut shortcut = ShortcutManage.getInstance().getShortcut(type, byteArray);
			if (shortcut == null) {
				shortcut = new Shortcut(type, byteArray);
				shortcuts.add(shortcut);
			}
		}
		if (isHaveTask(task, cmd.type)) {
			task.callback(ReceiveInfo.newParse(0));
		}
		ShortcutManage.getInstance().addShortcuts(shortcuts);
	}

	/**
	 * Reply to configuring a wall controller: on success, a 16-byte address and one unused byte,
	 * then, only for a known WallDevice, the wall id, a one-byte slot count and one short slave id
	 * per slot. Slots are numbered from 1. The old slot list is replaced as a whole and the device
	 * marked configured. If the device is unknown the remaining bytes are left unread, which is
	 * harmless since nothing follows.
	 */
	private void parseWallConfig(PacketParse cmd, SendTask task) {
		byte code = cmd.readBuffer.readByte();
		if (code == 0) {
			byte[] ip_bs = cmd.readBuffer.readBytes(16);
			ByteArray ip = new ByteArray(ip_bs);
			Device device = DeviceManage.getInstance().getDevice(ip);
			cmd.readBuffer.readByte();
			if (device != null && device instanceof WallDevice) {
				WallDevice wallDevich = (WallDevice) device;
				int wallId = cmd.readBuffer.readShort();
				wallDevich.setWallId(wallId);
				int wallSize = cmd.readBuffer.readByte();
				ArrayList<WallSlaveScene> slaveScenes = new ArrayList<WallSlaveScene>();
				for (int i = 1; i <= wallSize; i++) {
					int slaveId = cmd.readBuffer.readShort();
					WallSlaveScene wallSlaveScene = new WallSlaveScene(slaveId);
					wallSlaveScene.setSlaveId(i, slaveId);
					slaveScenes.add(wallSlaveScene);
				}
				wallDevich.setSlaveScenes(slaveScenes);
				wallDevich.setConfig(true);
				DeviceManage.getInstance().updateDevice(device, true);
			}

		}

		if (isHaveTask(task, cmd.type)) {
			ReceiveInfo receiveParse = ReceiveInfo.newParse(code);
			task.callback(receiveParse);
		}
	}

	/**
	 * Loads the linked devices of one wall-controller slot: two skipped shorts, wall id, slave id,
	 * then a device count with entries of address, type and control block. Entries are read only
	 * when both the controller and the slot exist; the slot is then flagged as loaded. A task is
	 * completed with code 0 in every case.
	 */
	private void parseWallSlaveDevice(PacketParse cmd, SendTask task) {
		cmd.readBuffer.readShort();
		cmd.readBuffer.readShort();
		int wallId = cmd.readBuffer.readShort();
		int slaveId = cmd.readBuffer.readShort();

		Device inWallDevice = DeviceManage.getInstance().inWallIdGetDevice(wallId);
		if (inWallDevice != null && inWallDevice instanceof WallDevice) {
			WallDevice wallDevce = (WallDevice) inWallDevice;
			WallSlaveScene tempwallScene = wallDevce.getSlaveScene(slaveId);
			if (tempwallScene != null) {
				ByteArray tagetIp;
				int deviceSzie = cmd.readBuffer.readShort();
				for (int i = 0; i < deviceSzie; i++) {
					tagetIp = new ByteArray(cmd.readBuffer.readBytes(16));
					SlaveDevice tagetSlaveDevice = new SlaveDevice(slaveId, tagetIp);
					tagetSlaveDevice.setSlaveId(slaveId);
					byte deviceType = cmd.readBuffer.readByte();
					DeviceCtrlInfo info = new DeviceCtrlInfo(cmd.readBuffer);
					tagetSlaveDevice.setType(deviceType);
					tagetSlaveDevice.setCtrlInfo(info);
					// A new SlaveDevice is created for every entry, so any deduplication depends
					// on addSlaveDevice.
					wallDevce.addSlaveDevice(tagetSlaveDevice);
				}
				tempwallScene.setInitData(true);
			}

		}
		if (isHaveTask(task, cmd.type)) {
			ReceiveInfo rp = ReceiveInfo.newParse(0);
			task.callback(rp);
		}
	}

	/**
	 * Reads a wall controller's status: 16-byte address, one unused byte, enabled flag, then a
	 * slot count. With slots present it reads the wall id and, per slot, a short id, a 30-byte
	 * name and an enabled flag (33 bytes each), numbering slots from 1. A count of 0 marks the
	 * controller unconfigured. Parsing only happens for a known WallDevice.
	 */
	private void parseWallDeviceSlave(PacketParse cmd, SendTask task) {
		byte[] ip_bs = cmd.readBuffer.readBytes(16);
		ByteArray ip = new ByteArray(ip_bs);
		Device device = DeviceManage.getInstance().getDevice(ip);
		if (device != null && device instanceof WallDevice) {
			WallDevice wallDevice = (WallDevice) device;
			// The device is marked as loaded before its fields are read, so it is flagged even if
			// it reports no slots.
			wallDevice.setInitData(true);
			cmd.readBuffer.readByte();
			wallDevice.setEnabled(cmd.readBuffer.readBoolean());
			int slaveSize = cmd.readBuffer.readShort();
			if (slaveSize > 0) {
				wallDevice.setConfig(true);
				int wallId = cmd.readBuffer.readShort();
				ArrayList<WallSlaveScene> slaveScenes = new ArrayList<WallSlaveScene>();
				for (int i = 1; i < slaveSize + 1; i++) {
					int slaveId = cmd.readBuffer.readShort();
					WallSlaveScene ctrlKey = new WallSlaveScene(slaveId);
					ctrlKey.setSlaveId(i, slaveId);
					String slaveName = XlinkUtils.byteToString(cmd.readBuffer.readBytes(30));
					boolean isEnabled = cmd.readBuffer.readBoolean();
					ctrlKey.setName(slaveName);
					ctrlKey.setEnable(isEnabled);
					slaveScenes.add(ctrlKey);
				}
				wallDevice.setWallId(wallId);
				wallDevice.setSlaveScenes(slaveScenes);
			} else {
				wallDevice.setConfig(false);
			}
		}
		if (isHaveTask(task, cmd.type)) {
			ReceiveInfo receiveParse = ReceiveInfo.newParse(0);
			task.callback(receiveParse);
		}
	}

	/**
	 * On success the master id is read, and the slave id only when the master is in memory. A
	 * slave id of -1 removes the whole master scene, any other value removes just that slave. Note
	 * slaveId stays 0 when the master is unknown, so the shortcut cleanup below is skipped in that
	 * case.
	 */
	private void parseDeleteScene(PacketParse cmd, SendTask task) {
		int code = cmd.readBuffer.readByte();
		int slaveId = 0;
		if (code == 0) {
			int master_id = cmd.readBuffer.readShort();
			MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
			if (masterScene != null) {
				slaveId = cmd.readBuffer.readShort();
				Log("删除情景成功：主ID，" + master_id + "slaveId：" + slaveId);

				if (slaveId == -1) {
					SceneManage.getInstance().removeScene(masterScene);
				} else {
					masterScene.removeSlave(slaveId);
				}

			} else {
				Log("删除情景成功：主ID，" + master_id + "情景未找到 ");
			}
			if (isHaveTask(task, cmd.type)) {
				// Deleting a whole scene also removes its type-3 shortcut, keyed by master id,
				// locally and on the gateway.
				if (slaveId == -1) {
					Shortcut shortcut = ShortcutManage.getInstance().getShortcut((byte) 3, master_id);
					ShortcutManage.getInstance().deleteShortcut((byte) 3, master_id);
					if (shortcut != null) {
						CmdManage.getInstance().deleteShortcut(shortcut, null);
					}
				}
				task.callback(ReceiveInfo.newParse(code));
			}
		} else {
			Log("删除情景失败");
			if (isHaveTask(task, cmd.type)) {
				task.callback(ReceiveInfo.newParse(code));
			}
		}
	}

	/**
	 * Applies an edited sensor sub-scene. Unlike creation there are no skipped bytes before the
	 * start and end times. All sensor devices of the master scene are cleared before the new list
	 * is read, so entries for other slaves of that master are dropped too. On failure the task
	 * gets an error-built ReceiveInfo; on success it gets the slave id in roomId.
	 */
	private void parseUpdateSlaveSensor(PacketParse cmd, SendTask task) {
		int code;
		int slaveId;
		int master_id;
		code = cmd.readBuffer.readByte();
		if (code == 0) {
			master_id = cmd.readBuffer.readShort();
			MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
			slaveId = cmd.readBuffer.readShort();
			if (masterScene != null) {
				SlaveScene ss = masterScene.getSlaveScene(slaveId);
				SensorScene sensorScene;
				if (ss != null && ss instanceof SensorScene) {
					sensorScene = (SensorScene) ss;
				} else {
					sensorScene = new SensorScene(slaveId);
				}
				int hour = cmd.readBuffer.readByte();
				int min = cmd.readBuffer.readByte();
				int endHour = cmd.readBuffer.readByte();
				int endMin = cmd.readBuffer.readByte();
				sensorScene.setStartHour(hour);
				sensorScene.setStartMin(min);
				sensorScene.setEndHour(endHour);
				sensorScene.setEndMin(endMin);
				sensorScene.setIsAlarmBuzzer(cmd.readBuffer.readBoolean());
				sensorScene.setIsAll(cmd.readBuffer.readBoolean());
				int device_size = cmd.readBuffer.readShort();
				// Clearing before the loop means getSensorDevice below always returns null, so
				// every entry is rebuilt from the packet.
				masterScene.getSlaveSensorDevices().clear();
				for (int i = 0; i < device_size; i++) {
					ByteArray ip = new ByteArray(cmd.readBuffer.readBytes(16));
					byte type = cmd.readBuffer.readByte();
					SlaveSensorDevice ssd = masterScene.getSensorDevice(ip, slaveId);
					if (ssd == null) {
						ssd = new SlaveSensorDevice(ip, type, slaveId);
					}
					ssd.setSlaveId(slaveId);

					byte oper = cmd.readBuffer.readByte();
					if (oper == 1) {
						ssd.setOpen(cmd.readBuffer.readBoolean());
						ssd.setMinValue(cmd.readBuffer.readShort());
						ssd.setMaxValue(cmd.readBuffer.readShort());
					} else if (oper == 2) {
						ssd.setIsOpen2(cmd.readBuffer.readBoolean());
						ssd.setMinValueH(cmd.readBuffer.readShort());
						ssd.setMaxValueH(cmd.readBuffer.readShort());
					}

					masterScene.addSlaveSensorDevice(ssd);
				}
				masterScene.addSlaveScene(sensorScene);
			} else {
				Log("parseUpdateSlaveSensor 主情景未找到：" + master_id);
			}
			if (isHaveTask(task, cmd.type)) {
				ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
				receiveInfo.roomId = slaveId;
				task.callback(receiveInfo);
			}
		} else if (isHaveTask(task, cmd.type)) {
			ReceiveInfo receiveInfo = ReceiveInfo.newError(code);
			task.callback(receiveInfo);
		}

	}

	/**
	 * Applies an edited timer sub-scene: week mask, a skipped short, hour and minute. They are
	 * read only when the master exists and already holds a TimerScene with that id; otherwise the
	 * body is left unread. The task always receives the result code.
	 */
	private void parseUpdateSlaveTimer(PacketParse cmd, SendTask task) {
		int code;
		int slaveId;
		int master_id;
		code = cmd.readBuffer.readByte();

		if (code == 0) {
			master_id = cmd.readBuffer.readShort();
			slaveId = cmd.readBuffer.readShort();
			MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
			if (masterScene != null) {
				SlaveScene ss = masterScene.getSlaveScene(slaveId);

				if (ss != null && ss instanceof TimerScene) {
					TimerScene timerScene = (TimerScene) ss;
					byte week = cmd.readBuffer.readByte();
					cmd.readBuffer.readShort();
					int hour = cmd.readBuffer.readByte();
					int min = cmd.readBuffer.readByte();
					timerScene.setHour(hour);
					timerScene.setMinute(min);
					timerScene.setWeek(week);
				}
			} else {
				Log("parseUpdateSlaveTimer 主情景未找到");
			}

		}
		if (isHaveTask(task, cmd.type)) {
			ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
			task.callback(receiveInfo);
		}

	}

	/**
	 * Removes one linked device, identified by 16-byte address and slave id, from a wall
	 * controller (id 256 and above) or from a master scene (lower ids), mirroring how added
	 * devices are routed in dispatchPacket.
	 */
	private void parseDeleteSlaveDevice(PacketParse cmd, SendTask task) {
		int code;
		code = cmd.readBuffer.readByte();
		if (code == 0) {

			int master_id = cmd.readBuffer.readShort();
			int slaveId = cmd.readBuffer.readShort();
			ByteArray ip = new ByteArray(cmd.readBuffer.readBytes(16));
			if (master_id>=256) {
				WallDevice wallDevice = DeviceManage.getInstance().inWallIdGetDevice(master_id);
				if (wallDevice!=null) {
					wallDevice.removeSlaveDevice(ip, slaveId);				
				}

			}else {
				MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
				if (masterScene != null) {
					masterScene.removeSlaveDevice(ip, slaveId);
				}
			}

		}
		if (isHaveTask(task, cmd.type)) {
			ReceiveInfo receiveInfo = ReceiveInfo.newParse(code);
			task.callback(receiveInfo);
		}

	}

	/**
	 * Applies an edited master scene (id, 30-byte name, 20-byte image, open flag, notice type). A
	 * scene unknown locally is created from the reply rather than ignored, so the local list
	 * catches up with the gateway.
	 */
	private void parseUpdateScene(PacketParse cmd, SendTask task) {
		int code;
		code = cmd.readBuffer.readByte();

		if (code == 0) {
			int id = cmd.readBuffer.readShort();
			byte[] name_bs = cmd.readBuffer.readBytes(30);
			byte[] image_bs = cmd.readBuffer.readBytes(20);
			boolean isOpen = cmd.readBuffer.readBoolean();
			byte notify_type = cmd.readBuffer.readByte();
			MasterScene ms = SceneManage.getInstance().getScene(id);
			if (ms == null) {
				ms = new MasterScene();
			}

			String image = XlinkUtils.byteToString(image_bs);
			ms.setImage(image);
			String name = XlinkUtils.byteToString(name_bs);
			ms.setName(name);
			ms.setSceneId(id);
			ms.setOpen(isOpen);
			ms.setNoticeType(notify_type);
			SceneManage.getInstance().updateScene(ms);
		} else {
			Log("修改情景失败");
		}
		if (isHaveTask(task, cmd.type)) {
			task.callback(ReceiveInfo.newParse(code));
		}
	}

	/**
	 * Loads one sensor sub-scene in full: two skipped shorts, master id, slave id, start and end
	 * times, buzzer and all-sensors flags, the sensor list, then the linked-device list. Parsing
	 * stops early when the master or a matching SensorScene is missing, leaving the rest unread.
	 * Sensor entries use the same operator 1/2 layout as creation.
	 */
	private void parseSensorScene(PacketParse c) {
		c.readBuffer.readShort();
		c.readBuffer.readShort();
		int master_id = c.readBuffer.readShort();
		MasterScene masterScene = SceneManage.getInstance().getScene(master_id);
		if (masterScene == null) {
			Log("parseSensorScene 未找到主情景");
			return;
		}
		int id = c.readBuffer.readShort();
		SlaveScene sn = masterScene.getSlaveScene(id);
		if (sn != null && sn instanceof SensorScene) {
			SensorScene sensorScene = (SensorScene) sn;
			int hour = c.readBuffer.readByte();
			int min = c.readBuffer.readByte();
			int endHour = c.readBuffer.readByte();
			int endMin = c.readBuffer.readByte();
			sensorScene.setStartHour(hour);
			sensorScene.setStartMin(min);
			sensorScene.setEndHour(endHour);
			sensorScene.setEndMin(endMin);
			sensorScene.setIsAlarmBuzzer(c.readBuffer.readBoolean());
			sensorScene.setIsAll(c.readBuffer.readBoolean());
			int sensor_size = c.readBuffer.readShort();
			for (int i = 0; i < sensor_size; i++) {
				ByteArray ip = new ByteArray(c.readBuffer.readBytes(16));
				byte type = c.readBuffer.readByte();
				SlaveSensorDevice ssd = masterScene.getSensorDevice(ip, id);
				if (ssd == null) {
					ssd = new SlaveSensorDevice(ip, type, id);
				}
				ssd.setSlaveId(id);
				byte oper = c.readBuffer.readByte();
				if (oper == 1) {
					ssd.setOpen(c.readBuffer.readBoolean());
					ssd.setMinValue(c.readBuffer.readShort());
					ssd.setMaxValue(c.readBuffer.readShort());
				} else if (oper == 2) {
					ssd.setIsOpen2(c.readBuffer.readBoolean());
					ssd.setMinValueH(c.readBuffer.readShort());
					ssd.setMaxValueH(c.readBuffer.readShort());
				}
				masterScene.addSlaveSensorDevice(ssd);
			}
			// The linked-device list follows straight after the sensor list, so both counts must
			// be consumed in this order.
			int device_size = c.readBuffer.readShort();
			for (int i = 0; i < device_size; i++) {
				ByteArray ip = new ByteArray(c.readBuffer.readBytes(16));
				SlaveDevice sd = masterScene.getSlaveDevice(ip, id);
				if (sd == null) {
					sd = new SlaveDevice(id, ip);
					sd.setIp(ip);
				}
				sd.setSlaveId(id);
				byte type = c.readBuffer.readByte();
				sd.setType(type);
				DeviceCtrlInfo info = new DeviceCtrlInfo(c.readBuffer);
				sd.setCtrlInfo(info);
				masterScene.addSlaveDevice(sd);
			}
		}
	}

	/**
	 * Loads one timer sub-scene. The header and time list are read before the master lookup, so
	 * those bytes are consumed even when the scene is unknown. With several time entries only the
	 * last hour and minute survive the loop; for example two entries 07:30 and 19:00 leave hour
	 * 19, minute 0. If timersize is 0 both stay 0.
	 */
	private void parseTimerScene(PacketParse c) {
		c.readBuffer.readShort();
		c.readBuffer.readShort();
		int master_id = c.readBuffer.readShort();
		int id = c.readBuffer.readShort();
		byte week = c.readBuffer.readByte();
		int timersize = c.readBuffer.readShort();
		int hour = 0x00;
		int min = 0x00;
		for (int i = 0; i < timersize; i++) {
			hour = c.readBuffer.readByte();
			min = c.readBuffer.readByte();
		}
		MasterScene ms = SceneManage.getInstance().getScene(master_id);
		if (ms == null) {
			Log("未找到主情景");
			return;
		}
		SlaveScene s = ms.getSlaveScene(id);
		if (s != null && s instanceof TimerScene) {
			TimerScene timerScene = (TimerScene) s;
			timerScene.setWeek(week);
			timerScene.setHour(hour);
			timerScene.setMinute(min);
			// The linked devices are read only for an existing TimerScene, and the master is saved
			// through updateScene afterwards.
			int device_size = c.readBuffer.readShort();
			for (int i = 0; i < device_size; i++) {
				ByteArray ip = new ByteArray(c.readBuffer.readBytes(16));
				SlaveDevice sd = ms.getSlaveDevice(ip, id);
				if (sd == null) {
					sd = new SlaveDevice(id, ip);
					sd.setIp(ip);
				}
				sd.setSlaveId(id);
				byte type = c.readBuffer.readByte();
				DeviceCtrlInfo info = new DeviceCtrlInfo(c.readBuffer);
				sd.setType(type);
				sd.setCtrlInfo(info);
				sd.setIp(ip);
				ms.addSlaveDevice(sd);
			}
			SceneManage.getInstance().updateScene(ms);
		}
	}

	/**
	 * Handles a room edit: an existing room gets its name, image and icon updated; an unknown id
	 * creates a new Room with no device list. The task always receives the result code.
	 */
	private void parseRoomAdd(PacketParse cmd, SendTask task) {
		int code;
		code = cmd.readBuffer.readByte();
		if (code == 0) {
			int roomId = cmd.readBuffer.readShort();
			byte[] name_bs = cmd.readBuffer.readBytes(30);
			byte[] image_bs = cmd.readBuffer.readBytes(20);
			String name = XlinkUtils.byteToString(name_bs);
			String image = XlinkUtils.byteToString(image_bs);
			Room r = RoomManage.getInstance().getRoom(roomId);
			if (r != null) {
				r.setName(name);
				r.setImage(image);
				r.setIcon(IconManage.getInstance().getIconByName(image, r));
				RoomManage.getInstance().updateRoom(r);
			} else {
				Room room = new Room(roomId);
				room.setName(name);
				room.setIcon(IconManage.getInstance().getIconByName(image, room));
				RoomManage.getInstance().addRoom(room, null);
			}
		}
		if (isHaveTask(task, cmd.type)) {
			task.callback(ReceiveInfo.newParse(code));
		}
	}

	/**
	 * Returns true only for a non-null task whose type equals the given packet or control type;
	 * every callback in this class goes through this check, so replies to other commands never
	 * complete the task.
	 */
	public boolean isHaveTask(SendTask task, byte type) {
		if (task != null && task.getType() == type) {
			return true;
		}
		return false;
	}

	/**
	 * Each room-list packet carries at most one room: a count short (0 means no rooms), a skipped
	 * short, then id, 30-byte name, 20-byte image and a device count. Every listed device gets
	 * this room's id, creating it locally if needed, before the room and its devices are handed to
	 * RoomManage. Sort data is applied to the room first.
	 */
	public void parseRoomList(PacketParse cmd) {
		int max = cmd.readBuffer.readShort();
		cmd.readBuffer.readShort();
		if (max == 0) {
			Log("无房间列表了");
		} else {
			int roomId = cmd.readBuffer.readShort();
			byte[] bs_name = cmd.readBuffer.readBytes(30);
			byte[] bs_image = cmd.readBuffer.readBytes(20);
			int device_szie = cmd.readBuffer.readShort();

			Room room = RoomManage.getInstance().getRoom(roomId);
			if (room == null) {
				room = new Room(roomId);
			}
			String name = XlinkUtils.byteToString(bs_name);
			room.setName(name);
			room.setIcon(IconManage.getInstance().getIconByName(XlinkUtils.byteToString(bs_image), room));
			room.setImage(XlinkUtils.byteToString(bs_image));
			// getRoomSort may return a different object than it was given, so the result replaces
			// the local reference.
			room = SortManage.getInstance().getRoomSort(room);
			ArrayList<Device> arrays = new ArrayList<>();
			for (int i = 0; i < device_szie; i++) {
				byte[] ip_bs = cmd.readBuffer.readBytes(16);
				ByteArray array = new ByteArray(ip_bs);
				byte type = cmd.readBuffer.readByte();
				Device device = DeviceManage.getInstance().getDevice(array);
				if (device == null) {
					device = new Device(array);
				}
				device.setIp(array);
				device.setType(type);
				device.setRoomId(roomId);
				DeviceManage.getInstance().updateDevice(device, true);
				Log("room:" + roomId + " deivce: " + array.toString());
				arrays.add(device);
			}
			Log("addRoom:" + room.getName());

			RoomManage.getInstance().addRoom(room, arrays);
		}
	}

	/**
	 * The count is one signed byte, so counts of 128 and above read as negative and the packet is
	 * dropped. Each device record is LEN_DEVICE bytes long, and every parsed device is broadcast
	 * separately under BROADCAST_DEVICE_ADD.
	 */
	private void parsePacketAddDevice(PacketParse cmd) {
		int count = cmd.readBuffer.readByte();
		if (count < 0) {
			Log("设备数量错误：" + count);
			return;
		}
		// The shared device counter in CmdManage grows by this packet's count before the records
		// are parsed.
		CmdManage.getInstance().device_count += count;
		Device[] devices = new Device[count];
		for (int i = 0; i < count; i++) {
			byte[] packet = cmd.readBuffer.readBytes(ByteConstant.LEN_DEVICE);
			devices[i] = DeviceManage.parseDeviceInfo(packet, 0);
		}
		for (Device device : devices) {
			Intent intent = new Intent(Constant.BROADCAST_DEVICE_ADD);
			intent.putExtra("device", device);
			MyApp.getApp().sendBroadcast(intent);
		}
	}

	/**
	 * A device-list page starts with total, offset and page size shorts. Records are parsed from
	 * contentBuff starting at byte 4, where parseDeviceInfo reads the size short itself. When
	 * total - offset - size is 0 or less this was the last page. For example total 20, offset 16,
	 * size 4 gives 0, so device data is marked initialised and error-free.
	 */
	private void parsePacketDeviceList(PacketParse cmd) { 
		int sum = cmd.readBuffer.readShort();
		int offset = cmd.readBuffer.readShort();
		int size = cmd.readBuffer.readShort();
		byte[] bs = cmd.contentBuff;
		Device[] devices = parseDeviceInfo(bs, 4);
		if (devices != null) {
			DeviceManage.getInstance().addDevice(devices);
		}
		int i = (sum - offset - size);
		if (i <= 0) {
			DeviceManage.getInstance().setInitData(true);
			DeviceManage.getInstance().setErrorData(false);
		}
	}

	/**
	 * Reads a count short at the given byte position, then that many fixed-length records. The
	 * count is capped at the number of whole records the array holds after the count: with
	 * LEN_DEVICE-byte records and room for 2, a header claiming 5 yields 2 devices. A negative
	 * count returns null, and a count of 0 returns an empty array.
	 */
	public Device[] parseDeviceInfo(byte[] bs, int offset) {
		ReadBuffer readBuffer = new ReadBuffer(bs, offset);
		int size = readBuffer.readShort();
		Device[] devices = null;
		if (size < 0) {

		} else {
			int available = Math.max(0, (bs.length - offset - 2) / ByteConstant.LEN_DEVICE);
			if (size > available) {
				size = available;
			}
			devices = new Device[size];
			for (int i = 0; i < size; i++) {
				devices[i] = DeviceManage.parseDeviceInfo(readBuffer.readBytes(ByteConstant.LEN_DEVICE), 0);
			}
		}
		return devices;
	}

	/**
	 * Applies one page of the master-scene list: total, a skipped short, the entry count, then per
	 * entry id, 30-byte name, 20-byte image, open flag, five slave-id shorts and a notice-type
	 * byte. Existing scenes are reused so their loaded sub-scenes survive, and the total is stored
	 * for paging.
	 */
	private void parseMasterScene(PacketParse cmd) {
		int sum = cmd.readBuffer.readShort();
		cmd.readBuffer.readShort();
		int packet_size = cmd.readBuffer.readShort();
		for (int i = 0; i < packet_size; i++) {
			int id = cmd.readBuffer.readShort();
			MasterScene ms = SceneManage.getInstance().getScene(id);
			if (ms == null) {
				ms = new MasterScene();
			}
			byte[] bs_name = cmd.readBuffer.readBytes(30);
			byte[] bs_image = cmd.readBuffer.readBytes(20);
			boolean isOpen = cmd.readBuffer.readBoolean();
			String image = XlinkUtils.byteToString(bs_image);
			ms.setImage(image);
			String name = XlinkUtils.byteToString(bs_name);
			ms.setName(name);
			ms.setOpen(isOpen);
			ms.setSceneId(id);
			// Each scene always has five slave slots. The id range decides the sub-scene class: 1
			// to 50 plain, 51 to 70 timer, 71 to 100 sensor. For example id 60 becomes a
			// TimerScene, replacing a plain SlaveScene cached under 60. Slot 0 means empty, and
			// other ids are only logged, though an object already cached under that id is still
			// re-added.
			for (int x = 0; x < 5; x++) {
				int slaveId = cmd.readBuffer.readShort();
				SlaveScene slaveScene = ms.getSlaveScene(slaveId);
				if (slaveId > 0 && slaveId <= 50) {
					// 情景
					if (slaveId > 0) {
						// 判断是否还是一样的对象，避免以前赋值过丢失
						if (slaveScene == null) {
							slaveScene = new SlaveScene(slaveId);
						}
						slaveScene.setSlaveId(x, slaveId);
					}
				} else if (slaveId <= 70 && slaveId > 50) {
					// 定时
					if (slaveScene == null || !(slaveScene instanceof TimerScene)) {
						slaveScene = new TimerScene(slaveId);
					}
					slaveScene.setSlaveId(x, slaveId);
				} else if (slaveId <= 100 && slaveId > 70) {
					// 传感器
					if (slaveScene == null || !(slaveScene instanceof SensorScene)) {
						slaveScene = new SensorScene(slaveId);
					}
					slaveScene.setSlaveId(x, slaveId);
				} else if (slaveId != 0) {
					Log("错误的子情景ID" + slaveId);
				}
				if (slaveScene != null) {
					ms.addSlaveScene(slaveScene);
				}

			}
			// Sort data is applied before the notice-type byte is read; getSceneSort may return
			// another object, which then receives the remaining fields.
			ms = SortManage.getInstance().getSceneSort(ms);
			ms.setNoticeType(cmd.readBuffer.readByte());
			Log("添加情景：" + ms);
			SceneManage.getInstance().addScene(ms);
		}
		SceneManage.getInstance().setTotalCount(sum);
	}

	/**
	 * 解析数据包头部为包设备状态列表。
	 * 
	 * @param parse
	 *            data
	 */
	private void parsePacketDeviceStatus(PacketParse parse) {
		// Reads from the start of the content: total, offset and page size shorts, then fixed
		// 34-byte records (16-byte address, type, online, on/off, D19 byte, D20/D22/D24 shorts,
		// D26/D30 ints). The size is capped by the bytes present; a content length of 108 gives
		// (108 - 6) / 34 = 3 records at most.
		ReadBuffer readBuffer = new ReadBuffer(parse.contentBuff, 0);
		int sum = readBuffer.readShort();
		int offset = readBuffer.readShort();
		int size = readBuffer.readShort();
		if (size < 0) {
			Log("包设备大小错误：" + size);
			return;
		}
		int available = Math.max(0, (parse.contentBuff.length - 6) / 34);
		if (size > available) {
			size = available;
		}
		byte[] ipbs;
		byte type;
		byte isline;
		 Device[] devices = new Device[size];
		for (int i = 0; i < size; i++) {
			ByteArray ip;
			ipbs = readBuffer.readBytes(16);
			type = readBuffer.readByte();
			ip = new ByteArray(ipbs);
			Device tmpDevice = DeviceManage.getInstance().getDevice(ip);
			if (tmpDevice == null) {
				// Unknown addresses create a WallDevice when the type marks a wall controller, so
				// later wall-specific replies can cast it; every other type becomes a plain
				// Device.
				if (type == ByteConstant.DEVICE_TYPE_WALL_CTRL) {
					tmpDevice = new WallDevice(ip);
				} else {
					tmpDevice = new Device(ip);
				}
			}
			tmpDevice.setIp(ip);
			tmpDevice.setType(type);
			isline = readBuffer.readByte();
			tmpDevice.setOnline(isline != 0);
			tmpDevice.getDeviceCtrl().setOpen(readBuffer.readByte() != 0);
			tmpDevice.getDeviceCtrl().setD19(readBuffer.readByte());
			tmpDevice.getDeviceCtrl().setD20(readBuffer.readShort());
			tmpDevice.getDeviceCtrl().setD22(readBuffer.readShort());
			tmpDevice.getDeviceCtrl().setD24(readBuffer.readShort());
			tmpDevice.getDeviceCtrl().setD26(readBuffer.readInt());
			tmpDevice.getDeviceCtrl().setD30(readBuffer.readInt());
			devices[i] = tmpDevice;
			Log("解析设备状态列表设备：" + tmpDevice);
		}
		 Log("包设备大小：" + size);
		// A page with offset 0 starts a new query, so the running count is reset before this
		// page's size is added.
		if (offset == 0) {
			this.offset = 0;
		}

		DeviceManage.getInstance().addDevice(devices);
		// Requests the next page while records remain. For example total 10 and a first page of 3
		// leaves 10 - 0 - 3 = 7, so this.offset becomes 3 and the next request starts there. The
		// check uses the packet's own offset, while the request uses the accumulated one.
		if (sum - offset - size > 0) {
			this.offset += size;
			CmdManage.getInstance().getDeviceListStatus(null, sum, this.offset);
		}

	}
}
