package ca.syberia.util;

/**
 * EndianWriter that writes values in little endian order into a byte buffer.
 */
public class LittleEndianWriter implements EndianWriter
{
	/**
	 * The caller's array is written in place. offset is the next write position and advances by
	 * the size of each value written.
	 */
	private byte[] buffer;
	private int offset;

	/**
	 * Set up the receiving buffer for writing
	 */
	public LittleEndianWriter(byte[] aBuffer, int anOffset)
	{
		buffer = aBuffer;
		offset = anOffset;
	}

	public LittleEndianWriter(byte[] aBuffer)
	{
		this(aBuffer, 0);
	}

	/**
	 * Allows moving back to overwrite a field written earlier.
	 */
	public void setOffset(int newOffset)
	{
		offset = newOffset;
	}

	/**
	 * Copy bytes into the buffer at the current position.
	 */
	public void write(byte[] barray, int start, int bytesToWrite)
	{
		// A range outside either array makes arraycopy throw IndexOutOfBoundsException, and offset
		// is not advanced.
		System.arraycopy(barray, start, buffer, offset, bytesToWrite);
		offset += bytesToWrite;
	}

	public void write(byte[] barray)
	{
		write(barray, 0, barray.length);
	}

	public void writeInt(int value)
	{
		LittleEndian.writeInt(buffer, offset, value);
		// Each typed write advances offset by a fixed width: int 4, short 2, long 8, int24 3,
		// float 4, double 8.
		offset += 4;
	}

	/**
	 * Write a byte to the buffer at the current position.
	 */
	public void writeByte(byte value)
	{
		buffer[offset] = value;
		offset++;
	}

	/**
	 * Write a short to the buffer at the current position in little endian order.
	 */
	public void writeShort(short value)
	{
		LittleEndian.writeShort(buffer, offset, value);
		offset += 2;
	}

	/**
	 * Write a long to the buffer at the current position in little endian order.
	 */
	public void writeLong(long value)
	{
		LittleEndian.writeLong(buffer, offset, value);
		offset += 8;
	}

	public void writeInt24(int value)
	{
		LittleEndian.writeInt24(buffer, offset, value);
		offset += 3;
	}

	/**
	 * Write a float to the buffer at the current position in little endian order.
	 */
	public void writeFloat(float value)
	{
		LittleEndian.writeFloat(buffer, offset, value);
		offset += 4;
	}

	/**
	 * Write a double to the buffer at the current position in little endian order.
	 */
	public void writeDouble(double value)
	{
		LittleEndian.writeDouble(buffer, offset, value);
		offset += 8;
	}

	public void writeString(String str, int len)
	{
		LittleEndian.writeString(buffer, offset, str, len);
		// offset advances by len, the field width, whatever the length of str.
		offset += len;
	}

}
