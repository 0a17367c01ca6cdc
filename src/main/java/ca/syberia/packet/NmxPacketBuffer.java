package ca.syberia.packet;

/**
 * Keeps the last packets of one channel, up to its capacity, so that they
 * can be replayed to a new subscriber.
 */
public class NmxPacketBuffer implements NmxPacketHandler
{
    private NmxPacket[] packets;
    private int next = 0;       // slot of the next packet
    private int count = 0;      // packets held

    public NmxPacketBuffer(int capacity)
    {
        packets = new NmxPacket[capacity];
    }

    public synchronized void put(NmxPacket packet)
    {
        packets[next] = packet;
        next = (next + 1) % packets.length;
        if (count < packets.length) {
            count++;
        }
    }

    /**
     * Hand the packets held to the handler, oldest first.
     */
    public synchronized void sendTo(NmxPacketHandler handler)
    {
        int first = (next - count + packets.length) % packets.length;
        for (int i = 0; i < count; i++) {
            handler.put(packets[(first + i) % packets.length]);
        }
    }
}
