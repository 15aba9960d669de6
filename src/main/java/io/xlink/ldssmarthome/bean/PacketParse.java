/*
 * The constructor splits a raw frame into a reply flag, a command code, a message id and a copy of
 * the payload, with a ReadBuffer over that copy. The whole frame stays in data.
 */
package io.xlink.ldssmarthome.bean;

import io.xlink.ldssmarthome.buffer.ReadBuffer;
import io.xlink.ldssmarthome.parse.ByteConstant;
import io.xlink.ldssmarthome.utils.XlinkUtils;

/**
 * A decoded packet from the gateway, as CmdManage describes the frame: flag at [4], command code
 * at [5], msgId at [6..7], payload from [8] to the checksum in the last byte.
 */
public class PacketParse {
	/** Sent by the gateway: a reply (flag F8) or a push (flag F9). */
	public boolean isResponse;
	public int msgId;
	public byte type;
	/** Reads the payload from its first byte. */
	public ReadBuffer readBuffer;
	public byte[] contentBuff;
	public byte[] data;

	public PacketParse(byte[] data) {
		this.data = data;
		isResponse = data[4] == ByteConstant.RETCODE || data[4] == ByteConstant.Push_RETCODE;
		type = data[5];
		// The two bytes are read big-endian, and masking with 0xff stops sign extension. For
		// example, bytes 0x01 and 0x80 give 384.
		msgId = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
		// Subtracting 9 drops the 8 header bytes and the trailing checksum, so a 12-byte frame
		// gives a 3-byte payload taken from indexes 8 to 10. A frame shorter than 9 bytes makes
		// the size negative, and the constructor throws.
		contentBuff = new byte[data.length - 9];
		System.arraycopy(data, 8, contentBuff, 0, contentBuff.length);
		readBuffer = new ReadBuffer(contentBuff, 0);
	}

	@Override
	public String toString() {
		return "type:" + String.format("%02X", type) + " msgId:" + msgId + " isResponse:" + isResponse
				+ " content:" + XlinkUtils.getHexBinString(contentBuff);
	}
}
