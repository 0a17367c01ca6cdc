/*
 * A channel that routes its packets through a CompletionBuffer built from the channel key, a
 * maximum delay clamped to at least 0, and the destination; put and tick are forwarded to it.
 */
import ca.syberia.packet.CompletionBuffer;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;

public class StcNmxpChannel extends DSChannel {
    private int maxDelay;
    private CompletionBuffer handler;
    
    public StcNmxpChannel(int channelKey, NmxPacketHandler destination, int maxDelaySec) {
        super(channelKey);
        maxDelay = maxDelaySec;
        if (maxDelay < 0) maxDelay = 0;
        handler = new CompletionBuffer(getKey(), maxDelay, destination);
    }
    
    /**
     * Equality compares key and maximum delay only, not the destination.
     */
    public boolean equals(Object obj) {
        if (obj instanceof StcNmxpChannel) {
            StcNmxpChannel other = (StcNmxpChannel)obj;
            if (other.getKey() == getKey() && other.maxDelay == maxDelay) {
                return true;
            }  
        }
        return false;
    }
    
    public void put(NmxPacket packet) {
        handler.put(packet);
    }
    
    public void tick() {
        handler.tick(); 
    }
}
