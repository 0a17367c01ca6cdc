package ca.syberia.packet;

/**
 * Something that takes state of health packets.
 */
public interface SohPacketHandler
{
    public void put(SohPacket packet);
}
