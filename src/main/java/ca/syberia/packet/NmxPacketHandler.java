package ca.syberia.packet;

/**
 * Something that takes NMX packets.
 */
public interface NmxPacketHandler
{
    public void put(NmxPacket packet);
}
