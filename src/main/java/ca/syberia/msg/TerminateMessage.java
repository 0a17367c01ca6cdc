/*
 * Carries the message that ends a connection as an int32 reason followed by the text's bytes, both
 * big-endian. The byte-array constructor reads the same layout that writeTo writes, and
 * getDataLength gives the size of the buffer region that writeTo fills.
 */
package ca.syberia.msg;

import ca.syberia.packet.Packable;
import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * Ends a Datastream connection, from either side: an int32 reason
 * (1 normal, 2 error, 3 timeout) and the text that explains it.
 */
public class TerminateMessage implements Packable
{
    public static final int MSG_TYPE = 200;
    static final int INT_SIZE = 4;

    private int reason;
    private String message;

    /**
     * The byte reason is widened to int, so this constructor can only send reasons from -128 to
     * 127, while a received reason may be any int32.
     */
    public TerminateMessage(byte reason, String message)
    {
	this.reason = reason;
	this.message = message;
    }

    public TerminateMessage(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	// Fewer than four bytes cannot hold the reason; exactly four gives a text of zero bytes.
	if (length < INT_SIZE)
	    throw new InvalidInputException("readFrom: insufficient data");
	reason = BigEndian.readInt(buffer, offset);
	message = BigEndian.readString(buffer, offset + INT_SIZE,
				       length - INT_SIZE);
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public int getDataLength()
    {
	// Counts the text's encoded bytes, not its characters, so writeTo writes exactly the number of
	// bytes this length promises.
	return INT_SIZE + message.getBytes().length;
    }

    public void writeTo(byte[] buffer, int offset)
    {
	BigEndian.writeInt(buffer, offset, reason);
	BigEndian.writeString(buffer, offset + INT_SIZE, message,
			      getDataLength() - INT_SIZE);
    }

    public int getReason()
    {
	return reason;
    }

    public String getMessage()
    {
	return message;
    }

    public String toString()
    {
	return "TerminateMessage (" + reason + ") " + message;
    }
}
