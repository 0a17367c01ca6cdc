/*
 * JUnit tests for CalibrationTracker. Each test installs a PrintLog with verbosity 0. Because
 * put() is processed asynchronously, waitForPut blocks for up to 2 seconds on the test object.
 * TestSubscriber notifies that same object on every send, so a wait ends early only when a
 * subscriber is sent something; otherwise it runs the full timeout.
 */
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.CalibrationList;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.packet.Packable;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;

import java.net.InetAddress;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class CalibrationTrackerTest extends TestCase
{
    public CalibrationTrackerTest (String name)
    {
        super (name);
    }

    /**
     * Builds a suite of every test method in this class.
     */
    public static Test Suite()
    {
        return new TestSuite (CalibrationTrackerTest.class);
    }

    public void setUp()
    {
        PrintLog log = new PrintLog();
        Log.installLog (log);
        log.setVerbosity (0);
    }

    public void testConstructor() throws Exception
    {
        Log.report (this, 1, 0, "Testing Constructor");
        assertNotNull ("null CalibrationTracker construct", new CalibrationTracker());
    }

    public void testAddGetCalibration() throws Exception
    {
        Log.report (this, 1, 0, "Testing Add/Get calibration");
        CalibrationTracker ct = new CalibrationTracker();
        TestSubscriber subscriber = new TestSubscriber();

        // A 40.2 s duration puts the expiry about 340 s ahead, so the entry cannot expire during
        // the test.
        ct.addCalibration (1234, "testAddCalibration", 40.2, subscriber);
        ct.sendCurrentCalibrations (subscriber);
        assertNotNull ("Send current calibrations failed", subscriber.sentPackable);
        assertTrue ("Send current calibrations did not sent a CalibrationList",
                (subscriber.sentPackable instanceof CalibrationList));
        CalibrationList cl = (CalibrationList)subscriber.sentPackable;
        assertTrue (cl.contains ("testAddCalibration"));

        cl = ct.getCurrentCalibrations();
        assertTrue (cl.contains ("testAddCalibration"));
        assertEquals (1, cl.size());
    }

    public void testIsInstrumentAvailable() throws Exception
    {
        Log.report (this, 1, 0, "Testing IsInstrumentAvailable");
        CalibrationTracker ct = new CalibrationTracker();

        assertTrue ("IsInstrumentAvailable should be available before adding",
            ct.isInstrumentAvailable (1234));

        // A null subscriber is accepted because the distributor only stores it.
        ct.addCalibration (1234, "testAddCalibration", 40.5, null);

        assertTrue ("IsInstrumentAvailable should be not be available after adding",
                !ct.isInstrumentAvailable (1234));
    }

    public void testPut() throws Exception
    {
        Log.report (this, 1, 0, "Testing put");
        CalibrationTracker ct = new CalibrationTracker();
        // The test expects a message with this text to count as a start message. No subscriber is
        // registered, so the following wait runs its full 2 seconds.
        CalibrationEventMessage cem = new CalibrationEventMessage (1234, "Calibration started.", "testPut");
        ct.put (cem);
        waitForPut();
        assertTrue ("Calibration start should have had effect", !ct.isInstrumentAvailable (1234));

        CalibrationEventMessage finishCem = new CalibrationEventMessage (1234, "Calibration finished.", "testPut");
        ct.put (finishCem);
        waitForPut();
        assertTrue ("Calibration stop should have made instrument available", ct.isInstrumentAvailable (1234));
    }

    public void testSubscribeInterface() throws Exception
    {
        Log.report (this, 1, 0, "Testing subscriber interface");
        CalibrationTracker ct = new CalibrationTracker();
        TestSubscriber subscriber = new TestSubscriber();

        // Registered under "testPut", so events carrying that identifier reach this subscriber.
        ct.addCalibration (1234, "testPut", 40.2, subscriber);
        ct.put (new CalibrationEventMessage (1234, "Calibration started.", "testPut"));
        waitForPut();

        assertNotNull ("Send of event to subscriber failed", subscriber.testEvent);
        assertEquals ("Send of event to subscriber shows incorrect identifier",
            "testPut", subscriber.testEvent.getIdentifier());

        ct.put (new CalibrationEventMessage (1234, "Calibration finished.", "testPut"));
        waitForPut();

        // The finish message reaches the subscriber before stopCalibration removes it.
        assertTrue ("Send of finish event to subscriber", subscriber.testEvent.getMsg().matches (".*finished.*"));

        ct.put (new CalibrationEventMessage (1234, "Calibration started.", "testPut"));
        waitForPut();

        // The subscription has been removed, so the new start is not delivered and testEvent still
        // holds the finished message.
        assertTrue ("Send of event to subscriber after subscription removal", subscriber.testEvent.getMsg().matches (".*finished.*"));        
    }

    /**
     * Synchronized because wait() needs this object's monitor.
     */
    private synchronized void waitForPut()
    {
        try
        {
            wait (2000);
        }
        catch (InterruptedException e) { }
    }

    private class TestSubscriber implements MsgSubscriber
    {
        private Packable sentPackable = null;
        private CalibrationEventMessage testEvent = null;

        TestSubscriber()
        {
        }

        public int getPort()
        {
            return 0;
        }

        public InetAddress getAddress()
        {
            return null;
        }

        public boolean send (Packable p)
        {
            // Every packet is recorded, but testEvent is set only for event messages.
            sentPackable = p;
            Log.report (this, 1, 0, "Received packet (CalibrationList)");
            if (p instanceof CalibrationEventMessage)
            {
                testEvent = (CalibrationEventMessage)p;
                Log.report (this, 1, 0, "Subscriber received CalibrationEventMessage");
            }
            notifyOfSendReceive();
            return true;
        }

        public void flush()
        {
        }

        private void notifyOfSendReceive()
        {
            // Locks the outer test object, the monitor waitForPut waits on; notify() without
            // holding it would throw IllegalMonitorStateException.
            synchronized (CalibrationTrackerTest.this)
            {
                CalibrationTrackerTest.this.notify();
            }
        }
    }
}
