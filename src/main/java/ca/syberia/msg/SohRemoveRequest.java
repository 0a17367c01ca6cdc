package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Request to stop receiving state-of-health packets for a set of channels.
 * The channels are provided a set of ChannelKeys, all of the same NMXP type.
 */
public class SohRemoveRequest
    extends ChannelRemoveRequest
{
    public static final int MSG_TYPE = 131;
    private static final int NMXP_TYPE = 0x2;

    /**
     * Remove request for a set of channels.
     * @param chnlKeys the keys for which to stop receiving packets.
     */
    public SohRemoveRequest(int[] chnlKeys)
    {
	super(chnlKeys, MSG_TYPE, NMXP_TYPE);
    }

    public SohRemoveRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }
}
