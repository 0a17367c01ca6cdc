/*
 * Buffers state-of-health packets and hands each one to every registered subscriber. put drops any
 * packet that is not an SohPacket and queues the rest through the inherited append. process
 * receives the buffered objects and delivers each SohPacket to the subscriber list that the add
 * and remove methods maintain.
 */
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.SohPacket;
import ca.syberia.packet.SohPacketHandler;
import ca.syberia.util.BufferedConsumer;

import java.util.Enumeration;
import java.util.Vector;

public class SohMonitor extends BufferedConsumer implements NmxPacketHandler {
    private SohMonitorConfig cfg;
    private Vector subscribers;

    public SohMonitor(SohMonitorConfig cfg) {
        super("SohMonitor", 1000);
        subscribers = new Vector();
        this.cfg = cfg;
        init();
    }

    /**
     * Null handlers and handlers already present, judged by equals, are not added.
     */
    public void addSohSubscriber(SohPacketHandler handler) {
        if (handler != null) {
            if (!subscribers.contains(handler)) {
                subscribers.addElement(handler);
            }
        }
    }

    public void init() {
    }

    public void put(NmxPacket packet) {
        if (packet instanceof SohPacket) {
            append(packet);
        } 
    }

    public void removeSohSubscriber(SohPacketHandler handler) {
        subscribers.removeElement(handler);
    }  
    
    public void reportStatus(String hint) {
    
    }

    protected void close() {
    
    }

    protected void open() {
    
    }

    protected void process(Object obj) {
        if (obj == null) return;
        if (obj instanceof SohPacket) {
            SohPacket packet = (SohPacket)obj;
            // Iterating a copy lets a handler subscribe or unsubscribe during delivery without
            // disturbing this loop.
            for (Enumeration e = ((Vector)subscribers.clone()).elements(); e.hasMoreElements(); ) {
                SohPacketHandler handler = (SohPacketHandler)e.nextElement();
                handler.put(packet);
            }
        }
    }

    protected void tick() {
    
    }    
}
