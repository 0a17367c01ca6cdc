import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

/**
 * An EventStatus monitors events and logs their arrival.
 * 
 * Stats are reported through the standard logging facilities, and reset
 * on every call to the reportSummary method.
 * 
 * @see EventPacket
 */
public class EventStatus implements EventHandler {

   private String lastReportTime;
   private String lastEventTime = null;
   private int eventCount;
   private NmxDateFormat dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

   /**
    * Construct EventStatus object.
    */
   public EventStatus() {
      
      resetStatus();
   }

   protected synchronized void reportStatus() {
      
      Log.report(this, 0, Log.INFO, "Events detected since "
                 + lastReportTime + ": " + eventCount);
      if (lastEventTime != null) {
         Log.report(this, 0, Log.INFO, 
            "Last event time: " + lastEventTime);
         }
      }
   
   protected void resetStatus() {
      
      // The formatter is given seconds here, hence the division of milliseconds by 1000.
      lastReportTime = dateFormat.format(System.currentTimeMillis() / 1000);
      eventCount = 0;
      }
   
   /**
    * This is synchronized so no put can land between the report and the reset.
    */
   public synchronized void reportSummary() {

      reportStatus();
      resetStatus();
   }
   
   public void reportStatus(String hint) {

      // Hints are matched case-sensitively; any other hint is ignored.
      if (hint.equals("ALL") || hint.equals("SUMMARY") || hint.equals("EVENTS")) {
         reportStatus();
         }
      }

   // Implement EventHandler
   public synchronized void put(EventPacket pkt) {
      
      // Only ON packets are counted. The time recorded is the arrival wall-clock time, not the
      // event start.
      if (pkt.getEventType() == Event.ON) {
         lastEventTime = dateFormat.format(System.currentTimeMillis() / 1000);
         eventCount++;
      }
   }
   

}   // end of class EventStatus
