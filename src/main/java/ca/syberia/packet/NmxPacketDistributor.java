/*
 * Forwards each NMX packet to every subscriber. Subscribing, unsubscribing and taking a snapshot
 * of the list are synchronized, but delivery runs outside the lock.
 */
package ca.syberia.packet;

import java.util.Vector;

/**
 * Passes each packet it gets to each of its subscribers.
 */
public class NmxPacketDistributor implements NmxPacketHandler
{
    private Vector subscribers = new Vector();

    public synchronized void addSubscriber(NmxPacketHandler subscriber)
    {
        if (subscriber != null && !subscribers.contains(subscriber)) {
            subscribers.addElement(subscriber);
        }
    }

    public synchronized void removeSubscriber(NmxPacketHandler subscriber)
    {
        subscribers.removeElement(subscriber);
    }

    public void put(NmxPacket packet)
    {
        Object[] handlers;
        synchronized (this) {
            // Because the copy is taken under the lock, handlers run unlocked, and a handler
            // removed after the copy still gets this packet.
            handlers = subscribers.toArray();
        }
        for (int i = 0; i < handlers.length; i++) {
            ((NmxPacketHandler)handlers[i]).put(packet);
        }
    }
}
