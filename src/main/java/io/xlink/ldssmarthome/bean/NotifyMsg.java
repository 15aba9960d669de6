/*
 * Carries one notification entry. Time, name, message text and handlers have getters and setters,
 * while image, id and type have setters only. Being Serializable, it can be written out whole with
 * Java serialization.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A message for the notification list, e.g. type 3: a scene ran (id is the scene id).
 */
public class NotifyMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String image;
	private long time;
	private String name;
	private String msg;
	private String handlers;
	private int id;
	private int type;

	public void setImage(String image) {
		this.image = image;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getHandlers() {
		return handlers;
	}

	public void setHandlers(String handlers) {
		this.handlers = handlers;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}
}
