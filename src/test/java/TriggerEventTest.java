import ca.syberia.naqs.stndb.DetectorType;
import ca.syberia.naqs.stndb.TriggerConfig;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.EventHandler;
import ca.syberia.packet.EventPacket;
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;

import java.util.Random;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Job 5 (STA/LTA detection) and job 6 (association of triggers into events).
 */
public class TriggerEventTest extends TestCase
{
    private static final int RATE = 20;
    private static final int KEY = ChannelKey.getKeyOf(1, 0, 0x4d2a);
    /**
     * A fixed start time lets trigger times be checked against START + second.
     */
    private static final double START = 1100000000.0;

    private Vector received = new Vector();
    private EventHandler handler = new EventHandler()
    {
        public void put(EventPacket packet) { received.addElement(packet); }
    };

    /** 300 s of noise, optionally 10 times stronger from 200 s to 205 s, in 1 s packets */
    private void feed(StaLtaDetector detector, boolean burst)
    {
        // The same seed on every call gives the quiet run and the burst run identical noise apart
        // from the burst.
        Random random = new Random(7);
        for (int second = 0; second < 300; second++)
        {
            int[] samples = new int[RATE];
            for (int i = 0; i < RATE; i++)
            {
                // 1000 vs 100: ten times the noise for seconds 200 to 204, well above the ratio of
                // 4 with STA 1 s over LTA 20 s.
                double gain = (burst && second >= 200 && second < 205) ? 1000 : 100;
                samples[i] = (int)(gain * random.nextGaussian());
            }
            detector.put(new DecompDataPacket(KEY, START + second, RATE, samples));
        }
    }

    private StaLtaDetector makeDetector()
    {
        // type 1, no filters, STA 1 s, LTA 20 s, trigger ratio 4, early report after 2 s
        DetectorType type = new DetectorType("STA/LTA", 1, 0, 0, 0.0, 0, 0.0, 1.0, 20.0, 4.0, 2.0);
        TriggerHandler handler = new TriggerHandler()
        {
            public void put(TriggerPacket packet) { received.addElement(packet); }
        };
        return new StaLtaDetector(new TriggerConfig(type, "STN01.BHZ", KEY, 0.0), handler);
    }

    public void testStaLtaDetectorTriggersOnRiseOnly()
    {
        // A new detector for each feed, so no averages carry over; received is shared, so the
        // quiet run must leave it empty.
        feed(makeDetector(), false);
        assertEquals("triggers on steady noise", 0, received.size());

        feed(makeDetector(), true);
        assertTrue(received.size() >= 2);
        StaLtaTrigger on = (StaLtaTrigger)received.firstElement();
        StaLtaTrigger off = (StaLtaTrigger)received.lastElement();
        assertEquals(0, on.getPhase());
        assertEquals("STN01.BHZ", on.getStnID());
        assertEquals(START + 200, on.getStartTime(), 0.5);
        assertTrue(on.getPeakRatio() > 4.0);
        assertEquals(2, off.getPhase());
        // The off trigger repeats the on trigger's start time exactly.
        assertEquals(on.getStartTime(), off.getStartTime(), 0.0);
    }

    private static StaLtaTrigger trigger(String name, double time)
    {
        return new StaLtaTrigger(name, 1, time, 0.0f, 10.0f, 10.0f, 50.0f, 1000, 0.0f, 0.0f, 0);
    }

    public void testCoincidentTriggersMakeOneEvent()
    {
        // 3 triggers start an event; 10 s coincidence window
        EventFactory factory = new EventFactory(1, 3, 10, 60, 5, handler);
        // Whole seconds; triggers at now, now + 1 and now + 2 all fall in the 10 s window, and the
        // event starts at the earliest.
        double now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < 3; i++)
            factory.process(trigger("STN0" + i + ".BHZ", now + i));
        assertEquals(1, received.size());
        EventPacket event = (EventPacket)received.firstElement();
        assertEquals(Event.ON, event.getEventType());
        assertEquals(now, event.getStart(), 0.0);
    }

    public void testStaleTriggersAreAllRemoved()
    {
        // 2 triggers start an event; triggers older than 10 + 5 s are dropped at each tick
        EventFactory factory = new EventFactory(1, 2, 10, 60, 5, handler);
        double now = System.currentTimeMillis() / 1000;
        // Triggers at now - 1000, now - 900 and now - 800 are all older than 15 s, so tick() must
        // drop all three, not just the first.
        for (int i = 0; i < 3; i++)
            factory.process(trigger("STN0" + i + ".BHZ", now - 1000 + 100 * i));
        factory.tick();
        // coincident with the second stale trigger: no event if that one is gone
        factory.process(trigger("STN03.BHZ", now - 895));
        assertEquals(0, received.size());
    }
}
