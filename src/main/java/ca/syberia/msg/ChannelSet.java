package ca.syberia.msg;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * A minimal class for managing a set of channel keys.
 * The set may be empty.
 */
public class ChannelSet
{
    static final int INT_SIZE = 4;
    static final int MIN_REQUEST_SIZE = INT_SIZE;
    
    private int chnlKeys[];

    /** 
     * Create a channel set with the specified channels.
     * A copy is made of the chnlKeys array.
     */
    public ChannelSet(int[] chnlKeys)
    {
	// A null array is treated as empty, so this constructor never leaves chnlKeys null.
	if (chnlKeys == null)
	    chnlKeys = new int[0];
	this.chnlKeys = new int[chnlKeys.length];
	System.arraycopy(chnlKeys, 0,
			 this.chnlKeys, 0,
			 chnlKeys.length);
    }
    
    /** 
     * Construct an instance from a packet byte array.
     */
    public ChannelSet(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	readFrom(buffer, offset, length);
    }

    /**
     * Create a channel set with no channels.
     */
    public ChannelSet()
    {
	this.chnlKeys = new int[0];
    }

    public int getDataLength()
    {
	// Four-byte count plus four bytes per key: 3 keys give 4 + 12 = 16.
	return MIN_REQUEST_SIZE + chnlKeys.length * INT_SIZE;
    }

    public void readFrom(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
        if (length < MIN_REQUEST_SIZE)
	    throw new InvalidInputException("readFrom: insufficient data");

	int numChannels = BigEndian.readInt(buffer, offset);
	// The count must be non-negative and fit in length: length 12 allows at most 2 keys.
	if (numChannels < 0 || numChannels > (length - MIN_REQUEST_SIZE) / INT_SIZE)
	    throw new InvalidInputException("readFrom: insufficient data");

        // Key i sits right after the count, at offset + (i + 1) * 4.
        chnlKeys = new int[numChannels];
        for (int i = 0; i < numChannels; i++)
            chnlKeys[i] = BigEndian.readInt(buffer, offset + (i + 1) * INT_SIZE);
    }
    
    public void writeTo(byte[] buffer, int offset)
    {
        BigEndian.writeInt(buffer, offset, chnlKeys.length);
        for (int i = 0; i < chnlKeys.length; i++)
            BigEndian.writeInt(buffer, offset + (i + 1) * INT_SIZE, chnlKeys[i]);
    }

    public int[] getChannels()
    {
	return chnlKeys;
    }

    public int getChannelCount()
    {
	return chnlKeys.length;
    }
}
