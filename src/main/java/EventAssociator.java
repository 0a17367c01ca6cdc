import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.naqs.stndb.DetectorType;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An EventAssociator maps StaLtaTrigger packets to EventPackets.
 * Triggers are queued and passed to one EventFactory per trigger ID, which
 * tries to detect coincidences of triggers within the coincidence window.
 * Detected events are distributed to all subscribers.
 * 
 * <p>
 * 
 * EventAssociators rely on regular calls to the tick() method to perform
 * internal house keeping.
 *
 * @see TriggerPacket
 */
class EventAssociator extends BufferedConsumer implements TriggerHandler {

   /**
    * These defaults are overwritten by initConfigParameters in the constructor before any trigger
    * is processed.
    */
   private int coincWindow  = 10;
   private int maxDuration = 20;
   private int trigsToStart = 3;
   private EventAssociatorConfig config;
   private StationDatabase stndb;
   private EventDistributor distributor;
   private EventFile eventFile;
   private EventStatus status;
   private Hashtable eventFactories;
   private boolean saveTrigs;
   
   
   /**
    * EventAssociators pair triggers to create an EventPacket, and distribute
    * that EventPacket to all subscribers added through the addEventSubscriber
    * method.
    *
    * @see TriggerPacket
    */
   public EventAssociator(EventAssociatorConfig config, StationDatabase stndb) {
      
      super("EventAssociator", 1000);
      
      this.config = config;
      this.stndb = stndb;
      
      initConfigParameters();
      
      status = new EventStatus();
      eventFile = new EventFile(config.getPathname(), config.getFilename());
      distributor = new EventDistributor();
      distributor.addSubscriber(status);
      distributor.addSubscriber(eventFile);
      
      eventFactories = new Hashtable(13);
      
      }
   
   /**
    * Update parameters.
    */
   public void update(EventAssociatorConfig newConfig, UpdateMode mode,
                      UpdateResult result) {

      config.update(newConfig, mode, result);

      // Cached values are refreshed only on a final update. Factories already created keep the
      // values they were built with, so new settings apply only to trigger IDs first seen
      // afterwards.
      if (mode.isFinal()) {
         initConfigParameters();
         }
      }

   private void initConfigParameters() {
      
      coincWindow  = config.getWindowSize();
      maxDuration  = config.getEventTimeout();
      trigsToStart = config.getTrigsToStart();
      saveTrigs    = config.getSaveTrigs();
      }
   
   public void addEventSubscriber(EventHandler handler) {
      distributor.addSubscriber(handler);
      }
   
   
   public void put(TriggerPacket p) {

      try {
         StaLtaTrigger staltaTrig = (StaLtaTrigger) p;
         // Triggers with phase 1 are never queued; every other phase is appended for processing.
         if (staltaTrig.getPhase() != 1) {
            append(staltaTrig);
         }
      } catch (ClassCastException cce) {
         // triggers other than StaLtaTrigger are ignored
      }
   }
   
   
   /**
    * Initialize this object.
    *
    * <p>
    * Set correct priority.
    */
   protected void open() {
      
      setPriority(Thread.NORM_PRIORITY + 3);
      Log.report(this, 5, Log.INFO, "starting with priority "
                 + getPriority());
      }

   /**
    * Collated triggers may be one of several types. Pass the trigger to the
    * appropriate EventFactory. Do not call this method directly.
    */
   protected void process(Object obj) {

      // put only appends StaLtaTrigger objects, so every queued item has this type.
      StaLtaTrigger trig = (StaLtaTrigger) obj;
      // EventFile writes only phase-2 triggers, so the other phases are dropped there even when
      // saving is on.
      if (saveTrigs) {
         eventFile.put(trig);
         }

      int triggerID = trig.getTriggerID();
      EventFactory newFactory = (EventFactory) eventFactories.get(
                                                             new Integer(triggerID));
      // There is one factory per trigger ID, created the first time that ID arrives. It takes the
      // detector's STC delay and the window, timeout and trigger count current at that moment.
      if (newFactory == null) {
         DetectorType theDetector = stndb.getDetector(triggerID);
         int maxTrigDelay = theDetector.getStcDelay();
         newFactory = new EventFactory(triggerID, trigsToStart, coincWindow, maxDuration, maxTrigDelay, distributor);
         eventFactories.put(new Integer(triggerID), newFactory);
         }

      newFactory.process(trig);
      }

   public void tick() {

      // Hashtable enumeration order is unspecified, so factories tick in no particular order.
      for (Enumeration e = eventFactories.elements(); e.hasMoreElements();) {
         EventFactory theFactory = (EventFactory) e.nextElement();
         theFactory.tick();
         }
      }
   
   /**
    * Log shutdown.
    */
   protected void close() {
      Log.report(this, 6, Log.VERBOSE, "quitting ...");
      }
   
   public void reportStatus(String hint) {
      status.reportStatus(hint);
      }
   
   public synchronized void reportSummary() {
      status.reportSummary();
   }

}   // end of class EventAssociator
