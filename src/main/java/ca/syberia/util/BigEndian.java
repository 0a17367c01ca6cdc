package ca.syberia.util;

/**
 Static readers and writers of values stored in big endian (network) byte
 order, as the Datastream messages hold them.
 */

public class BigEndian
{
	private BigEndian() {}

	public static int readInt(byte[] buf, int offset)
	{
		return (buf[offset] << 24) | ((buf[offset + 1] & 0xFF) << 16)
			| ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
	}

	public static long readLong(byte[] buf, int offset)
	{
		return ((long)readInt(buf, offset) << 32) | (readInt(buf, offset + 4) & 0xFFFFFFFFL);
	}

	public static float readFloat(byte[] buf, int offset)
	{
		return Float.intBitsToFloat(readInt(buf, offset));
	}

	public static double readDouble(byte[] buf, int offset)
	{
		return Double.longBitsToDouble(readLong(buf, offset));
	}

	/**
	 Read a string of at most len bytes; it ends at the first zero byte.
	 */
	public static String readString(byte[] buf, int offset, int len)
	{
		return LittleEndian.readString(buf, offset, len);
	}

	public static void writeInt(byte[] buf, int offset, int value)
	{
		buf[offset] = (byte)(value >> 24);
		buf[offset + 1] = (byte)(value >> 16);
		buf[offset + 2] = (byte)(value >> 8);
		buf[offset + 3] = (byte)value;
	}

	public static void writeLong(byte[] buf, int offset, long value)
	{
		writeInt(buf, offset, (int)(value >> 32));
		writeInt(buf, offset + 4, (int)value);
	}

	public static void writeFloat(byte[] buf, int offset, float value)
	{
		writeInt(buf, offset, Float.floatToIntBits(value));
	}

	public static void writeDouble(byte[] buf, int offset, double value)
	{
		writeLong(buf, offset, Double.doubleToLongBits(value));
	}

	/**
	 Write a string of at most len bytes, ended by a zero byte when it is
	 shorter than len.
	 */
	public static void writeString(byte[] buf, int offset, String str, int len)
	{
		LittleEndian.writeString(buf, offset, str, len);
	}
}
