package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Request to stop receiving serial packets for a set of channels.
 * The channels are provided a set of ChannelKeys, all of the same NMXP type.
 */
public class SerialRemoveRequest
    extends ChannelRemoveRequest
{
    public static final int MSG_TYPE = 134;
    private static final int NMXP_TYPE = 0x6;

    /**
     * Remove request for a set of channels.
     * @param chnlKeys the keys for which to stop receiving packets.
     */
    public SerialRemoveRequest(int[] chnlKeys)
    {
	super(chnlKeys, MSG_TYPE, NMXP_TYPE);
    }

    public SerialRemoveRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }
}
