package ca.syberia.msg;

import ca.syberia.packet.Packable;

import java.net.InetAddress;

/**
 * Where replies and events for one Datastream client are sent.
 */
public interface MsgSubscriber
{
    /**
     * @return false if the message could not be sent.
     */
    public boolean send(Packable msg);

    public void flush();

    public InetAddress getAddress();

    public int getPort();
}
