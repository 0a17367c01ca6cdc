package ca.syberia.util;

/**
 Static readers and writers of values stored in little endian byte order
 (least significant byte first), as NMX packets and bundles hold them.
 */

public class LittleEndian
{
	private LittleEndian() {}

	public static short readShort(byte[] buf, int offset)
	{
		return (short)((buf[offset] & 0xFF) | (buf[offset + 1] << 8));
	}

	public static int readUShort(byte[] buf, int offset)
	{
		return readShort(buf, offset) & 0xFFFF;
	}

	public static int readUInt24(byte[] buf, int offset)
	{
		return (buf[offset] & 0xFF) | ((buf[offset + 1] & 0xFF) << 8) | ((buf[offset + 2] & 0xFF) << 16);
	}

	/**
	 Read a 24-bit two's complement value, sign extended.
	 */
	public static int readInt24(byte[] buf, int offset)
	{
		return (readUInt24(buf, offset) << 8) >> 8;
	}

	public static int readInt(byte[] buf, int offset)
	{
		return readUInt24(buf, offset) | (buf[offset + 3] << 24);
	}

	public static long readUInt(byte[] buf, int offset)
	{
		return readInt(buf, offset) & 0xFFFFFFFFL;
	}

	public static long readLong(byte[] buf, int offset)
	{
		return readUInt(buf, offset) | ((long)readInt(buf, offset + 4) << 32);
	}

	public static float readFloat(byte[] buf, int offset)
	{
		return Float.intBitsToFloat(readInt(buf, offset));
	}

	/**
	 Read a 16-bit IEEE 754 half precision float.
	 */
	public static float readFloat16(byte[] buf, int offset)
	{
		int bits = readUShort(buf, offset);
		int sign = (bits & 0x8000) << 16;
		int exponent = (bits >> 10) & 0x1F;
		int mantissa = bits & 0x3FF;
		if (exponent == 0x1F)
		{
			return Float.intBitsToFloat(sign | 0x7F800000 | (mantissa << 13));
		}
		if (exponent == 0)
		{
			float value = mantissa / 16777216.0f;	// mantissa * 2^-24
			return sign == 0 ? value : -value;
		}
		return Float.intBitsToFloat(sign | ((exponent + 112) << 23) | (mantissa << 13));
	}

	/**
	 Read a string of at most len bytes; it ends at the first zero byte.
	 */
	public static String readString(byte[] buf, int offset, int len)
	{
		int end = offset;
		while (end < offset + len && buf[end] != 0)
		{
			end++;
		}
		return new String(buf, offset, end - offset);
	}

	public static void writeShort(byte[] buf, int offset, short value)
	{
		buf[offset] = (byte)value;
		buf[offset + 1] = (byte)(value >> 8);
	}

	public static void writeInt24(byte[] buf, int offset, int value)
	{
		buf[offset] = (byte)value;
		buf[offset + 1] = (byte)(value >> 8);
		buf[offset + 2] = (byte)(value >> 16);
	}

	public static void writeInt(byte[] buf, int offset, int value)
	{
		writeInt24(buf, offset, value);
		buf[offset + 3] = (byte)(value >> 24);
	}

	public static void writeLong(byte[] buf, int offset, long value)
	{
		writeInt(buf, offset, (int)value);
		writeInt(buf, offset + 4, (int)(value >> 32));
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
		byte[] chars = str.getBytes();
		int count = Math.min(chars.length, len);
		System.arraycopy(chars, 0, buf, offset, count);
		if (count < len)
		{
			buf[offset + count] = 0;
		}
	}
}
