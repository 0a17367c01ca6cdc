import ca.syberia.packet.NmxPacketHandler;

/**
 *  Interface for services that request packets from a server.
 */
public interface NmxPacketSource  {
    /**
     *  request packets from this source
     *  @param format format requested
     *  @param newFilter filter setting for the request
     *  @param filterID identifies the filter
     *  @param handler is the stream the packets will be sent to.
     */
    public int requestPackets(int format, int newFilter, int filterID,
                              NmxPacketHandler handler);  
  }
