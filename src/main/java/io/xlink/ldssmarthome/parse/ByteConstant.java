/*
 * Holds the protocol constants shared by the parse package: the frame delimiter, the operation
 * codes carried in byte 5 of a frame, return-code markers, control types, and device and grouping
 * type numbers. ByteDecode uses Sign to find frame boundaries. It compares the operation byte with
 * TYPE_QUERY_DEVICE_INFO, TYPE_GET_RANDOM_KEY and TYPE_LOGIN_GATEWAY_KEY to choose how the payload
 * is decrypted, and compares byte 4 with RETCODE to move the checksum start.
 */
package io.xlink.ldssmarthome.parse;

public class ByteConstant {

	/**
	 * Frame delimiter: ByteDecode treats each occurrence in the stream as a frame start or end, so
	 * inside a frame this value travels as the escape pair 125, 94.
	 */
	public final static byte Sign = 126;

	// 修改设备的属性
	public final static byte TYPE_DEVICE_UPDATE = 0X02;
	// 修改房间属性 我的家
	public final static byte TYPE_ROOM_UPDATE = 49;

	// 删除设备
	public final static byte TYPE_DEVICE_DELETE = 0X04;

	public final static byte TYPE_DEVICE_ADD = 0X06;
	
	// 不属于任何房间的 房间模式
	public final static int DEVICE_PTYPE_ROOM_OPEN = -1;
	
	/**
	 * The int DEVICE_PTYPE_* categories are numbered apart from the byte DEVICE_TYPE_* codes
	 * below; for example, socket is category 2 here but device type 10.
	 */
	public final static int DEVICE_PTYPE_LIGHT = 1;

	public final static int DEVICE_PTYPE_SOCKET = 2;

	public final static int DEVICE_PTYPE_SENSOR = 3;
	
	public final static int DEVICE_PTYPE_WALL = 4;
	
	public final static int DEVICE_PTYPE_NEST = 5;
	
	public final static int DEVICE_PTYPE_CURTAIN = 6;
	
	/**
	 * Continues the int category sequence after DEVICE_PTYPE_CURTAIN with the value 7.
	 */
	public final static int STUDY_CURMAIN = 7;

	// 设置GW时间
	public final static byte TYPE_SET_DATE = 0X40;

	
	/**
	 * TYPE_PUSH and TYPE_PUSH_DEVICE_QUERY share 0x08, as TYPE_DEVICE_SELECT_ONE and
	 * TYPE_QUERY_ONE_DEVICE_STATUS share 0x0c, so an operation byte alone cannot tell either pair
	 * apart.
	 */
	public final static byte TYPE_PUSH = 0X08;
	
	// 定时查询设备位置
	public final static byte TYPE_PUSH_DEVICE_QUERY = 0X08;

	// 查询所有设备位置
	public final static byte TYPE_DEVICE_QUERY = 0X07;
	// 控制具体定时的id
	public final static byte TYPE_DEVICE_SELECT_ONE = 0X0c;
	// 查询一个设备
	public final static byte TYPE_QUERY_ONE_DEVICE_STATUS = 0X0c;
	
	// 控制设备
	public final static byte TYPE_DEVICE_CTRL = 0x0f;
	// 墙控
	public final static byte TYPE_CTRL_WALL_SLAVESCENE = 0x76;
	public final static byte TYPE_DEVICE_WALL_CONFIG = 0x71;

	// 控制场景
	public final static byte TYPE_SCENE_CTRL = 0X1E;
	// 删除e场景
	public final static byte TYPE_DELECT_SCENE = 0X1f;
	// 场景断电同步
	public final static byte TYPE_SCENE_MASTER_CREATE = 0X10;
	// 场景修改删除设备
	public final static byte TYPE_SCENE_UPDATE = 0X11;

	public final static byte TYPE_SCENE_SLAVE_DELECT_DEVICE = 0X1B;
	public final static byte TYPE_SCENE_SLAVE_ADD_DEVICE = 0X1C;

	public final static byte TYPE_CREATE_SLAVESCENE = 0X12;

	public final static byte TYPE_CREATE_TIMERSCENE = 0X14;
	
	public final static byte TYPE_QUERY_DATE = 0X46;
	
	public final static byte TYPE_GET_VERSION = 0X4e;
	
	public final static byte TYPE_MASTER_SCENE_QUERY = 0x59;

	public final static byte TYPE_DEVICE_WALL_QUERY = 0x54;

	public final static byte TYPE_DEVICE_WALL_SLAVE_QUERY = 0x55;



	public final static byte TYPE_UPDATE_SLAVE_TIMER = 0X15;
	//创建 场景传感器
	public final static byte TYPE_CREATE_SENSOR_SCENE = 0X16;
	
	
	public final static byte TYPE_UPDATE_SENSOR_SCENE = 0X17;
	public final static byte TYPE_RESTART_GW = 0X42;
	public final static byte TYPE_RESET_GW = 0X43;
	
