/*
 * A fixed 12-byte body of three big-endian int32 values: key, first and last, in that order. The
 * byte constructor and writeTo use the same offsets, 0, 4 and 8, so one reads back what the other
 * wrote.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * Request to resend, from the ring buffer, the packets of one channel
 * with sequence numbers first to last.
 */
public class NmxpSequenceRequest implements Packable
{
    public static final int MSG_TYPE = 125;
    static final int INT_SIZE = 4;

    private int key;
    private int first;
    private int last;

    public NmxpSequenceRequest(int key, int first, int last)
    {
	this.key = key;
	this.first = first;
	this.last = last;
    }

    public NmxpSequenceRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	// Only the length argument is checked. A longer body is read from its first 12 bytes and the
	// rest is ignored. If the array is shorter than offset plus 12, the index error surfaces to
	// DefaultMessageDecoder.
	if (length < INT_SIZE * 3)
	    throw new InvalidInputException("readFrom: insufficient data");
	key = BigEndian.readInt(buffer, offset);
	first = BigEndian.readInt(buffer, offset + INT_SIZE);
	last = BigEndian.readInt(buffer, offset + INT_SIZE * 2);
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public int getDataLength()
    {
	return INT_SIZE * 3;
    }

    public void writeTo(byte[] buffer, int offset)
    {
	BigEndian.writeInt(buffer, offset, key);
	BigEndian.writeInt(buffer, offset + INT_SIZE, first);
	BigEndian.writeInt(buffer, offset + INT_SIZE * 2, last);
    }

    public int getKey()
    {
	return key;
    }

    public int getFirst()
    {
	return first;
    }

    public int getLast()
    {
	return last;
    }
}
