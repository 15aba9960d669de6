/*
 * Holds one share record from a cloud response. There is no constructor or setter, so the fields
 * are only ever filled by name from outside and then read back through the getters.
 */
package io.xlink.ldssmarthome.bean;

/**
 * A device share as the cloud lists it. Field names are the JSON keys.
 */
public class Share {
	private String invite_code;
	private int device_id;
	private int from_id;
	private int user_id;
	private String state;
	private String from_user;

	public String getInvite_code() {
		return invite_code;
	}

	public int getDevice_id() {
		return device_id;
	}

	public int getFrom_id() {
		return from_id;
	}

	public int getUser_id() {
		return user_id;
	}

	/**
	 * "pending", "accept" or "deny".
	 */
	public String getState() {
		return state;
	}

	public String getFrom_user() {
		return from_user;
	}
}
