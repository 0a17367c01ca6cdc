package ca.syberia.msg;

import ca.syberia.packet.Packable;

/**
 * Base class of the messages that carry no content: only their type
 * travels in the wrapper.
 */
public abstract class EmptyMessage implements Packable
{
    public int getDataLength()
    {
	return 0;
    }

    public void writeTo(byte[] buffer, int offset)
    {
    }
}
