/*
 * Routes calibration event messages to subscribers by calibration identifier. The map holds one
 * subscriber per identifier, and put() sends an item to each entry whose identifier equals the
 * item's identifier.
 */
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CalibrationEventDistributor implements CalibrationEventHandler
{
    private Map subscribers = new HashMap();

    public CalibrationEventDistributor()
    {
    }

    public void addSubscriber (MsgSubscriber subscriber, String identifier)
    {
        // Adding again under an existing identifier replaces the earlier subscriber.
        subscribers.put (identifier, subscriber);
    }

    public void removeSubscriber (MsgSubscriber subscriber)
    {
        // subscribers are keyed by identifier, so match on the value
        for (Iterator iter = getEntryIterator(); iter.hasNext(); )
        {
            Map.Entry me = (Map.Entry) iter.next();
            // Compares by identity and removes every entry held by this subscriber, whatever its
            // identifier.
            if (me.getValue() == subscriber)
                iter.remove();
        }
    }

    public void removeSubscribers (String calibrationIdentifier)
    {
        for (Iterator iter = getIdentifierIterator(); iter.hasNext(); )
        {
            String identifier = (String) iter.next();
            // Removing through the key-set iterator deletes the entry from the map itself.
            if (identifier.equals ((calibrationIdentifier)))
                iter.remove();
        }
    }

    public void put (CalibrationEventMessage item)
    {
        for (Iterator iter = getEntryIterator(); iter.hasNext(); )
        {
            Map.Entry me = (Map.Entry) iter.next();
            String identifier = (String)me.getKey();
            if (identifier.equals (item.getIdentifier()))
            {
                MsgSubscriber dph = (MsgSubscriber) me.getValue();
                dph.send (item);
                Log.report (this, 2, 0, "Distributing calibration event message to " + dph);
            }
        }
    }

    /**
     * Both iterators are live views of the map, so removing through them changes the subscribers.
     */
    public Iterator getIdentifierIterator()
    {
        Set keyset = subscribers.keySet();
        return keyset.iterator();
    }

    public Iterator getEntryIterator()
    {
        Set entrySet = subscribers.entrySet();
        return entrySet.iterator();
    }
}
