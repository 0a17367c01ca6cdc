package ca.syberia.packet;

/**
 * Something that takes decompressed data packets.
 */
public interface DecompDataHandler
{
    public void put(DecompDataPacket packet);
}
