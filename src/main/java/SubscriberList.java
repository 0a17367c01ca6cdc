import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.Log;

import java.util.Iterator;
import java.util.LinkedList;

////////////////////////////////////////////////////////////////////
/// List of subscribers who have registered with a particular datastream.
/// Subscribers on the list have different subscription lists, so
/// this list receives the packet and passes it on to all of it's
/// subscribers (who send it on to IO, or not, depending on their
/// subscription list)
////////////////////////////////////////////////////////////////////
public class SubscriberList implements NmxPacketHandler, TriggerHandler, EventHandler
{
  /**
   * This holds only DSSubscriber entries. Every method except size() reads or changes it under
   * this object's monitor.
   */
  private LinkedList subscribers = new LinkedList();

  /**
   * ctor
   *
   * Constructs an empty subscriber list.
   *
   */
  public SubscriberList()
  {
  }

  /**
   * add subscriber
   *
   * Adds a subscriber to the list.
   *
   * @param subscriber new subscriber to add
   */
  public synchronized void add(DSSubscriber subscriber)
  {
    // A null is ignored, so the delivery loops never meet a null entry.
    if (subscriber != null)
      subscribers.add(subscriber);
  }

  /**
   * get size
   *
   * Returns the number of subscribers in this list.
   *
   * @return list size
   */
  public int size()
  {
    return subscribers.size();
  }

  /**
   * list subscribers
   *
   * Logs a report line for each subscriber in this list.
   */
  public synchronized void list()
  {
    int ix = 0;
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      // Subscribers are numbered from 1 in the report.
      Log.report(this, 0, Log.INFO, "Subscriber " + (++ix)
                  + ": " + subscriber);
    }
  }

  /**
   * remove dead subscribers
   *
   * Removes any subscribers with dead threads.
   *
   */
  public synchronized void removeDeadSubscribers()
  {
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      // Entries are removed through the iterator so the list can shrink while it is being walked.
      if (!subscriber.isAlive())
        iter.remove();
    }
  }

  /**
   * close all subscribers
   *
   * Stops and removes all subscribers from this list.
   *
   */
  public synchronized void closeAll()
  {
    // shutdown all subscribers on this list (they should disconnect themselves)
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      subscriber.stop();
      // Each subscriber is stopped before it is dropped, so none is left running after it leaves
      // the list.
      iter.remove();
    }
  }


  //////////////////////////////////////////////////////////////////////
  // put (packet)
  //////////////////////////////////////////////////////////////////////

  /**
   * put
   *
   * Receives a naqs packet and sends it on to subscribers
   * on the list.
   *
   * @param packet a recently decoded naqs packet
   */
  public synchronized void put(NmxPacket packet)
  {
    // Every packet goes to every subscriber, and each subscriber filters by its own subscription
    // list. The lock is held during delivery, so add and the removal methods wait until each
    // subscriber's put returns.
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      subscriber.put(packet);
    }
  }

  /**
   * put
   *
   * Receives a naqs trigger packet and sends it on to subscribers
   * on the list.
   *
   * @param packet a recently decoded naqs packet
   */
  public synchronized void put(TriggerPacket packet)
  {
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      subscriber.put(packet);
    }
  }

  /**
   * put
   *
   * Receives a naqs event packet and sends it on to subscribers
   * on the list.
   *
   * @param packet a recently decoded naqs packet
   */
  public synchronized void put(EventPacket packet)
  {
    Iterator iter = subscribers.iterator();
    while (iter.hasNext())
    {
      DSSubscriber subscriber = (DSSubscriber) iter.next();
      subscriber.put(packet);
    }
  }
}
