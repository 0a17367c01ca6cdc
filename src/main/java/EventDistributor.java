import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An EventDistributor distributes EventPackets to all subscribers.
 * Subscriber should be an instance of EventHandler.
 *
 * @see EventPacket
 */
public class EventDistributor implements EventHandler {
  
  private Vector subscribers = new Vector();

  public void addSubscriber(EventHandler handler) {
    
    // Null and duplicate handlers are ignored, so each subscriber receives a packet at most once.
    if (handler != null && !subscribers.contains(handler)) {
      subscribers.addElement(handler);
      }
    }

  public void removeSubscriber(EventHandler handler) {
    subscribers.removeElement(handler);
    }
  
  //
  // Central distribution command: pass the input data to all handlers
  //
  public void put(EventPacket pkt) {
    // Delivery follows subscription order. An exception from one handler stops delivery to the
    // handlers after it.
    for (Enumeration e = subscribers.elements(); e.hasMoreElements();) {
      EventHandler handler = (EventHandler) e.nextElement();
      handler.put(pkt);
      }
    }
  }
