package ca.syberia.msg;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;

/**
 * Request to start receiving packets for a set of channels.
 * The channels are provided a set of ChannelKeys, all of the same NMXP type.
 */
public class DataAddRequest extends ChannelAddRequest 
{
    public static final int MSG_TYPE = 120;
    private static final int NMXP_TYPE = 0x1;
    
    private int outputType;

    /**
     * Request to start receiving packets for the provided channels.
     * 
     * @param chnlKeys the channels for which to receive packets.
     * @param maxDelay the maximum delay desired between sample time
     * and receive time.
     * @param outputType the requested output packet type.
     * @param wantsBufData true if buffered data will be requested.
     */
    public DataAddRequest(int[] chnlKeys, int maxDelay,
			  int outputType, boolean wantsBufData)
    {
        super(chnlKeys, MSG_TYPE, NMXP_TYPE, maxDelay, wantsBufData);
	this.outputType = outputType;
    }
    
    public DataAddRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
        // Starts with no keys; readFrom then fills the channels and the trailing fields.
        super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }

    public int getDataLength()
    {
	// Adds one int for outputType on top of the parent's length.
	return super.getDataLength()
	    + ChannelRequest.INT_SIZE;
    }

    public void writeTo(byte[] buffer, int offset)
    {
	// Channels come first, and the returned byte count places the three trailing ints.
	int bytesWritten = writeChannels(buffer, offset);
	offset += bytesWritten;
	
	// After the channels come maxDelay, outputType, then the buffered-data flag as 1 or 0, four
	// bytes each.
	int doBuff = wantsBufData ? 1 : 0;
        BigEndian.writeInt(buffer, offset, maxDelay);
        BigEndian.writeInt(buffer, offset +
			   ChannelRequest.INT_SIZE, outputType);
        BigEndian.writeInt(buffer, offset +
			   ChannelRequest.INT_SIZE * 2, doBuff);
    }

    public void readFrom(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
        int bytesRead = readChannels(buffer, offset, length);
        offset += bytesRead;

        // Needs 12 bytes after the channels, measured to the end of buffer rather than offset +
        // length.
        if ((buffer.length - offset) >=
	    ChannelRequest.INT_SIZE * 3)
	    {
		maxDelay = BigEndian.readInt(buffer, offset);
		outputType =
		    BigEndian.readInt(buffer, offset +
				      ChannelRequest.INT_SIZE);
		int doBuff =
		    BigEndian.readInt(buffer, offset +
				      ChannelRequest.INT_SIZE * 2);
		// Only exactly 1 reads as true; any other value means no buffered data.
		wantsBufData = 1 == doBuff;
            }
        else {
	    throw new InvalidInputException("readFrom: insufficient data.");
	}
    }

    public int getOutputType()
    {
	return outputType;
    }
    
}
