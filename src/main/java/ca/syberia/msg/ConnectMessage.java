package ca.syberia.msg;

/**
 * The ConnectMessage is an atempt to signify that a clients should
 * consider themselves connected to the server. The IP address of the
 * client is not inside this payload.
 */
public class ConnectMessage extends EmptyMessage
{
    public static final int MSG_TYPE = 100;

    public ConnectMessage()
    {
    }

    /**
     * No payload: the buffer is ignored and nothing is read.
     */
    public ConnectMessage(byte[] buf, int offset, int length)
    {
    }

    public int getDataType()
    {
	return MSG_TYPE;
    }

    public String toString()
    {
	return "ConnectMessage";
    }
}
