/*
 * Exercises RingBuffer in a temporary directory, using the first data channel of the sample
 * station file. Two collectors record what the buffer sends out: retransmission requests, and
 * packets handed back from storage. The tests cover a gap that is requested, filled and kept
 * across a close and reopen; a DoD request held until its packets arrive; and the index arithmetic
 * of a split range.
 */
import ca.syberia.naqs.stndb.DataChannelConfig;
import ca.syberia.naqs.stndb.SimpleStationDatabase;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.packet.test.NmxPacketMaker;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Vector;

import junit.framework.TestCase;

/**
 * Job 3: a RingBuffer over its RbfWrapper file requests a missing packet,
 * files the retransmitted one in its slot, and holds them all after a restart.
 */
public class RingBufferTest extends TestCase
{
    /**
     * The first DataChannelConfig in Naqs.stn; setUp moves its ring buffer path into the temporary
     * directory.
     */
    private DataChannelConfig cfg;
    private File dir;
    private Vector requests = new Vector();
    private Vector packets = new Vector();

    private HrdCommandHandler requestCollector = new HrdCommandHandler() {
        public void put(HrdCommandPacket packet) { requests.addElement(packet); }
    };
    private NmxPacketHandler packetCollector = new NmxPacketHandler() {
        public void put(NmxPacket packet) { packets.addElement(packet); }
    };

    public void setUp() throws Exception
    {
        dir = Files.createTempDirectory("rbf").toFile();
        Enumeration e = new SimpleStationDatabase("Naqs.stn").getChannels().elements();
        // Loops until a data channel turns up; if the file has none, nextElement throws
        // NoSuchElementException and setUp fails.
        while (cfg == null) {
            Object chan = e.nextElement();
            if (chan instanceof DataChannelConfig) {
                cfg = (DataChannelConfig)chan;
            }
        }
        // Moving the path puts each test's files in its own directory, which tearDown deletes.
        cfg.setRingBufferPath(dir.getPath());
    }

    public void tearDown()
    {
        // Deletes the files one level deep, then the directory, which must be empty by then.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        dir.delete();
    }

    private NmxPacket makePacket(int sequence, boolean retx)
    {
        // Packets use the channel's instrument, its channel number less one and its bundle count.
        // The start time is offset by the sequence, and the oldest sequence is 10.
        NmxPacket packet = NmxPacketMaker.makeDataPacket(cfg.getInstrumentID(), cfg.getChannel() - 1, 100,
                sequence, 1000000000.0 + sequence, new int[] {sequence, 0, 5}, cfg.getBundlesPerPacket());
        packet.setOldestSequence(10);
        packet.setReTx(retx);
        return packet;
    }

    public void testGapIsRequestedFilledAndKept() throws Exception
    {
        RingBuffer rbf = new RingBuffer(cfg, packetCollector, requestCollector);
        // 10 and 11 are contiguous, and 13 leaves 12 missing, so exactly one request, for 12 to
        // 12, is expected.
        rbf.put(makePacket(10, false));
        rbf.put(makePacket(11, false));
        rbf.put(makePacket(13, false));
        assertEquals(1, requests.size());
        ReTxRequestPacket request = (ReTxRequestPacket)requests.elementAt(0);
        assertEquals(12, request.getFirst());
        assertEquals(12, request.getLast());
        // The retransmitted 12, flagged as such, fills the gap without a new request.
        rbf.put(makePacket(12, true));
        rbf.close();

        // Reopening reads the stored file back. requestPackets over 10 to 13 returns all four,
        // newest first, as the loop checks 13, 12, 11 and 10.
        rbf = new RingBuffer(cfg, packetCollector, requestCollector);
        packets.clear();
        assertEquals(4, rbf.requestPackets(cfg.getKey(), 10, 13, packetCollector));
        for (int i = 0; i < 4; i++) {
            assertEquals(13 - i, ((NmxPacket)packets.elementAt(i)).getSequenceNumber());
        }
        // the next packet follows the newest stored one: no new request
        rbf.put(makePacket(14, false));
        rbf.close();
        assertEquals(1, requests.size());
    }

    /** Job 4: a DoD request that no packet has reached yet stays open, and asks later for a gap among its packets. */
    public void testDoDRequestWaitsForItsPackets() throws Exception
    {
        // The one-element array lets the anonymous subclass read a clock the test moves.
        // Overriding getCurrentTime makes each tick happen at a time the test chooses.
        final int[] clock = {(int)(System.currentTimeMillis() / 1000)};
        RingBuffer rbf = new RingBuffer(cfg, packetCollector, requestCollector) {
            protected int getCurrentTime() { return clock[0]; }
        };
        // The window 1000000010 to 1000000020 matches the start times that makePacket gives
        // sequences 10 to 20.
        rbf.put(new DoDRequestPacket(clock[0], cfg.getKey(), 1000000010, 1000000020, 600));
        clock[0] += 60;
        rbf.tick(clock[0]);
        for (int sequence : new int[] {10, 11, 13}) {
            NmxPacket packet = makePacket(sequence, false);
            // Setting the DoD flag in the first stored byte marks these as DoD packets.
            packet.getStorableBytes()[0] |= NmxPacket.DOD_FLAG;
            rbf.put(packet);
        }
        clock[0] += 60;
        // With 10, 11 and 13 stored, this tick yields the only request, and it starts at 12; the
        // earlier tick, before any packet, yielded none.
        rbf.tick(clock[0]);
        rbf.close();
        assertEquals(1, requests.size());
        assertEquals(12, ((ReTxRequestPacket)requests.elementAt(0)).getFirst());
    }

    /** Job 3: a range of the index table split in two keeps the buffer index of each sequence. */
    public void testSplitIndexRangeKeepsIndices()
    {
        RangeList list = new RangeList();
        // A range of 10 to 20 mapped from buffer index 5. Removing 15 splits it, and 18 in the
        // upper part keeps index 5 + (18 - 10) = 13.
        list.add(new MappedRange(10, 20, 5));
        list.remove(15);
        assertEquals(13, ((IndexMap)list.getRange(18)).getIndexOf(18));
    }
}
