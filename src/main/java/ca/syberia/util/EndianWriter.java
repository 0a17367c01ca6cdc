package ca.syberia.util;

/**
 * Writes values one after the other into a byte buffer, in the byte order
 * of the implementation.
 */

public interface EndianWriter
{
	public void setOffset(int newOffset);

	public void write(byte[] barray, int start, int bytesToWrite);

	public void write(byte[] barray);

	public void writeByte(byte value);

	public void writeShort(short value);

	public void writeInt24(int value);

	public void writeInt(int value);

	public void writeLong(long value);

	public void writeFloat(float value);

	public void writeDouble(double value);

	public void writeString(String str, int len);
}
