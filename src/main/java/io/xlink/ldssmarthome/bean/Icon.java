/*
 * Pairs a name with on and off drawable resource ids. Identity uses the name alone, so icons with
 * the same name are equal whatever their images.
 */
package io.xlink.ldssmarthome.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class Icon implements Serializable {
	private static final long serialVersionUID = 1L;
	private  int imageId;
	private String name;
	private  int imageId_off;
	public int getImageId_off() {
		return imageId_off;
	}
	public void setImageId_off(int imageId_off) {
		this.imageId_off = imageId_off;
	}
	/**
	 * The off-image id is left at 0 until setImageId_off is called.
	 */
	public Icon(String name, int resourceId) {
		setName(name);
		setImageId(resourceId);
	}
	@Override
	public int hashCode() {
		return name.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		Icon icon=(Icon) o;
		// TextUtils.equals also treats two null names as equal.
		return TextUtils.equals(icon.name, name);
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public  int getImageId() {
		return imageId;
	}
	public  void setImageId(int imageId) {
		this.imageId = imageId;
	}
	
	
}
