/*
 * Tracks which instruments are being calibrated. A CalibrationList holds active calibrations with
 * expiry dates, and a distributor forwards event messages to the subscriber registered for each
 * identifier. put() queues messages, which process() handles later: a start message records the
 * calibration and notifies subscribers, while a stop or rejection removes it, notifies
 * subscribers, then drops them.
 */
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationList;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

import java.util.Date;

public class CalibrationTracker extends BufferedConsumer
{
    private static final int MIN_WAIT_SECS = (60 * 5);   // 5 min x 60 sec/min

    private CalibrationList currentCalibrations;
    private CalibrationEventDistributor distributor;

    public CalibrationTracker()
    {
        super ("CalibrationTracker", 1000);
        currentCalibrations = new CalibrationList();
        distributor = new CalibrationEventDistributor();
        // Started in the constructor, so queued messages are consumed as soon as the tracker
        // exists.
        start();
    }

    public boolean isInstrumentAvailable (int instrumentID)
    {
        // Expired entries are purged first, so an overdue calibration no longer blocks its
        // instrument.
        currentCalibrations.removeExpired();
        return ! currentCalibrations.contains (instrumentID);
    }
    
    public void put (CalibrationEventMessage cem)
    {
        Log.report (this, 1, 0, "Appending calibration event");
        append (cem);
    }

    public void addCalibration (int instrumentID, String identifier, double duration, MsgSubscriber subscriber)
    {
        Date now = new Date();
        // The expiry is the duration plus five minutes: for 40.2 s, 340.2 s or 340200 ms from now.
        Date expiryDate = new Date ((long)(now.getTime() + ((duration + MIN_WAIT_SECS) * 1000)));
        currentCalibrations.add (instrumentID, "NaqsServer request", identifier, expiryDate);
        distributor.addSubscriber (subscriber, identifier);
    }

    public void cancelCalibration (String identifier)
    {
        CalibrationEventMessage cancelCEM = currentCalibrations.getCalibrationEventMessage (identifier);
        cancelCEM.setMsg ("Calibration aborted.");
        stopCalibration (cancelCEM);
    }

    public void stopCalibration (CalibrationEventMessage calEventMsg)
    {
        // The stop message is sent before the subscribers are removed, so they receive this final
        // event.
        currentCalibrations.remove (calEventMsg.getIdentifier());
        distributor.put (calEventMsg);
        distributor.removeSubscribers (calEventMsg.getIdentifier());
    }
    
    public void sendCurrentCalibrations (MsgSubscriber subscriber)
    {
        subscriber.send (currentCalibrations);
    }

    public CalibrationList getCurrentCalibrations()
    {
        return currentCalibrations;
    }
    
    public String lookupIdentifier (int instrumentID)
    {
        CalibrationEventMessage cem = currentCalibrations.getMessage (instrumentID);
        if (cem != null)
            return cem.getIdentifier();
        return null;
    }
    
    protected void process (Object obj)
    {
        CalibrationEventMessage calEventMsg = (CalibrationEventMessage)obj;
        Log.report (this, 1, 0, "Processing calibration event message");
        
        // Messages that are neither start, stop nor rejection are ignored.
        if (calEventMsg.isStartMessage())
        {
            Date expiry = currentCalibrations.getExpiry (calEventMsg);
            currentCalibrations.add (calEventMsg, expiry);
            distributor.put (calEventMsg);
        }
        else if (calEventMsg.isStopMessage() || 
                 calEventMsg.isRejectionMessage())
        {
            stopCalibration (calEventMsg);
        }
    }
}
