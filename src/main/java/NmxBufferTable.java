import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketBuffer;
import ca.syberia.packet.NmxPacketHandler;

import java.util.Hashtable;

/**
 *  stores NmxPackets in a per-instrument buffer and passes them on to
 *  a downstream packet handler
 */
public class NmxBufferTable implements NmxPacketHandler {

    /**
     * Maps an Integer instrument key to its NmxPacketBuffer. A buffer is created the first time a
     * packet arrives for that key.
     */
    private Hashtable table;
    private int capacity;

    /**
     *  initializer
     *  @param bufferSize is the number of packets that will be buffered
     *         for each instrument.  This can be zero.
     */
    public NmxBufferTable(int bufferSize) {
        table = new Hashtable();
        capacity = 0;
        // A negative size is treated as zero, and zero turns buffering off, so put() stores
        // nothing.
        if(bufferSize > 0) capacity = bufferSize;
    }

    /** @return the previous buffer, if one existed
     */
    private NmxPacketBuffer addBuffer(int key, NmxPacketBuffer buffer) {
        return (NmxPacketBuffer)table.put(new Integer(key), buffer);
    }

    /** @return NmxPacketBuffer associated with given key
     */
    private NmxPacketBuffer getBuffer(int key) {
        return (NmxPacketBuffer)table.get(new Integer(key));
    }

    /**
     *  remove buffered packets for the given instrument, if any exist.
     */
    public void remove(int key) {
        table.remove(new Integer(key));
    }

    /**
     *  clear out all buffered packets.
     */
    public void clear() {
        table.clear();
    }

    /**
     *  places the packet in an instrument-specific buffer, if buffering is
     *  turned on (buffer size > 0)
     */
    public void put(NmxPacket pkt) {
        if(capacity > 0) {
            int key = pkt.getKey();
            NmxPacketBuffer buffer = getBuffer(key);
            if(buffer == null) {
                // The buffer is fetched again after insertion, so the packet goes into the
                // instance the table actually holds.
                addBuffer(key, new NmxPacketBuffer(capacity));
                buffer = getBuffer(key);
            }
            if(buffer != null) {
                buffer.put(pkt);
            }
        }
    }

    /**
     *  send all buffered packets for the given instrument to the downstream
     *  packet handler
     */
    public void sendTo(NmxPacketHandler handler, int key) {
        // Sends nothing for a key that has never been buffered, or after remove() or clear().
        NmxPacketBuffer buffer = getBuffer(key);
        if(buffer != null) {
            buffer.sendTo(handler);
        }
    }

}
