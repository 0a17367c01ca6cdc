package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Request to start receiving serial packets for a set of channels.
 * The channels are provided a set of ChannelKeys, all of the same NMXP type.
 */
public class SerialAddRequest extends ChannelAddRequest
{
    public static final int MSG_TYPE = 124;
    private static final int NMXP_TYPE = 0x6;

    /**
     * Request to start receiving serial packets for the provided channels.
     *
     * @param chnlKeys the channels for which to receive packets.
     * @param maxDelay the maximum delay desired between sample time
     * and receive time.
     * @param wantsBufData true if buffered data will be requested.
     */
    public SerialAddRequest(int[] chnlKeys, int maxDelay, boolean wantsBufData)
    {
	super(chnlKeys, MSG_TYPE, NMXP_TYPE, maxDelay, wantsBufData);
    }

    public SerialAddRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }
}
