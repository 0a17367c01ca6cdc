/*
 * Feeds one SOH packet holding a calibration event bundle into a HrdCommandManager whose
 * CalibrationTracker has a calibration registered for the bundle's instrument. It then checks that
 * the registered subscriber is sent a start message and then a stop message, each carrying the
 * bundle's times. Recorder collects the messages on whatever thread delivers them, and the test
 * blocks on it until both arrive or five seconds pass.
 */
import ca.syberia.msg.CalibrationEventMessage;
import ca.syberia.msg.MsgSubscriber;
import ca.syberia.packet.Packable;
import ca.syberia.packet.SohPacketHandler;

import java.net.InetAddress;
import java.util.Vector;

import junit.framework.TestCase;

public class SohCalibrationTest extends TestCase
{
    public SohCalibrationTest(String name) { super(name); }

    /** A calibration event bundle, as SohMonitor hands its packet on, starts and finishes the calibration. */
    public void testCalibrationEventBundle() throws Exception
    {
        HrdCommandManager manager = new HrdCommandManager(new CalibratorConfig(), null);
        CalibrationTracker tracker = new CalibrationTracker();
        manager.setCalibrationTracker(tracker);
        Recorder subscriber = new Recorder();
        // "sohCal" is the identifier the start message must carry back, and the Recorder is the
        // subscriber the tracker reports to.
        tracker.addCalibration(SohBundleTest.INSTRUMENT_ID, "sohCal", 60.0, subscriber);

        // cause 4 (calibration), channels 0 and 2, end time 60000 ms (0xea60) after the start
        byte[] event = SohBundleTest.bundle(0x18, SohBundleTest.TIME,
            new int[] { 4, 1, 0, 1, 0, 0, 0, 0x60, 0xea });
        // put is called through the SohPacketHandler interface, the way SohMonitor hands its
        // packets on.
        SohPacketHandler handler = manager;
        handler.put(SohBundleTest.sohPacket(new byte[][] { event }));

        subscriber.waitFor(2);
        assertEquals(2, subscriber.messages.size());
        CalibrationEventMessage start = (CalibrationEventMessage)subscriber.messages.get(0);
        CalibrationEventMessage finish = (CalibrationEventMessage)subscriber.messages.get(1);
        assertTrue(start.isStartMessage());
        assertEquals("sohCal", start.getIdentifier());
        assertEquals(SohBundleTest.TIME * 1000L, start.getMsgTime().getTime());
        assertTrue(finish.isStopMessage());
        // The bytes 0x60, 0xea read low byte first give 60000, so the stop comes 60000 ms after
        // the start time in milliseconds.
        assertEquals(SohBundleTest.TIME * 1000L + 60000, finish.getMsgTime().getTime());
        // After the stop message the tracker must report the instrument free again.
        assertTrue(tracker.isInstrumentAvailable(SohBundleTest.INSTRUMENT_ID));
        tracker.stop();
    }

    private static class Recorder implements MsgSubscriber
    {
        Vector messages = new Vector();

        public synchronized boolean send(Packable p)
        {
            messages.add(p);
            notifyAll();
            return true;
        }

        /**
         * Returns once the count is reached or five seconds pass, without failing, so the
         * assertions report any shortfall; wait(500) rechecks the deadline at least every half
         * second.
         */
        synchronized void waitFor(int count) throws InterruptedException
        {
            long end = System.currentTimeMillis() + 5000;
            while (messages.size() < count && System.currentTimeMillis() < end)
                wait(500);
        }

        public void flush() {}

        public InetAddress getAddress() { return null; }

        public int getPort() { return 0; }
    }
}
