/*
 * Holds a device's control state, an open flag and fields D19 to D30, and converts it to and from
 * a fixed 16-byte layout: open byte, D19 byte, three shorts, then two ints. Both reading
 * constructors consume that order, and getCtrlByte writes it. clone, equals and hashCode all go
 * through those bytes, so two instances match exactly when every layout field matches.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.buffer.WriteBuffer;
import io.xlink.ldssmarthome.utils.XlinkUtils;

import java.io.Serializable;

public class DeviceCtrlInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean isOpen;
	private byte D19;
	private short D20;
	private short D22;
	private short D24;
	private int D26;
	private int D30;
	public DeviceCtrlInfo() {

	}
	
	public DeviceCtrlInfo(byte[] ctrlBs) {
		ReadBuffer readBuffer = new ReadBuffer(ctrlBs,0);
		// Any nonzero first byte counts as open.
		setOpen(readBuffer.readByte() !=0);
		setD19( readBuffer.readByte());
		setD20( readBuffer.readShort());
		setD22( readBuffer.readShort());
		setD24( readBuffer.readShort());
		setD26( readBuffer.readInt());
		setD30( readBuffer.readInt());
		
	}
	/**
	 * Reads the same field sequence from a buffer the caller supplies.
	 */
	public DeviceCtrlInfo(ReadBuffer readBuffer) {
		setOpen(readBuffer.readByte() !=0);
		setD19( readBuffer.readByte());
		setD20( readBuffer.readShort());
		setD22( readBuffer.readShort());
		setD24( readBuffer.readShort());
		setD26( readBuffer.readInt());
		setD30( readBuffer.readInt());
		
	}
	/**
	 * Copies the seven layout fields from another instance into this one; tempColor is not copied.
	 */
	public void setReadBuffer(DeviceCtrlInfo deviceCtrlInfo) {
		setOpen(deviceCtrlInfo.isOpen());
		setD19(deviceCtrlInfo.D19);
		setD20( deviceCtrlInfo.getD20());
		setD22( deviceCtrlInfo.getD22());
		setD24( deviceCtrlInfo.getD24());
		setD26( deviceCtrlInfo.getD26());
		setD30( deviceCtrlInfo.getD30());
	}

	public boolean isOpen() {
		return isOpen;
	}

	

	@Override
	public DeviceCtrlInfo clone() {
		// Round-trips through the byte layout, so the copy is independent but its tempColor starts
		// at 0.
		return new DeviceCtrlInfo(getCtrlByte());
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = true;
		if(obj instanceof DeviceCtrlInfo) {
			DeviceCtrlInfo dci = (DeviceCtrlInfo) obj;
			// Compares the hex text of both byte layouts, so equal state means equal objects.
			String before = XlinkUtils.getHexBinString2(this.getCtrlByte());
			String after = XlinkUtils.getHexBinString2( dci.getCtrlByte() );
			result = before.equals(after);
		} else {
			result = super.equals(obj);
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		return XlinkUtils.getHexBinString2(this.getCtrlByte() ).hashCode();
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Returns the signed byte as stored; a stored 0xFF gives -1.
	 */
	public int getUD19() {
		return D19;
	}
		public int getD19() {
		
		// Reads the byte as unsigned: -1 gives 256 + (-1) = 255.
		return D19<0?256+D19:D19;
	}

	public void setD19(byte d19) {
		D19 = d19;
	}

	public short getD20() {
		return D20;
	}

	public void setD20(short d20) {
		D20 = d20;
	}

	public short getD22() {
		return D22;
	}

	public void setD22(short d22) {
		D22 = d22;
	}

	public short getD24() {
		return D24;
	}

	public void setD24(short d24) {
		D24 = d24;
	}

	public int getD26() {
		return D26;
	}

	public void setD26(int d26) {
		D26 = d26;
	}
	/**
	 * Not part of the byte layout, so equals, hashCode and clone ignore it.
	 */
	public int tempColor;
	public void setTempColor(int d26) {
		tempColor = d26;
	}
	public int getD30() {
		return D30;
	}

	public void setD30(int d30) {
		D30 = d30;
	}

	public byte[] getCtrlByte() {
		WriteBuffer buffer = new WriteBuffer(16);
		buffer.writeBoolean(isOpen());
		// Writes the raw byte rather than the unsigned int from getD19, which keeps the byte round
		// trip exact.
		buffer.writeByte(D19);
		buffer.writeShort(getD20());
		buffer.writeShort(getD22());
		buffer.writeShort(getD24());
		buffer.writeInt(getD26());
		buffer.writeInt(getD30());
		return buffer.array();
	}

}
