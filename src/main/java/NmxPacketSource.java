import ca.syberia.packet.NmxPacketHandler;

/**
 *  Interface for services that request packets from a server.
 */
public interface NmxPacketSource  {
    /**
     *  request packets from this source
     *  @param key key of the channel requested
     *  @param first sequence number of the first requested packet
     *  @param last sequence number of the last requested packet
     *  @param handler is the stream the packets will be sent to.
     */
    public int requestPackets(int key, int first, int last,
                              NmxPacketHandler handler);  
  }
