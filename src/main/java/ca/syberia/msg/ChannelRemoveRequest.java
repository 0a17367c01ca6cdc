package ca.syberia.msg;

import ca.syberia.util.InvalidInputException;

/**
 * Base class for requests to remove a set of channels.
 */
public abstract class ChannelRemoveRequest extends ChannelRequest
{
    /**
     * Construct a ChannelRequest with some channels that are already known.
     */
    protected ChannelRemoveRequest(int[] chnlKeys,
				   int dataType, int nmxpType)
    {
	// The keys are copied by ChannelSet, so later changes to chnlKeys do not show here.
	super(chnlKeys, dataType, nmxpType);
    }

    /**
     * Construct a ChannelRequest with an empty set of channels
     */
    protected ChannelRemoveRequest(int dataType, int nmxpType)
	throws InvalidInputException
    {
	// Leaves the key set empty so a subclass can fill it with readFrom.
	super(dataType, nmxpType);
    }
}
