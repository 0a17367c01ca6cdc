package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Request to stop receiving triggers. It is not a ChannelAddRequest or
 * ChannelRemoveRequest: the server does not subscribe triggers by channel.
 */
public class TriggerRemoveRequest extends ChannelRequest
{
    public static final int MSG_TYPE = 132;
    /** Triggers are not NMXP channels: no NMXP type. */
    private static final int NMXP_TYPE = 0;

    public TriggerRemoveRequest(int[] chnlKeys)
    {
	super(chnlKeys, MSG_TYPE, NMXP_TYPE);
    }

    public TriggerRemoveRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }
}
