/*
 * Builds a message by appending values to an array sized at construction. Writing past that size
 * throws.
 */
package io.xlink.ldssmarthome.buffer;

/**
 * Sequential writer into a fixed-size array, big-endian, the order ReadBuffer reads.
 */
public class WriteBuffer {
	private byte[] buf;
	private int position;

	public WriteBuffer(int capacity) {
		buf = new byte[capacity];
	}

	public void writeByte(int b) {
		buf[position++] = (byte) b;
	}

	public void writeBoolean(boolean b) {
		writeByte(b ? 1 : 0);
	}

	public void writeShort(int s) {
		writeByte(s >> 8);
		// The byte cast keeps only the low 8 bits, so writeShort(0x1234) writes 0x12 and then
		// 0x34.
		writeByte(s);
	}

	public void writeInt(int i) {
		writeShort(i >> 16);
		writeShort(i);
	}

	public void writeBytes(byte[] bs) {
		System.arraycopy(bs, 0, buf, position, bs.length);
		position += bs.length;
	}

	public byte[] array() {
		// Hands out the buffer itself, full capacity, so any tail never written stays zero.
		return buf;
	}
}
