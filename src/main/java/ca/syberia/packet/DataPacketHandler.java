package ca.syberia.packet;

/**
 * Something that takes compressed data packets.
 */
public interface DataPacketHandler
{
    public void put(DataPacket packet);
}
