/*
 * Holds thermostat values read from JSON: ids for the device and its structure, a name, the
 * ambient temperature in Celsius, the HVAC mode and the away state. Only the away state has a
 * setter.
 */
package io.xlink.ldssmarthome.bean;

import java.io.Serializable;

/**
 * A Nest thermostat with the home/away state of its structure. Field names are the Nest JSON keys.
 */
public class NestInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String device_id;
	private String structure_id;
	private String name;
	private double ambient_temperature_c;
	private String hvac_mode;
	private String away;

	public String getDevice_id() {
		return device_id;
	}

	public String getStructure_id() {
		return structure_id;
	}

	public String getName() {
		return name;
	}

	public double getAmbient_temperature_c() {
		return ambient_temperature_c;
	}

	/**
	 * "heat", "cool", "heat-cool" or "off".
	 */
	public String getHvac_mode() {
		return hvac_mode;
	}

	/**
	 * "home" or "away".
	 */
	public String getAway() {
		return away;
	}

	public void setAway(String away) {
		this.away = away;
	}
}
