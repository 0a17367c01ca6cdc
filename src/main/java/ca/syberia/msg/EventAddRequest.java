package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Request to start receiving events. It is not a ChannelAddRequest or
 * ChannelRemoveRequest: the server does not subscribe events by channel.
 */
public class EventAddRequest extends ChannelRequest
{
    public static final int MSG_TYPE = 123;
    /** Events are not NMXP channels: no NMXP type. */
    private static final int NMXP_TYPE = 0;

    public EventAddRequest(int[] chnlKeys)
    {
	super(chnlKeys, MSG_TYPE, NMXP_TYPE);
    }

    public EventAddRequest(byte[] buffer, int offset, int length)
	throws InvalidInputException
    {
	super(MSG_TYPE, NMXP_TYPE);
	readFrom(buffer, offset, length);
    }
}
