/*
 * Holds one entry of the user's subscribed-device list from the cloud. There are no setters or
 * constructor, so the values are filled by name from the response and are only read here.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A device the user is subscribed to in the cloud. Field names are the JSON keys.
 */
public class SubscribeDevice {
	private int id;
	private String mac;
	private String product_id;
	private int access_key;
	private int firmware_version;
	private int mcu_version;
	private int role;

	public int getId() {
		return id;
	}

	public String getMac() {
		return mac;
	}

	public String getProduct_id() {
		return product_id;
	}

	public int getAccess_key() {
		return access_key;
	}

	public int getFirmware_version() {
		return firmware_version;
	}

	public int getMcu_version() {
		return mcu_version;
	}

	/**
	 * 0 for the admin, who subscribed the device himself; 1 for a user it was shared with.
	 */
	public int getRole() {
		return role;
	}
}
