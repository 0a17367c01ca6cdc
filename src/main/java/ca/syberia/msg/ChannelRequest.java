package ca.syberia.msg;

import ca.syberia.packet.Packable;

/**
 * An extension of the ChannelSet class, which has a requested operation
 * type, as well as an NMXP type.
 */
public class ChannelRequest extends ChannelSet implements Packable
{
    /**
     * Reported as the message type by getDataType; subclasses pass their MSG_TYPE here.
     */
    private int dataType = 0;
    private int nmxpType = 0;

    /**
     * Construct a ChannelRequest with some channels that are already known.
     */
    protected ChannelRequest(int[] chnlKeys, int dtype, int ptype)
    {
	super(chnlKeys);
	dataType = dtype;
	nmxpType = ptype;
    }

    /**
     * Construct a ChannelRequest with an empty set of channels
     */
    protected ChannelRequest(int dtype, int ptype)
    {
	// Starts with no keys; the byte layout comes from ChannelSet.
	this(new int[0], dtype, ptype);
    }
    
    public int getDataType()
    {
	return dataType;
    }

    public int getNmxpType()
    {
	return nmxpType;
    }
}