	// 删除墙控从机
	public final static byte TYPE_DELETE_WALL_SLAVE = 0X77;
	// 更新墙控按键信息
	public final static byte TYPE_UPDATE_WALL_KEY_INFO = 0X73;
	
	// 房间创建
	public final static byte TYPE_ROOM_CREATE = 48;

	// 房间删除
	public final static byte TYPE_ROOM_DELETE = 50;
	
	// 房间添加设备
	public final static byte TYPE_ROOM_ADD_DEVICE = 51;
	// 房间更新设备
	public final static byte TYPE_ROOM_UPDATE_DEVICE = 52;
	// 设备删除从房间里面
	public final static byte TYPE_ROOM_DELETE_DEVICE = 53;

	
	public final static byte TYPE_ADD_SHORTCUT = 0X22;
	// 删除快捷方式
	public final static byte TYPE_DELETE_SHORTCUT = 0X23;
	public final static byte TYPE_DEVICE_SELECT = 0X05;

	/**
	 * ByteDecode.enPacket logs the raw frame and its decrypted payload when the operation byte
	 * equals this code.
	 */
	public final static byte TYPE_QUERY_DEVICE_INFO = 0X51;
	public final static byte TYPE_QUERY_DEVICE_STATUS = 0X52;

	public final static byte TYPE_QUERY_HOME = 0X53;
	
	public final static byte TYPE_QUERY_ROOM = 0X56;
	// 查询场景
	public final static byte TYPE_QUERY_SLAVE_SCENE = 0X5a;
	public final static byte TYPE_QUERY_TIMER_SCENE = 0X5b;
	public final static byte TYPE_QUERY_SENSOR_SCENE = 0X5c;
	
	/**
	 * ByteDecode.enPacket returns frames with this operation code without decrypting them.
	 */
	public final static byte TYPE_GET_RANDOM_KEY = 0X66;
	
	// 更新信道密钥
	public final static byte TYPE_LOGIN_GATEWAY_KEY = 0X60;
	
	public final static byte TYPE_ERROR = -1;
	
	/**
	 * ByteDecode.checkCode compares byte 4 with this value and, on a match, starts its sum one
	 * byte later, at index 5.
	 */
	public final static byte RETCODE = -8;
	public final static byte Push_RETCODE = -7;
	
	public final static int LEN_DEVICE = 68;
	
	public final static byte TYPE_DEVICE_ROOM_CTRL = 0X36;
	
	
	
	
	/**
	 * The byte TYPE_CTRL_ON/OFF and the int CTRL_TYPE_ON/OFF have the same values 1 and 0; the int
	 * set goes on with 2 to 4 for the other control kinds.
	 */
	public final static byte TYPE_CTRL_ON = 1;
	public final static byte TYPE_CTRL_OFF = 0;

	public final static int CTRL_TYPE_OFF = 0;
	public final static int CTRL_TYPE_ON = 1;
	public final static int CTRL_TYPE_lIGHT = 2;
	public final static int CTRL_TYPE_COLOR_TEMP = 3;
	public final static int CTRL_TYPE_RGBW = 4;


	// AV开灯
	public final static byte DEVICE_TYPE_LIGHT = 0X01;

	public final static byte DEVICE_TYPE_WHITE_LIGHT = 0X02;

	public final static byte DEVICE_TYPE_Color_Temp_LIGHT = 0X03;

	public final static byte DEVICE_TYPE_RGBW_LIGHT = 0X04;

	public final static byte DEVICE_TYPE_CLASS_LIGHT = 0X05;

	/**
	 * Written in decimal, unlike its hex neighbours: 10 is 0x0A.
	 */
	public final static byte DEVICE_TYPE_SOCKET = 10;

	/**
	 * The sensor codes run from 0x33 to 0x3C and skip 0x35.
	 */
	public final static byte DEVICE_TYPE_SENSOR_RAY = 0X33;
	public final static byte DEVICE_TYPE_SENSOR_INFRARED = 0X34;
	public final static byte DEVICE_TYPE_SENSOR_TEMP = 0X36;
	public final static byte DEVICE_TYPE_SENSOR_HUMIDITY = 0X37;
	public final static byte DEVICE_TYPE_SENSOR_DOOR = 0X38;
	public final static byte DEVICE_TYPE_SENSOR_THREE = 0X39;
	public final static byte DEVICE_TYPE_SENSOR_PM25 = 0X3A;
	public final static byte DEVICE_TYPE_SENSOR_HUMITURE = 0X3B;
	public final static byte DEVICE_TYPE_SENSOR_PIR_LIGHT = 0X3c;
	
	public final static byte DEVICE_TYPE_WALL_CTRL=0X43;

	/**
	 * Decimal 40, which is 0x28 and not 0x40.
	 */
	public final static byte DEVICE_TYPE_CURTAIN = 40;

	public final static byte DEVICE_TYPE_NEST = 0X47;
	
	
}
