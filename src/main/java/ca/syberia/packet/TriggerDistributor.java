/*
 * Passes each trigger packet to every registered TriggerHandler in the order they subscribed.
 * Being a TriggerHandler itself, it can subscribe to another distributor.
 */
package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Passes each trigger to all of its subscribers.
 */
public class TriggerDistributor implements TriggerHandler
{
    private Vector subscribers = new Vector();

    public void addSubscriber(TriggerHandler handler)
    {
        // Null and already present handlers are skipped, so a handler added twice still gets each
        // packet once.
        if (handler != null && !subscribers.contains(handler))
            subscribers.addElement(handler);
    }

    public void removeSubscriber(TriggerHandler handler)
    {
        subscribers.removeElement(handler);
    }

    public void put(TriggerPacket packet)
    {
        for (Enumeration e = subscribers.elements(); e.hasMoreElements();)
            ((TriggerHandler)e.nextElement()).put(packet);
    }
}
