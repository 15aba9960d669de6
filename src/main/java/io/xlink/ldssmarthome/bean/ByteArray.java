/*
 * Wraps a byte array so it can act as a value key: hashing and equality follow the bytes' contents
 * instead of the array's identity. Equality compares hex strings produced by XlinkUtils, and the
 * string for this instance is cached.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.io.Serializable;

public class ByteArray implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] bs;
	private String hexString;

	public ByteArray(byte[] bs) {
		this.bs=bs;
	}
	@Override
	public String toString() {
		return XlinkUtils.getHexBinString(bs);
	}
	public byte[] getBs() {
		return bs;
	}
	@Override
	public int hashCode() {
		int i = 0;
		// Folds each signed byte into a base-31 polynomial; for bytes {1, 2} the result is 1*31+2
		// = 33.
		for(byte bi:bs){
			i=i*31+bi;
		}
		return i;
	}
	
	
	public String getString() {
		// The hex text is built on the first call and reused by later equality checks.
		if(this.hexString==null){
			this.hexString=XlinkUtils.getHexBinString2(bs);
		}
		return hexString;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof ByteArray) {
			ByteArray ba = (ByteArray) o;
			byte[] baBs = ba.getBs();
			if(baBs.length == bs.length)
				result = ba.getString().equals(this.getString());
		} else {
			// Any argument that is not a ByteArray is cast to a raw byte array and compared by
			// content the same way.
			byte[] baBs = (byte[]) o;
			if(baBs.length == bs.length) 
				result = this.getString().equals(XlinkUtils.getHexBinString2( (byte[]) o ));
		}
		return result;
	}
	
}
