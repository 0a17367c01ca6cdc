package ca.syberia.packet;

/**
 * Receiver of trigger packets.
 */
public interface TriggerHandler
{
    public void put(TriggerPacket packet);
}
