import ca.syberia.alert.Alert;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.util.Format;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An EventFactory constructs Events out of TriggerPackets and notifies
 * an EventHandler of events.
 */
class EventFactory {

   private int triggerType;
   private int coincWindow;
   private int maxDuration;
   private int maxTrigDelay;
   private TriggerTimeTable trigTable;
   private Vector events;
   private EventHandler handler;
   private DecimalFormat durationFormatter;
   private NmxDateFormat dateFormatter = new NmxDateFormat();

   /**
    * Constructor.
    *
    * @param type	the trigger type to collate
    * @param trigsForEvent	number of coincident triggers needed to start an event
    * @param windowSecs	trigger coincidence window size (seconds)
    * @param maxDurSecs	maximum duration for an event (seconds)
    * @param maxDelaySecs	maximum trigger delay (seconds)
    * @param dest	where to send the event when found
    */
   public EventFactory(int type, int trigsForEvent, int windowSecs, int maxDurSecs, int maxDelaySecs, EventHandler dest) {

      triggerType               = type;
      coincWindow               = windowSecs;
      maxDuration               = maxDurSecs;
      maxTrigDelay              = maxDelaySecs;
      handler                   = dest;
      // The table holds triggers that have not been taken into an event yet.
      trigTable                 = new TriggerTimeTable(trigsForEvent, coincWindow, maxTrigDelay);
      events                    = new Vector(3,3);
      durationFormatter         = new DecimalFormat("00000");
      }

   private void sendAlertMessage(Event event) {
       
       double peakRatio = event.getPeakRatio();
       // The ratio is capped before the int conversion, so the level stays in range. For example,
       // 2.5e7 becomes 1000000, and 37.9 truncates to 37.
       if (peakRatio > 1000000.) {
           peakRatio = 1000000.;
           }
       int level = (int) peakRatio;
       
       //
       //  Send event as alert message
       //

       Format durFmt = new Format("%.1f");

       StringBuffer format  = new StringBuffer();
       format.append("Naqs detected seismic event\n");
       format.append("  Start time: %1\n");
       format.append("  Duration (seconds): %2\n");
       format.append("  Trigger type: %3\n");
       format.append("  Number of triggers: %4\n");
       format.append("  Peak Sta/Lta: %p\n");
       format.append("  Stations:  %5\n");

       // Each value is prefixed with "/" and must stay in the order of the numbered placeholders
       // %1 to %5.
       StringBuffer args    = new StringBuffer();
       args.append("/"
                   + dateFormatter.format(event.getStartTime()));
       args.append("/"
                   + durFmt.form(event.getDuration()));
       args.append("/"
                   + event.getTriggerType());
       args.append("/"
                   + event.getTriggerCount());
       args.append("/"
                   + event.getStationList());

       Alert.report( "NaqsEvent", level, format.toString(), args.toString());

       }
      
   private void forwardEvent(Event event) {
      //
      // Alert only on closed events; every event packet is passed on
      // to the handler.
      // 
      if (event.getEventState() == Event.FINAL) {

         sendAlertMessage(event);
         }
      
      handler.put(event.getPacket());

      }

   /**
    * Process the given trigger for this event type.
    */
   public void process(StaLtaTrigger trig) {

      // A trigger goes to the first tracked event that accepts it. It enters the table for new
      // association only if no event accepts it.
      boolean added = false;
      for (Enumeration e = events.elements(); e.hasMoreElements();) {
         Event nextElement = (Event) e.nextElement();
         if (nextElement.addTrigger(trig)) {
            added = true;
            break;
            }
         }
      if (!added) {
         trigTable.addTrigger(trig);
         } 

      // Association runs only on phase-0 triggers. Other phases just update events or the table.
      if ( trig.getPhase()==0 ) {   // attempt to associate triggers with an event

         TriggerInfo[] triggers = trigTable.associateTrigs();

         if ( triggers!=null ) {
            Event event = new Event(triggers, 
                                  triggerType, 
                                  coincWindow, 
                                  maxDuration, 
                                  maxTrigDelay);
            // A new event is forwarded at once, before it is tracked. Its alert waits until it
            // reaches FINAL.
            forwardEvent(event);
            events.addElement(event);
            Log.report(this, 1, Log.INFO, "Event detected: "
                                      + event.toString());
            }
         }
      }

   public void tick() {
      // Mature entries are cleared from the table before events are examined.
      trigTable.removeMature();
      // The loop iterates a clone because expired events are removed during the loop. Enumerating
      // the live Vector while removing would skip elements.
      for (Enumeration e = ((Vector) events.clone()).elements(); e.hasMoreElements();) {

         Event nextEvent = (Event) e.nextElement();
         // Checks run as mature, then complete, then expired. Only an expired event is removed
         // from the list.
         if (nextEvent.isMature()) {                    // coincidence window closed
            forwardEvent(nextEvent);
            Log.report(this, 4, Log.VERBOSE, "Window closed: " + nextEvent.toString());
            }
         else if (nextEvent.isComplete()) {           // normal end of an event
            forwardEvent(nextEvent);
            Log.report(this, 2, Log.INFO, "Event complete: " + nextEvent.toString());
            }
         else if (nextEvent.isExpired()) {            // timeout with no end
            EventPacket p = nextEvent.getPacket();
            // With no packet there is nothing to forward, so the event is dropped with only a log
            // line.
            if (p != null){
               forwardEvent(nextEvent);
               Log.report(this, 3, Log.INFO, "Event timed out waiting for trigger off.");
               }
            else {
               Log.report(this, 5, Log.VERBOSE, "Event expired.");
               }
            events.removeElement(nextEvent);
            }
         }
      }

   }   // end of class EventFactory
