/*
 * Reads values one after another from a shared array, and each read moves the position forward.
 */
package io.xlink.ldssmarthome.buffer;

/**
 * Sequential reader over a byte array, big-endian, the order WriteBuffer writes.
 */
public class ReadBuffer {
	private byte[] buf;
	private int position;

	public ReadBuffer(byte[] buf, int offset) {
		this.buf = buf;
		this.position = offset;
	}

	public byte readByte() {
		return buf[position++];
	}

	public boolean readBoolean() {
		return readByte() != 0;
	}

	public short readShort() {
		// Joins two bytes, high byte first. Masking stops sign extension, so 0x80 0x01 becomes
		// 0x8001, which casts to -32767.
		return (short) (((buf[position++] & 0xff) << 8) | (buf[position++] & 0xff));
	}

	public int readInt() {
		return ((readShort() & 0xffff) << 16) | (readShort() & 0xffff);
	}

	public byte[] readBytes(int length) {
		byte[] bs = new byte[length];
		// Throws when fewer than length bytes remain, before position moves.
		System.arraycopy(buf, position, bs, 0, length);
		position += length;
		return bs;
	}
}
