package ca.syberia.packet;

/**
 * Receiver of event packets.
 */
public interface EventHandler
{
    public void put(EventPacket packet);
}
