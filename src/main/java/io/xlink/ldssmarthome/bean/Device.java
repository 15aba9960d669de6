/*
 * Models one device keyed by its ip ByteArray. setType derives the general pType, and setpType
 * then picks the list image for it. Runtime state lives in a DeviceCtrlInfo; the getD accessors
 * read from it and return 0 when none is set, and getCtrlByte packs that state into bytes.
 * getShowImage chooses the drawable from pType, type, online and open state. Equality and hashing
 * use only ip, so a device also matches slave devices, sensor devices and type-1 shortcuts that
 * carry the same ip.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.R;
import io.xlink.ldssmarthome.buffer.WriteBuffer;
import io.xlink.ldssmarthome.manage.DeviceManage;
import io.xlink.ldssmarthome.manage.IconManage;
import io.xlink.ldssmarthome.parse.ByteConstant;

import java.io.Serializable;

public class Device implements Serializable, Comparable<Device>{
	private static final long serialVersionUID = 1L;

	/**
	 * The only field that equals and hashCode read; two devices with equal ip bytes count as the
	 * same device.
	 */
	private ByteArray ip;

	private byte type;
	/**
	 * 类通用类型
	 */
	private int pType;
	public byte ctrlCode;
	private DeviceCtrlInfo deviceCtrl;
	private String name;
	private int tempTemperature;// 温度测试
	private int sort;// 排序号
	private String image;
	private boolean isOnline;
	private Icon icon;
	private NestInfo nestInfo;
	public boolean addIsSelect = true;
	/** 图片类型 */
	private int ptypeImage;
	private Icon iconHome;
	/**
	 * Starts at -1 until setRoomId is called.
	 */
	private int roomId = -1;

	public NestInfo getNestInfo() {
		return nestInfo;
	}

	public void setNestInfo(NestInfo nestInfo) {
		this.nestInfo = nestInfo;
	}

	public Integer getSort() {
		return sort;
	}

	public Device(ByteArray ip) {
		this.ip = ip;
	}

	public int getPtypeImage() {
		return ptypeImage;
	}

	public void setPtypeImage(int ptypeImage) {
		this.ptypeImage = ptypeImage;
	}

	public void setSort(int sort) {
		this.sort = sort;

	}

	@Override
	public int compareTo(Device another) {
		// Orders by ascending sort number. When the two boxed values are different objects with
		// the same value, compareTo still returns 0, so the result matches a plain numeric
		// comparison.
		return getSort() == another.getSort() ? 0 : getSort().compareTo(another.getSort());
	}

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public boolean isOpen() {
		// Without control info a device reads as closed.
		return deviceCtrl != null ? deviceCtrl.isOpen() : false;
	};

	public Icon getIcon() {
		// The icon is looked up by image name on first use and then kept until setIcon or setImage
		// replaces it.
		if (icon == null) {
			icon = IconManage.getInstance().getIconByName(getImage(),this );
		}
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}
	public void setIconHome(Icon iconHome) {
		this.iconHome = iconHome;
	}
	public Icon getIconHome() {
		if (iconHome == null) {
			iconHome = IconManage.getInstance().getIconHomeByName(getImage(),this);
		}
		return iconHome;
	}

	public ByteArray getIp() {
		return ip;
	}

	public void setpType(int pType) {
		this.pType = pType;
		// The sensor image depends on the raw type, so type must already be set; setType does this
		// before it calls here. Any unlisted pType falls back to the light image.
		switch (pType) {
		case ByteConstant.DEVICE_PTYPE_LIGHT:
			setPtypeImage(R.drawable.device_list_light);
			break;
		case ByteConstant.DEVICE_PTYPE_SOCKET:
			setPtypeImage(R.drawable.device_list_socket);
			break;
		case ByteConstant.DEVICE_PTYPE_SENSOR:
			if (getType() == ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE) {
				setPtypeImage(R.drawable.humi_temp_type);
			} else if (getType() == ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT) {
				setPtypeImage(R.drawable.pir_light_type);
			} else {
				setPtypeImage(R.drawable.device_list_sensor);
			}
			break;
		case ByteConstant.DEVICE_PTYPE_WALL:
			setPtypeImage(R.drawable.device_list_wall_controller);
			break;
		case ByteConstant.DEVICE_PTYPE_NEST:
			setPtypeImage(R.drawable.device_list_nest);
			break;
		case ByteConstant.DEVICE_PTYPE_CURTAIN:
			setPtypeImage(R.drawable.device_list_curtain);
			break;
		default:
			setPtypeImage(R.drawable.device_list_light);
			break;
		}

	}

	public int getpType() {
		return pType;
	}

	@Override
	public String toString() {
		String string = "name:" + name;
		string += "--type:" + type;
		string += "--Ptype:" + pType;
		string += "--D19:" + getD19();
		string += "--isOnline:" + isOnline;
		return string;
	}

	@Override
	public int hashCode() {
		return ip.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof Device) {
			// Uses ByteArray.equals, which compares the ip bytes.
			result = ((Device) o).getIp().equals(this.ip);
		} else if (o instanceof SlaveDevice){
			result = ((SlaveDevice) o).getIp().equals(this.ip);
		} else if(o instanceof SlaveSensorDevice) {
			SlaveSensorDevice ssd = (SlaveSensorDevice) o;
			result = ssd.getIp().equals(this.ip);
		} else if(o instanceof Shortcut) {
			Shortcut shortcut = (Shortcut) o;
			// A shortcut matches only when its type is 1; any other shortcut type never equals a
			// device.
			result = shortcut.getType() == 1 ? shortcut.getIp().equals(this.ip) : false;
		} else {
			// Other objects fall back to identity comparison.
			result = super.equals(o);
		}
		return result;
	}

	public void setIp(ByteArray ip) {
		this.ip = ip;
	}

	public String getImage() {
		if (image == null) {
			// A null image is replaced and stored as an empty string, so icon lookups never
			// receive null from here.
			image = "";
		}
		return image;
	}

	public void setImage(String image) {
		this.image = image;
		// Both icons are refreshed at once so the lazily cached ones do not keep pointing at the
		// old image.
		icon = IconManage.getInstance().getIconByName(image,this );
		iconHome = IconManage.getInstance().getIconHomeByName(image,this);
	}

	public int getD24() {
		return deviceCtrl != null ? deviceCtrl.getD24() : 0;
	}

	public DeviceCtrlInfo getDeviceCtrl() {
		// Creates and keeps a default control info, so callers can write fields into it directly.
		if (deviceCtrl == null) {
			deviceCtrl = new DeviceCtrlInfo();
		}
		return deviceCtrl;
	}

	public void setDeviceCtrl(DeviceCtrlInfo deviceCtrl) {
		this.deviceCtrl = deviceCtrl;
	}

	public int getD26() {
		return deviceCtrl != null ? deviceCtrl.getD26() : 0;
	}

	public int getD30() {
		return deviceCtrl != null ? deviceCtrl.getD30() : 0;
	}

	/**
	 * @return 返回控制字段byte
	 */
	public byte[] getCtrlByte() {
		// Produces the same 16-byte layout that DeviceCtrlInfo reads: open flag (1), D19 (1), D20,
		// D22 and D24 as shorts (6), and D26 and D30 as ints (8).
		WriteBuffer buffer = new WriteBuffer(16);
		buffer.writeBoolean(isOpen());
		buffer.writeByte(getD19());
		buffer.writeShort(getD20());
		buffer.writeShort(getD22());
		buffer.writeShort(getD24());
		buffer.writeInt(getD26());
		buffer.writeInt(getD30());
		return buffer.array();
	}

	public int getShowImage() {
		int resourceId;
		// The base choice is the icon's on-image or a placeholder; the pType branches below may
		// override it.
		if (getIcon() != null) {
			resourceId = getIcon().getImageId();
		} else {
			resourceId = R.drawable.device_image_none;
		}

		if (pType == ByteConstant.DEVICE_PTYPE_ROOM_OPEN) {
			resourceId = isOpen() ? getIcon().getImageId() : getIcon().getImageId_off();
		} else if (pType == ByteConstant.DEVICE_PTYPE_LIGHT || type == ByteConstant.DEVICE_TYPE_SOCKET || pType == ByteConstant.DEVICE_PTYPE_CURTAIN) {
			if (isOnline && isOpen()) {
				resourceId = getIcon().getImageId();
			} else {
				resourceId = getIcon().getImageId_off();
			}
		} else if (pType == ByteConstant.DEVICE_PTYPE_SENSOR) {
			switch (type) {
			case ByteConstant.DEVICE_TYPE_SENSOR_HUMITURE:
				resourceId = R.drawable.temp_humidity;
				break;
			case ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT:
				resourceId = R.drawable.pir_light;
				break;
			case ByteConstant.DEVICE_TYPE_SENSOR_RAY:
				int ray = getD20();
				// A negative short is shifted up to read as unsigned. For example, D20 = -1
				// becomes 65534 and selects the daytime image, while 50 selects dusk. Below 30 is
				// evening, 30 to 99 is dusk, and 100 or more is daytime.
				if (ray < 0) {
					ray += 65535;
				}
				if (ray < 30) {
					resourceId = R.drawable.image_evening;
				} else if (ray >= 30 && ray <= 99) {
					resourceId = R.drawable.image_day_dusk;
				} else {
					resourceId = R.drawable.image_daytime;
				}

				break;

			case ByteConstant.DEVICE_TYPE_SENSOR_DOOR:
				int state = getD20();
				// A door reading of 1 shows the on-image; every other value shows the off-image.
				if (state == 1) {
					resourceId = getIcon().getImageId();
				} else {
					resourceId = getIcon().getImageId_off();
				}
				break;

			default:
				// Any other sensor type gets the placeholder image.
				resourceId = R.drawable.device_image_none;
				break;
			}
		} else if (pType == ByteConstant.DEVICE_PTYPE_NEST) {
			// Nest devices always show the same icon, whatever their state.
			resourceId = R.drawable.nest_icon;
		}

		return resourceId;

	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public int getD19() {
		return deviceCtrl != null ? deviceCtrl.getD19() : 0;
	}

	public int getD20() {
		return deviceCtrl != null ? deviceCtrl.getD20() : 0;
	}

	public int getD22() {
		return deviceCtrl != null ? deviceCtrl.getD22() : 0;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
		// map the raw device type to its general type
		if (type >= ByteConstant.DEVICE_TYPE_LIGHT && type <= ByteConstant.DEVICE_TYPE_CLASS_LIGHT) {
			pType = ByteConstant.DEVICE_PTYPE_LIGHT;
		} else if (type >= ByteConstant.DEVICE_TYPE_SENSOR_RAY && type <= ByteConstant.DEVICE_TYPE_SENSOR_PIR_LIGHT) {
			pType = ByteConstant.DEVICE_PTYPE_SENSOR;
		} else if (type == ByteConstant.DEVICE_TYPE_SOCKET) {
			pType = ByteConstant.DEVICE_PTYPE_SOCKET;
		} else if (type == ByteConstant.DEVICE_TYPE_WALL_CTRL) {
			pType = ByteConstant.DEVICE_PTYPE_WALL;
		} else if (type == ByteConstant.DEVICE_TYPE_NEST) {
			pType = ByteConstant.DEVICE_PTYPE_NEST;
		} else if (type == ByteConstant.DEVICE_TYPE_CURTAIN) {
			pType = ByteConstant.DEVICE_PTYPE_CURTAIN;
		}
		// This runs even when pType did not change, so the sensor image is chosen again for the
		// new raw type.
		setpType(pType);
	}

	public String getName() {

		// A null name is not stored, so the default name follows later type changes.
		return name == null ? DeviceManage.getInstance().getDefaultName(type) : name;
	}

	public int getTempTemperature() {
		return tempTemperature;
	}

	public void setTempTemperature(int tempTemperature) {
		this.tempTemperature = tempTemperature;
	}

	public void setName(String name) {
		this.name = name;

	}
}
