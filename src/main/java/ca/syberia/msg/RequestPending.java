package ca.syberia.msg;

/**
 * Sent by a client to show that it is still there while it has
 * nothing else to ask.
 */
public class RequestPending extends EmptyMessage
{
    public static final int MSG_TYPE = 110;

    public RequestPending()
    {
    }

    public RequestPending(byte[] buf, int offset, int length)
    {
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public String toString()
    {
	return "RequestPending";
    }
}
