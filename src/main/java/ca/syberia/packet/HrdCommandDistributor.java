/*
 * Passes each command to every subscribed handler, in the order they subscribed, on the calling
 * thread; null and duplicate handlers are refused.
 */
package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Passes each command to all of its subscribers.
 */
public class HrdCommandDistributor implements HrdCommandHandler
{
    private Vector subscribers = new Vector();

    public void addSubscriber(HrdCommandHandler handler)
    {
        // Duplicates are found with equals, so a handler added twice still gets each command only
        // once.
        if (handler != null && !subscribers.contains(handler))
            subscribers.addElement(handler);
    }

    public void removeSubscriber(HrdCommandHandler handler)
    {
        subscribers.removeElement(handler);
    }

    public void put(HrdCommandPacket packet)
    {
        for (Enumeration e = subscribers.elements(); e.hasMoreElements();)
            ((HrdCommandHandler)e.nextElement()).put(packet);
    }
}
