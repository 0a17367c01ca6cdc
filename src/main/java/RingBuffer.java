import ca.syberia.acq.RbfWrapper;
import ca.syberia.acq.YFile;
import ca.syberia.alert.Alert;
import ca.syberia.naqs.stndb.ChannelConfig;
import ca.syberia.packet.ChannelKey;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.Instrument;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketFactory;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.ReTxRequestPacket;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Handles the receipt and storage of packets for a single channel.
 *
 * @see NmxPacketSource
 */
public class RingBuffer implements NmxPacketHandler,
        HrdCommandHandler,
        NmxPacketSource {

    /*
     * CONSTANTS
     */

    /**
     * flag to control compilation of messages
     */
    static final boolean DEBUG_ON = true;

    /**
     * seconds of silence before considering a data stream dead
     */
    static final int DEAD_CHANNEL_REPORT_TIME = 600;

    /**
     * maximum interval between packet rx's to trigger request for re-transmit
     */
    static final int MAX_RETX_INTERVAL = 600;

    /**
     * maximum time allowed between writes to the ringbuffer (seconds)
     */
    static final int FLUSH_TIMEOUT = 30;

    /**
     * number of unverified packets which forces a new append to ringbuffer
     */
    static final int RX_DISCARD_LIMIT = 20;

    /**
     * maximum number of ranges placed in the index table when it is built
     */
    static final int MAX_INDEX = 50;

    /**
     * configuration information for this channel
     */
    private ChannelConfig cfg;

    /**
     * channel key for this channel
     */
    private int channelKey;

    /**
     * name associated with channel key
     */
    private String keyName;

    /**
     * name using network.station.channel format
     */
    protected String dottedName;

    /**
     * NmxPacketHandler to which received packets are forwarded
     */
    private NmxPacketHandler distributor;

    /**
     * HrdCommandHandler to which request/ack/nack packets are sent
     */
    private HrdCommandHandler retxHandler;

    /**
     * ringbuffer for packets from this channel
     */
    private RbfWrapper rbf = new RbfWrapper();

    /**
     * contains information about missing packets for this channel
     */
    private RetxList missedPackets = new RetxList();

    /**
     * table with mappings from packet sequences to ringbuffer indices and vice versa
     */
    private RbfIndexTable rbfIndexTable = new RbfIndexTable();

    /**
     * maximum number of packets to buffer for this channel
     */
    private int maxBacklog;

    /**
     * oldest packet to consider storing
     * <br>
     * Packets older than this are irrelevant.
     */
    private int oldestAvailable;

    /**
     * number of packet received since last packet successfully written to
     * ringbuffer
     */
    private int rxSinceAppend;

    /**
     * sequence number of last packet successfully written to ringbuffer
     */
    private int lastSequenceNum;

    /**
     * latest time of packet successfully written to ringbuffer
     */
    private double lastAppendTime;

    /**
     * time of last packet inserted into missing packet range
     */
    private int timeOfLastInsert;

    /**
     * number of ticks to must occur until we write packets into the ringbuffer
     */
    private int ticksUntilNextFlush;

    /**
     * number of bytes appended since the last flush
     */
    private int bytesSinceLastFlush;

    /**
     * can only log one warning about too low a packet oldSeq per channel
     */
    private boolean warnOnInvalidOld = true;

    /**
     * fields to track status
     */
    private int packetsReceived = 0;
    private int packetsMissed = 0;
    private int packetsRecovered = 0;

    /**
     * record count of number of ticks since last receipt
     * of packets on this channel
     */
    private int ticksSinceLastRx = 0;

    /**
     * monitoring interval (seconds)
     */
    private int monitoringInterval = 0;

    /**
     * time of last report
     */
    private int timeOfLastReport = 0;

    /**
     * time of last reset
     */
    private long timeOfLastReset = 0;

    /**
     * count of recent failed attempts to write a new valid packet to the
     * ringbuffer
     */
    private int rbfWriteFails = 0;

    /**
     * used to implement Data on Demand requests
     */
    private ArrayList dodRequests = new ArrayList();

    private final static int MAX_DODREQUEST_TIME = 60;

    /**
     * time Data-On-Demand requests were last upgraded
     */
    private int timeOfLastDoDUpgrade = 0;

    /**
     * construct a new RingBuffer object for a given channel
     */
    public RingBuffer(ChannelConfig config,
            NmxPacketHandler pktHandler,
            HrdCommandHandler cmdHandler)
            throws IOException {
        // store data for access by other methods
        cfg = config;
        distributor = pktHandler;
        retxHandler = cmdHandler;
        dottedName = cfg.getDottedName();
        channelKey = cfg.getKey();
        keyName = ChannelKey.getKeyStringOf(channelKey);
        // force new append the first time through
        rxSinceAppend = 0;
        lastAppendTime = 0.0;
        lastSequenceNum = -1;
        // ignore any missing packets before first packet received
        oldestAvailable = 0;
        maxBacklog = 0;
        // no inserted packets pending a flush
        timeOfLastInsert = 0;
        // force first write after a random interval
        ticksUntilNextFlush = (int) (FLUSH_TIMEOUT * Math.random());
        bytesSinceLastFlush = 0;
        // make sure we start with zero received packets
        resetStatus();
        // open() runs last and overwrites lastSequenceNum and maxBacklog from the file. If the
        // ring buffer cannot be created, the constructor throws.
        open();
    } //constructor

    public void close() {
        rbf.closeRingBuffer();
    }


    /**
     * called by the VM when it is sure the RingBuffer object can be garbage collected
     */
    public void finalize() {
        close();
    }

    /**
     * Create and fill in a YFile structure
     *
     * @return YFile structure with details to be written to the ring buffer file
     */
    private YFile createYFile() {
        YFile yfl = new YFile();
        yfl.setStationName(cfg.getStationName());
        yfl.setOrientation(cfg.getChannelName());
        yfl.setComments(cfg.getDescription());
        yfl.setNetworkID(cfg.getNetworkID());
        yfl.setFormat(cfg.getFormat());
        yfl.setSensorType(cfg.getSensorType());
        yfl.setSensitivityUnits(cfg.getSensitivityUnits());
        yfl.setCalUnits(cfg.getCalibrationUnits());
        yfl.setSensitivity(cfg.getSensitivity());
        yfl.setSensitivityFreq(cfg.getSensitivityFreq());
        yfl.setResponseFile(cfg.getResponseFile());
        yfl.setLatitude(cfg.getLatitude());
        yfl.setLongitude(cfg.getLongitude());
        yfl.setElevation(cfg.getElevation());
        yfl.setDepth(cfg.getDepth());
        yfl.setAzimuth(cfg.getAzimuth());
        yfl.setDip(cfg.getDip());
        return yfl;
    }//createYFile

    /**
     * Initialize the remaining instance fields and open required files,
     * create an empty RING file if necessary,
     * and initialize the new memory-mapped file.
     */
    private void open()
            throws IOException {
        Log.report(this, 8, Log.VERBOSE,
                "opening " + getDottedName());
        // obtain or create an empty yfile structure
        YFile yfl = createYFile();
        // set up and open memory-mapped file
        File path = new File(cfg.getRingBufferPath());
        path.mkdirs();
        // The configured ring buffer size is multiplied by 1,000,000 before being passed. Any
        // nonzero return code aborts construction with an IOException.
        int rc = rbf.createRingBuffer(cfg.getChannelPathName(),
                1000000 * cfg.getRingBufferSize(),
                cfg.getInstrumentID(),
                cfg.getPacketLength(),
                yfl.getHandle(),
                cfg.getFileTag());
        if (rc != 0) {
            throw new IOException(
                    getDottedName()
                            + " createRingBuffer failed, rc = " + rc);
        }
        // configure wrapping and the append & insert buffers
        rbf.setWrap(cfg.canWrap());
        rbf.setAppendBuffer(cfg.getAppendSize(), 1);
        rbf.setInsertBuffer(cfg.getInsertSize());
        // remember sequence number of last packet added
        lastSequenceNum = rbf.newestSequence();
        // get maximum backlog (limited by ringbuffer size)
        maxBacklog = cfg.getMaxBacklog();
        // The backlog is capped at half the ring's entries. For example, with 10000 entries a
        // configured backlog of 8000 becomes 5000. This keeps the slot arithmetic in insertPacket
        // within one lap of the ring.
        if (maxBacklog > rbf.getMaxEntry() / 2) {
            maxBacklog = rbf.getMaxEntry() / 2;
        }
        // set maximum index table capacity
        rbfIndexTable.setCapacity(rbf.getMaxEntry());
        // set up re-transmission list
        buildRetxList();
        // and set up a new index table
        buildIndexTable();
    }//open

    /**
     * Get the sequence number of the packet in a slot within the ringbuffer
     *
     * @param index 0-based index of a packet
     * @return sequence number of the packet (zero if not a packet)
     */
    private int getSequence(int index) {
        int pktSequence = 0;
        // The modulo lets callers pass unwrapped indices that run past the end of the ring. A
        // missing or unparsable packet yields 0, so such a slot normally fails the offset test in
        // findContiguousRange.
        byte[] pchPacket = rbf.getPacket(index % rbf.getMaxEntry());
        if (pchPacket != null) {
            try {
                NmxPacket packet = new NmxPacket(pchPacket, 0);
                pktSequence = packet.getSequenceNumber();
            } catch (InvalidInputException e) {
                e.printStackTrace();
            } // catch
        } // if
        return pktSequence;
    } // getSequence


    /**
     * Determine the range of slots where a contiguous range of packets overlaps the specified
     * range of slots
     *
     * @param rangeStart lowest slot number containing a packet
     * @param rangeEnd   highest slot number containing a packet
     * @return range of slots containing a contiguous range of packet sequences
     */
    private Range findContiguousRange(int rangeStart, int rangeEnd) {
        int searchMin = rangeStart;
        int searchMax = rangeEnd;
        // assume range contains contiguous packets; test number at end of range
        int seqAtEnd = getSequence(searchMax);
        // Inside one contiguous run, slot index minus sequence number is the same for every slot.
        // This offset is taken from the last slot and each probe is tested against it. For
        // example, slot 110 holding sequence 5010 gives -4900, and slot 105 holding 5005 matches
        // it.
        int seqOffset = searchMax - seqAtEnd;

        // binary search for start of final contiguous block
        while (searchMin < searchMax) {
            // The search assumes every slot that matches the offset lies after every slot that
            // doesn't. It then converges on the first slot of the final run in about log2(n)
            // reads.
            int searchMid = (searchMin + searchMax) / 2;
            int searchSeq = getSequence(searchMid);
            if (searchMid - searchSeq == seqOffset) {
                searchMax = searchMid;
            } else {
                searchMin = searchMid + 1;
            } // if
        } // while
        // The start may be an unwrapped index at or above getMaxEntry(). Callers apply the modulo
        // themselves or read through getSequence.
        return new RangeImp(searchMin, rangeEnd);
    } // findContiguousRange

    /**
     * Create a re-transmission request list for the current contents of the ringbuffer
     */
    private void buildRetxList() {
        if (rbf.getPacketCount() == 0) {
            return;
        }

        /* Loop through the current contents of the ring buffer,
         * find discontinuities in the arrival time of packets,
         * and log the corresponding sequence number ranges in the re-transmit list.
         */
        int searchStart = rbf.getOldestEntry();
        int searchEnd = rbf.getNewestEntry();
        // The ring has wrapped. Adding the capacity keeps indices increasing from oldest to
        // newest, so the binary search and the scan below can treat them as plain integers.
        if (searchEnd < searchStart) {
            searchEnd += rbf.getMaxEntry();
        } // if
        // Only the newest maxBacklog slots are scanned. For example, with 8000 packets held and a
        // backlog of 5000, scanning starts 4999 slots before the newest.
        if (searchEnd - searchStart > maxBacklog) {
            searchStart = searchEnd - maxBacklog + 1;
        } // if
        Range range = findContiguousRange(searchStart, searchEnd);
        int scanStart = range.getStart();
        int scanEnd = range.getEnd();
        int maxNumPackets = rbf.getMaxEntry();
        // This gives sequence minus slot for the contiguous range ending at searchEnd. Adding it
        // to a slot index inside that range yields the slot's sequence number.
        int seqOffset = getSequence(searchEnd) - searchEnd;
        // The index buffer is set to 8192 only for this scan and is reset to 0 once the scan is
        // done.
        rbf.setIndexBuffer(8192);
        boolean fStartedBlock = false;
        int blockStart = 0;
        int blockEnd = 0;
        int index = 0;
        long indexTime = 0;
        // A slot whose index time is 0 is taken as never filled. Each run of such slots becomes
        // one missing range, appended with an update time of 0.
        for (index = scanStart; index <= scanEnd; index++) {
            indexTime = rbf.getIndexTime(index % maxNumPackets);
            if (fStartedBlock) {
                if (indexTime != 0) {
                    // end of current block found
                    fStartedBlock = false;
                    missedPackets.append(blockStart + seqOffset,
                            blockEnd + seqOffset, 0);
                } else {
                    // in middle of block; update end number
                    blockEnd = index;
                } // if
            } else {
                // search for start of next block
                if (indexTime == 0) {
                    // start new block
                    fStartedBlock = true;
                    blockStart = index;
                    blockEnd = index;
                } // if
            } // if
        } // for
        // A run of empty slots that reaches scanEnd is never closed inside the loop, so it is
        // recorded here.
        if (fStartedBlock) {
            missedPackets.append(blockStart + seqOffset,
                    blockEnd + seqOffset, 0);
        } // if
        rbf.setIndexBuffer(0);
    } // buildRetxList

    private void buildIndexTable() {
        rbfIndexTable.clear();
        if (rbf.getPacketCount() == 0) {
            return;
        } // if

        int maxEntry = rbf.getMaxEntry();
        int rangeStart = rbf.getOldestEntry();
        int rangeEnd = rbf.getNewestEntry();
        // Unwrap as in buildRetxList, so rangeEnd - rangeStart counts the slots between them.
        if (rangeEnd < rangeStart) {
            rangeEnd += maxEntry;
        } // if
        // nextSeq is the lowest sequence already indexed plus nothing yet. The first run must end
        // below getSequence(rangeEnd) + 1.
        int nextSeq = getSequence(rangeEnd) + 1;
        // This walks backwards from the newest slot and peels off one contiguous run per pass. It
        // stops after MAX_INDEX ranges, or when the slots are used up.
        while (rangeStart <= rangeEnd
                && rbfIndexTable.size() < MAX_INDEX) {
            /* In each iteration of the loop,
             * identify a range of contiguous packets ending at the last index.
             * Add this range to the index table
             * and update the value of the last index after the loop iteration.
             */
            // find start of contiguous range
            Range indexRange = findContiguousRange(rangeStart, rangeEnd);
            int startIndex = indexRange.getStart();
            int startSeq = getSequence(startIndex);
            // Within a contiguous run, sequences rise by one per slot. For example, a run of 20
            // slots starting at sequence 881 ends at 900.
            int endSeq = startSeq + indexRange.size() - 1;
            // An older run must hold sequences below the ones already indexed. If it doesn't, the
            // sequence numbering restarted, and older slots are left out of the table.
            if (endSeq >= nextSeq) {
                // sequences no longer decrease; stop building
                rangeStart = rangeEnd + 1;
            } else {
                // log contiguous range in index table
                rbfIndexTable.addRange(startSeq, endSeq, startIndex % maxEntry);
                // Continue with the slot just before this run. Its sequences must end below
                // startSeq.
                rangeEnd = startIndex - 1;
                nextSeq = startSeq;
            } // if
        } // while
    } // buildIndexTable

    /**
     * Request that specified packet(s) be re-transmitted.
     *
     * @param currentTime    the current time
     * @param first          sequence number for first packet to request
     * @param last           sequence number for last packet to request
     */
    protected void requestReTx(int currentTime, int first, int last) {

        // SOH and data channels are requested with a 0-based channel and no type. Other types pass
        // the type and the channel as configured.
        int type = cfg.getType();
        if ((type == NmxPacket.SOH_TYPE)
                || (type == NmxPacket.DATA_TYPE)) {
            retxHandler.put(new ReTxRequestPacket(currentTime,
                    cfg.getInstrumentID(),
                    cfg.getChannel() - 1,
                    first,
                    last));
        } else {
            retxHandler.put(new ReTxRequestPacket(currentTime,
                    cfg.getInstrumentID(),
                    type,
                    cfg.getChannel(),
                    first,
                    last));
        }    // if

    } // requestReTx

    protected NmxPacket makeNmxPacket(byte[] buffer) {
        // Returns null for a null buffer or one that cannot be parsed.
        if (buffer == null) {
            return null;
        }
        NmxPacket nmxPkt = null;
        try {
            nmxPkt = new NmxPacket(buffer, 0);
        } catch (InvalidInputException e) {
            Log.report(this, 20, Log.VERBOSE,
                    "Failed to create packet from rbf buffer. Error: "
                            + e.getMessage());
        }
        return nmxPkt;
    }

    private void clearUnavailableBlocks(NmxPacket packet) {
        // ignore blocks before this one
        int removeCount = missedPackets.clearBefore(oldestAvailable);
        if (removeCount > 0) {
            Log.report(this, 13, Log.DEBUG,
                    keyName
                            + " abandoning " + removeCount
                            + " packets before " + oldestAvailable
                            + " pkt = " + packet.getSequenceNumber() + ", "
                            + packet.getOldestSequence());
        }    // if

    }

    private void forwardPacket(NmxPacket packet) {
        // add "oldest sequence" and forward packet
        packet.setOldestSequence(rbfIndexTable.getFirstSequence());
        distributor.put(packet);
    }

    /**
     * Append a packet to the ringbuffer, filling any gap before it with null packets
     *
     * @param nextSeq next expected packet sequence
     * @param packet  latest packet to be added to the ring buffer
     */
    private void appendPacket(int nextSeq, NmxPacket packet) {
        clearUnavailableBlocks(packet);
        // The extra millisecond means a later packet carrying exactly this time does not count as
        // newer in put.
        lastAppendTime = packet.getPacketTime() + 0.001;
        int pktSequence = packet.getSequenceNumber();
        /* Create null packets & append to ring buffer when just starting up
         * or if we missed some packets since last append
         */
        if (nextSeq < pktSequence) {
            int currentTime = getCurrentTime();
            // A gap before a Data-on-Demand packet is still recorded as missing, but no
            // retransmission is requested for it here.
            if (!packet.isDoD()) {
                requestReTx(currentTime,
                        nextSeq,
                        pktSequence - 1);
            } // if
            missedPackets.append(nextSeq, pktSequence - 1, currentTime);
            packetsMissed += pktSequence - nextSeq;
            NmxPacket nullPacket = NmxPacket.makeNullPacket(packet);
            int pktSeq;
            for (pktSeq = nextSeq; pktSeq < pktSequence; pktSeq++) {
                nullPacket.setSequenceNumber(pktSeq);
                rbf.addPacket(nullPacket.getStorableBytes());
                rbfIndexTable.append(pktSeq, rbf.getNewestEntry());
            }
        } // if
        /* add current packet
         * (If buffer size for append is large enough,
         * then this may not force an immediate ring buffer update.
         */
        int rc = rbf.addPacket(packet.getStorableBytes());
        // The index table is advanced even when the write fails, so it stays aligned with
        // getNewestEntry().
        rbfIndexTable.append(pktSequence, rbf.getNewestEntry());
        if (rc != 0) {
            logRbfWriteError(rc);
        } else {
            // if failures recently occurred, indicate those failures are over
            if (rbfWriteFails != 0) {
                logRbfWriteOk();
            } // if
        } // if
        lastSequenceNum = pktSequence;
        rxSinceAppend = 0;
        bytesSinceLastFlush += packet.getStorableLength();
        // pass packets on
        forwardPacket(packet);
    } // appendPacket


    private void insertPacket(NmxPacket packet) {
        clearUnavailableBlocks(packet);
        int pktSequence = packet.getSequenceNumber();
        // only insert packets into ringbuffer slots which are really empty
        if (missedPackets.contains(pktSequence)) {
            int maxIndex = rbf.getMaxEntry();
            // The newest slot holds lastSequenceNum, so a sequence d behind it sits d slots
            // earlier. Adding maxIndex keeps the result non-negative. For example, with 1000
            // entries, newest slot 5 and last sequence 2000, sequence 1998 goes to slot 3.
            int index = (maxIndex
                    + rbf.getNewestEntry()
                    + pktSequence
                    - lastSequenceNum) % maxIndex;
            rbf.insertPacket(packet.getStorableBytes(), index);
            int currentTime = getCurrentTime();
            missedPackets.remove(pktSequence, currentTime);
            timeOfLastInsert = currentTime;
            packetsRecovered++;
            forwardPacket(packet);
        }    // if packet sequence fits missing range

    }

    /* get name for the data source
     * (e.g. Jupiter, Libra, etc.)
     */
    private String getInstrumentName() {
        return Instrument.getNameOf(cfg.getInstrumentID());
    } // getInstrumentName

    /**
     * Called when packets cannot be written to the ringbuffer
     */
    private void logRbfWriteError(int rc) {
        // Only the 1st, 100th, 1000th and every 10000th consecutive failure are logged and
        // alerted.
        rbfWriteFails++;

        // we'll only log certain failures counts; not every one
        if ((rbfWriteFails == 1)
                || (rbfWriteFails == 100)
                || (rbfWriteFails == 1000)
                || (rbfWriteFails % 10000 == 0)) {

            Log.report(this,
                    9,
                    Log.WARNING,
                    getDottedName()
                            + " write failed, rc = " + rc
                            + ", count = " + rbfWriteFails);

            // send an alert
            Alert.report("RbfWriteFail",
                    rbfWriteFails,
                    "Ringbuffer write failure on %1, rc = %2, count = %p.",
                    "/"
                            + getDottedName()
                            + "/"
                            + rc);
        }    // if


    } // logRbfWriteError


    /**
     * Indicate when a sequence of ringbuffer write failures ends
     */
    private void logRbfWriteOk() {
        Log.report(this,
                9,
                Log.WARNING,
                getDottedName()
                        + " write succeeded after "
                        + rbfWriteFails
                        + " failures");

        // send alert
        Alert.report("RbfWriteOk",
                rbfWriteFails,
                "Ringuffer write succeeded on %1 after %p failures.",
                "/" + getDottedName());
        // A later failure starts counting from 1 again and is reported.
        rbfWriteFails = 0;
    } // logRbfWriteOk

    /**
     * Add packet to appropriate rbf based on the channel key.
     * <p>
     * If packet does not have the expected length for the channel,
     * a warning will be logged and the packet will be discarded.
     *
     * @see NmxPacketHandler
     */
    public synchronized void put(NmxPacket packet) {

        if (packet.isDoD()) {
            Log.report(this, 50, Log.DEBUG,
                    "DoD packet: " + packet.toString());
        }
        boolean isGap = (packet.getSequenceNumber() != lastSequenceNum + 1);
        Log.report(this, 5, Log.DEBUG,
                "Rx " + keyName + " "
                        + packet.getSequenceNumber()
                        + (packet.isReTx() ? "R" : "")
                        + ", old " + packet.getOldestSequence()
                        + (isGap ? ", exp " + (lastSequenceNum + 1) : ""));
        // Is packet for this ring buffer?
        if (packet.getKey() != channelKey) {
            return;
        }

        // report if this data stream is waking up
        if (ticksSinceLastRx >= DEAD_CHANNEL_REPORT_TIME) {
            Log.report(this, 1, Log.INFO,
                    getDottedName()
                            + " is now receiving from "
                            + getInstrumentName());
        }

        // reset the timer on time since last received sample
        ticksSinceLastRx = 0;

        // track number of packets received
        packetsReceived++;

        // Make sure the rbf is open (in case open failed earlier)
        if (!rbf.isOpen()) {
            Log.report(this, 1, Log.WARNING,
                    keyName + " Ringbuffer not open");
            return;
        } // if

        // Make sure correct packet length
        if (packet.getStorableLength() != cfg.getPacketLength()) {
            Log.report(this, 2, Log.WARNING,
                    keyName
                            + " Wrong packet length: "
                            + packet.getStorableLength()
                            + " exp "
                            + cfg.getPacketLength());
            return;
        } // if

        // Packets with a time of 0 are null packets and are never stored. requestPackets uses the
        // same test.
        if (packet.getLongSeconds() == 0) {
            return;
        } // if

        int expectedSequence = lastSequenceNum + 1;
        int pktSequence = packet.getSequenceNumber();
        int pktOldestSeq = packet.getOldestSequence();

        // for sanity, assume packet is at least as old as itself
        if (pktOldestSeq > pktSequence) {
            pktOldestSeq = pktSequence;
        } // if
        // limit oldest sequence record in the packet to memory range
        if (pktOldestSeq + maxBacklog < pktSequence) {
            if (warnOnInvalidOld) {
                warnOnInvalidOld = false;
                Log.report(this, 3, Log.WARNING,
                        keyName
                                + " memory may exceed configured size");
            } // if

            int invalidOld = pktOldestSeq;
            // For example, with a backlog of 5000, a packet with sequence 20000 claiming oldest
            // 10000 is treated as oldest 15000.
            pktOldestSeq = pktSequence - maxBacklog;
            // report when the packet is further ahead of the expected sequence than the backlog
            if (expectedSequence + maxBacklog < pktSequence) {
                Log.report(this, 4, Log.WARNING,
                        keyName
                                + " seq:" + pktSequence
                                + " reset old seq: " + invalidOld
                                + " to " + pktOldestSeq);
            }    // if
        }    // if

        /* Ignore old duplicates, unless they are retransmitted packets for
         * missed packets still in range of retransmit list
         */
        if (pktSequence >= expectedSequence) {
            // record apparent start of new packets
            if (oldestAvailable < pktOldestSeq) {
                oldestAvailable = pktOldestSeq;
            } // if

            // The packet's oldest sequence is past what was expected, so those sequences are
            // counted as lost and never requested. For example, expecting 101 with oldestAvailable
            // 150 adds 49 to the missed and lost counts, and appending resumes at 150.
            if (oldestAvailable > expectedSequence) {
                packetsMissed += oldestAvailable - expectedSequence;

                missedPackets.incrementLostCount(oldestAvailable - expectedSequence);

                appendPacket(oldestAvailable, packet);
            } else {
                appendPacket(expectedSequence, packet);
            }
        } else {
            // old packet; determine whether it fills missing range
            if (packet.isReTx()
                    && pktSequence >= oldestAvailable) {
                // Raising oldestAvailable before insertPacket lets clearUnavailableBlocks drop
                // ranges the source no longer keeps.
                if (oldestAvailable < pktOldestSeq) {
                    oldestAvailable = pktOldestSeq;
                }    // if
                insertPacket(packet);
            } else {
                if (!packet.isReTx()) {
                    // track time of new packet
                    double pktTime = packet.getPacketTime();
                    // again define out-of-sequence packets to be new packets
                    if (pktTime > lastAppendTime
                            || ++rxSinceAppend > RX_DISCARD_LIMIT) {
                        // A non-retransmitted old packet is taken as a restarted stream if it is
                        // newer in time, or once RX_DISCARD_LIMIT is exceeded (the 21st in a row).
                        // The short-circuit counts only packets that fail the time test. The
                        // missing list is then discarded, and sequences from the packet's oldest
                        // up to it are filled and re-requested.
                        oldestAvailable = pktOldestSeq;
                        // forget about missing packets denoted by missing sequence
                        missedPackets.clear();
                        appendPacket(oldestAvailable, packet);
                    } // if
                } // if
            } // if
        } // if

        // Every packet that gets this far triggers this, including old duplicates that were
        // ignored. Packets rejected by the earlier returns do not.
        if (packet.isDoD()) {
            updateDoDManager(packet);
        } else {
            requestMissingPackets();
        }
    } // put NmxPacket

    private void requestMissingPackets(int currentTime, Iterator iter) {

        // ask for each set of missing packets
        int nominalTimeout = cfg.getRequestInterval();
        int blockCount = 0;
        int totalPackets = 0;
        // send out a request about each block of missing sequences
        while (iter.hasNext()) {
            RetxRange block = (RetxRange) iter.next();
            blockCount++;
            totalPackets += block.size();
            // request if newly missed or if we think slave died before returning last request
            int secSinceRequested = currentTime - block.getUpdateTime();
            int reTxTimeout = block.getTimeout(nominalTimeout);
            // backup system to force reTx even in case of mistakes in handling of reTx
            if ((secSinceRequested > reTxTimeout)
                    || (secSinceRequested > MAX_RETX_INTERVAL)) {
                block.request(currentTime);
                requestReTx(currentTime, block.getStart(), block.getEnd());
            } // if (secSinceRequested > reTxTimeout)
            // This limits one call to more than two blocks and at least RX_DISCARD_LIMIT packets.
            if (blockCount > 2 && totalPackets >= RX_DISCARD_LIMIT) {
                break;
            }

        } // while
    } // requestMissingPackets()

    private void requestMissingPackets() {
        int currentTime = getCurrentTime();
        // One pass from each end, so both the oldest and the newest gaps are serviced even when
        // the per-pass limit cuts a pass short.
        requestMissingPackets(currentTime, missedPackets.iterator());
        requestMissingPackets(currentTime, missedPackets.reverseIterator());
    }


    /**
     * For DoD packets, update their DoDRequestManagers.
     * Adjust for the new packet.
     */
    private void updateDoDManager(NmxPacket packet) {
        Iterator iter = dodRequests.iterator();
        DoDRequestManager dodMgr = null;
        boolean accepted = false;
        while (iter.hasNext()) {
            dodMgr = (DoDRequestManager) iter.next();
            if (dodMgr.packetAcceptable(packet)) {
                dodMgr.put(packet);
                accepted = true;
            } //if
        } //while
        if (!accepted) {
            Log.report(this, 51, Log.DEBUG,
                    "Packet: " + packet
                            + " has no DoDManager.");
        }
    } // updateDoDManager

    /**
     * This method must be called once each second to ensure data is being received!
     * <p>
     * Writes data to disk, if FLUSH_TIMEOUT interval expires.
     * Logs warnings, if packets have not been received for sometime.
     *
     * @param currentTime current time in seconds using UNIX epoch
     */
    public synchronized void tick(int currentTime) {

        // flush insert buffer, if a reasonable amount of time has elapsed;
        if (timeOfLastInsert != 0
                && timeOfLastInsert + FLUSH_TIMEOUT < currentTime) {
            // Inserted packets are flushed once FLUSH_TIMEOUT seconds have passed since the last
            // insert. A value of 0 means nothing is pending.
            rbf.flushInsertBuffer();
            timeOfLastInsert = 0;
        } // if

        // bump counter on time since last packet received
        ticksSinceLastRx++;

        // report if the channel stopped sending
        if (ticksSinceLastRx == DEAD_CHANNEL_REPORT_TIME) {
            // Equality makes this warning fire once per silence. The matching recovery report in
            // put uses >=.
            Log.report(this, 1, Log.WARNING,
                    getDottedName()
                            + ": no data received for "
                            + DEAD_CHANNEL_REPORT_TIME
                            + " seconds");
        } // if

        // write to disk if time is right
        if (--ticksUntilNextFlush <= 0) {
            // if less than a full append buffer was appended
            if (bytesSinceLastFlush < cfg.getAppendSize()) {
                // no choice, we have to write what we have now
                rbf.flushAppendBuffer();
            } // if
            // start a new interval
            bytesSinceLastFlush = 0;
            // If at least a full append buffer was appended during the interval, no explicit flush
            // is issued. Either way the count and timer restart.
            ticksUntilNextFlush = FLUSH_TIMEOUT;
        } // if

        // possibly report status
        if (monitoringInterval > 0) {
            // currentTime / interval is a bucket number, not a time. For example, with a
            // 300-second interval, times 600 to 899 are all bucket 2, so one report is made per
            // boundary.
            int reportInterval = currentTime / monitoringInterval;
            if (reportInterval != timeOfLastReport) {
                reportStatus();
                timeOfLastReport = reportInterval;
            }
        }
        try {
            updateDoDRequests();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    } // tick


    /*
     * Current time in seconds since the UNIX epoch.
     */
    protected int getCurrentTime() {
        // Integer seconds since the UNIX epoch.
        return (int) (System.currentTimeMillis() / 1000.0);
    } // getCurrentTime


    /**
     * Check each active DoDRequestManager
     * Transmit retransmit requests.
     * Remove if expired.
     * Remove if complete
     */
    private void updateDoDRequests()
            throws ConcurrentModificationException {

        if (dodRequests.size() == 0) {
            return;
        }
        // Managers are checked at most once per MAX_DODREQUEST_TIME seconds. Adding a request
        // restarts this wait.
        if (getCurrentTime() - timeOfLastDoDUpgrade < MAX_DODREQUEST_TIME) {
            return;
        }
        timeOfLastDoDUpgrade = getCurrentTime();
        DoDRequestManager mgr = null;
        Log.report(this, 52, Log.VERBOSE,
                "Updating " + dodRequests.size()
                        + " Data on Demand Requests.");
        // Finished managers are collected first and removed after the loop, so dodRequests is not
        // changed while it is being indexed.
        ArrayList done = new ArrayList();

        for (int i = 0; i < dodRequests.size(); i++) {
            mgr = (DoDRequestManager) dodRequests.get(i);
            if (mgr.complete()) {
                done.add(mgr);
                Log.report(this, 53, Log.INFO, mgr.toString());
            } else {
                mgr.retx();
                if (mgr.lastRetx()) {
                    done.add(mgr);
                    Log.report(this, 54, Log.INFO,
                            "DoDRequest has expired. " + mgr.toString());
                } else {
                    Log.report(this, 59, Log.INFO,
                            "DoDRequest Status. " + mgr.toString());
                } //if-else

            } //if-else
        } //for
        Iterator iter = done.iterator();
        Object obj = null;
        while (iter.hasNext()) {
            obj = iter.next();
            boolean removed = false;
            while (!removed) {
                try {
                    dodRequests.remove(obj);
                    removed = true;
                } catch (ConcurrentModificationException cme) {
                    Log.report(this, 55, Log.DEBUG, "Waiting to remove DoDRequest.");
                }
            }
        } //while
    } // updateDoDRequests

    /**
     * Fetch specified packets and forward to handler <code>dest</code>.
     * <p>
     * Requested ranges where this object has no packets are ignored.
     * <p>
     * They are fetched in reversed order.
     *
     * @param key   key of the channel requested
     * @param first sequence number of the first requested packet
     * @param last  sequence number of the last requested packet
     * @param dest  handler to receive the requested packets
     * @return number of packets actually sent to <code>dest</code>
     */
    public synchronized int requestPackets(int key,
            int first,
            int last,
            NmxPacketHandler dest) {

        int count = 0;

        // make sure request is for this channel
        if (key == channelKey) {

            Log.report(this, 8, Log.DEBUG,
                    keyName
                            + " received retx " + first
                            + "-" + last);

            /* the ring may have wrapped, so as a sequence counts upward
             * ring buffer modulo dimension should be the index counted from
             * the oldest packet
             */
            int maxEntry = rbf.getMaxEntry();
            int reqSeq;
            IndexMap map = null;
            // Sequences are served newest first, from last down to first. If first > last, nothing
            // is sent.
            for (reqSeq = last; reqSeq >= first; reqSeq--) {
                // A sequence listed as missing only has a null packet in its slot.
                if (missedPackets.contains(reqSeq)) {
                    continue;
                }
                // The current map is reused while it covers reqSeq, which avoids one table lookup
                // per sequence.
                if (map == null || !map.contains(reqSeq)) {
                    map = rbfIndexTable.getIndexMap(reqSeq);
                }
                if (map != null) {
                    int pktIndex = map.getIndexOf(reqSeq) % maxEntry;
                    try {
                        NmxPacket packet = NmxPacketFactory
                                .makePacket(rbf.getPacket(pktIndex));
                        // The slot may have been overwritten since it was indexed. Only an exact
                        // sequence match with a nonzero time is sent, stamped as retransmitted
                        // with this channel's oldest sequence.
                        int pktSeq = packet.getSequenceNumber();
                        /* Don't return empty packet - it doesn't fill in
                         * the gap in the recipient's list.
                         */
                        if ((pktSeq == reqSeq)
                                && (packet.getLongSeconds() > 0)) {
                            packet.setReTx(true);
                            packet.setOldestSequence(rbfIndexTable.getFirstSequence());
                            dest.put(packet);
                            count++;
                        } // if
                    } catch (Exception any) {
                        Log.report(this, 3, Log.WARNING,
                                keyName + " error reading ringbuffer");
                    } // catch
                } // if
            } // for
        } // if

        return count;

    } // requestPackets


    /**
     * Reset the counts of packets and other periodically gathered statistics.
     */
    public synchronized void resetStatus() {
        packetsReceived = 0;
        packetsMissed = 0;
        packetsRecovered = 0;

        missedPackets.resetLostCount();

        timeOfLastReset = System.currentTimeMillis();

    } // resetStatus


    /**
     * Get the name of this packet handler, which is useful for logging reports and
     * debugging
     *
     * @see NmxPacketHandler
     */
    public String getDottedName() {
        return dottedName;
    } // getDottedName


    /**
     * Set the monitoring and reporting interval
     *
     * @param seconds number of seconds between each packet statistic report
     */
    public synchronized void setMonitoringInterval(int seconds) {
        if (seconds > 0) {
            monitoringInterval = seconds;
            int currentTime = getCurrentTime();
            // The current bucket is stored, so the first report waits for the next interval
            // boundary.
            timeOfLastReport = currentTime / monitoringInterval;
        } else {
            monitoringInterval = 0;
        } // if
    } // setMonitoringInterval


    /**
     * Log reports on selected internal status items
     */
    public synchronized void reportStatus() {
        long secSinceReset =
                (System.currentTimeMillis() - timeOfLastReset) / 1000;
        Log.report(getDottedName(),
                0,
                Log.INFO,
                "P:" + packetsReceived
                        + " M:" + packetsMissed
                        + " R:" + packetsRecovered
                        + " C:" + missedPackets.packetCount()
                        + " (" + missedPackets.rangeCount() + ")"
                        + " U:" + missedPackets.getLostPacketCount()
                        + " (" + missedPackets.getLostRangeCount() + ")"
                        + " T:" + secSinceReset
                        + " L:" + ticksSinceLastRx);
    } // report status


    /**
     * Only handles DoDRequestPackets right now
     */
    public synchronized void put(HrdCommandPacket packet) {
        if (packet.getKey() != cfg.getKey()) {
            return;
        } // if

        if (!(packet instanceof DoDRequestPacket)) {
            Log.report(this, 8, Log.ERROR,
                    "Don't know what to do with: " + packet.toString());
            return;
        } // if
        Log.report(this, 60, Log.INFO,
                "Received: " +
                        packet.toString() +
                        " for: " +
                        cfg.getStationName() +
                        "." +
                        cfg.getChannelName());
        DoDRequestPacket p = (DoDRequestPacket) packet;
        DoDRequestManager dodMgr = new DoDRequestManager(p);

        // Managers are equal when their start and end times match, so a repeated request for the
        // same window is ignored.
        if (!dodRequests.contains(dodMgr)) {
            timeOfLastDoDUpgrade = getCurrentTime();
            dodRequests.add(dodMgr);
        } // if
    } // put DoD Request Packet

    /**
     * Logic to handle ReTransmissions for a DoDRequest.
     */

    public class DoDRequestManager {
        private DoDRequestPacket pkt;
        private ArrayList missingSeq = new ArrayList();
        private int begin;
        private boolean lastRetx = false;

        private NmxPacket lastPkt;
        private NmxPacket earliestPkt;
        private NmxPacket latestPkt;

        private int lastRetxTime = 0;

        public DoDRequestManager(DoDRequestPacket _pkt) {
            pkt = _pkt;
            begin = (int) (System.currentTimeMillis() / 1000.0);
        }

        public DoDRequestPacket getRequestPacket() {
            return pkt;
        } //getRequestPacket

        /**
         * Only the request's start and end times take part, matching hashCode.
         */
        public boolean equals(Object obj) {
            return (obj instanceof DoDRequestManager)
                    && ((DoDRequestManager) obj).pkt.getStartTime() == pkt.getStartTime()
                    && ((DoDRequestManager) obj).pkt.getEndTime() == pkt.getEndTime();
        } //equals

        public int hashCode() {
            return pkt.getStartTime() ^ pkt.getEndTime();
        } //hashCode

        public boolean complete() {
            // A request is complete only after data has arrived, no gaps remain, and the earliest
            // and latest packets are within 5 seconds of the requested start and end.
            if (missingSeq.size() == 0
                    && lastPkt != null
                    && !startMissing()
                    && !endMissing()) {
                return true;
            } else {
                return false;
            } //if-else
        } //complete

        private boolean startMissing() {
            // With no packets yet, neither end is reported as missing.
            if (earliestPkt == null) {
                return false;
            } //if
            long time = earliestPkt.getLongSeconds();
            if (Math.abs(pkt.getStartTime() - time) > 5) {
                return true;
            } else {
                return false;
            } //if-else
        } //startMissing

        private boolean endMissing() {
            if (latestPkt == null) {
                return false;
            } //if
            long time = latestPkt.getLongSeconds();
            if (Math.abs(pkt.getEndTime() - time) > 5) {
                return true;
            } else {
                return false;
            } //if-else
        } //endMissing

        public boolean packetAcceptable(NmxPacket nmxPkt) {
            long pktTime = nmxPkt.getLongSeconds();
            int start = pkt.getStartTime();
            int end = pkt.getEndTime();
            // A packet is accepted if its time lies within the requested window widened by 5
            // seconds on each side.
            if (start - pktTime > 5) {
                return false;
            } //if
            if (pktTime - end > 5) {
                return false;
            } //if
            return true;
        } //packetAcceptable

        private int getLastSeq() {
            if (lastPkt == null) {
                // This sentinel means no packet has arrived yet. put compares against it to skip
                // gap detection on the first packet.
                return Integer.MIN_VALUE + 1;
            } //if
            return lastPkt.getSequenceNumber();
        } //getLastSeq

        private int getEarliestSeq() {
            if (earliestPkt == null) {
                // MAX_VALUE makes the first packet always become the earliest.
                return Integer.MAX_VALUE;
            } //if
            return earliestPkt.getSequenceNumber();
        } //getEarliestSeq

        private int getLatestSeq() {
            if (latestPkt == null) {
                return Integer.MIN_VALUE + 1;
            } //if
            return latestPkt.getSequenceNumber();
        } //getLatestSeq

        public void put(NmxPacket nmxPkt) {
            Log.report(this, 56, Log.VERBOSE,
                    "Received from: " + dottedName + " "
                            + nmxPkt.getLongSeconds() + " seq: "
                            + nmxPkt.getSequenceNumber());
            int currSeq = nmxPkt.getSequenceNumber();
            int lastSeq = getLastSeq();
            //see if we got missing packet
            if (missingSeq.contains(new Integer(currSeq))) {
                // A packet that fills a known gap only removes it. No new gaps are derived from
                // it.
                missingSeq.remove(new Integer(currSeq));
            } else if (lastSeq != Integer.MIN_VALUE + 1) {
                //check for missing packets between current and last
                if (currSeq < lastSeq - 1) {
                    //got packet before last
                    int from = (int) Math.max((long) currSeq + 1, (long) lastSeq - maxBacklog);
                    // lastPkt is the most recent arrival, not the highest sequence. A packet that
                    // arrives behind it marks the sequences in between as missing, limited to
                    // maxBacklog of them. For example, last 110 and current 100 add 101 to 109.
                    for (int i = from; i < lastSeq; i++) {
                        if (!missingSeq.contains(new Integer(i))) {
                            missingSeq.add(new Integer(i));
                        } //if
                    } //for
                } else if (currSeq > lastSeq + 1) {
                    //check for missing packets between current and last
                    int from = (int) Math.max((long) lastSeq + 1, (long) currSeq - maxBacklog);
                    // The long arithmetic keeps currSeq - maxBacklog from overflowing. For
                    // example, last 1000, current 7000 and backlog 5000 add 2000 to 6999.
                    for (int i = from; i < currSeq; i++) {
                        if (!missingSeq.contains(new Integer(i))) {
                            missingSeq.add(new Integer(i));
                        } //if
                    } //for
                } //if-else
            } //if

            // This is updated for every packet, including one that only filled a gap.
            lastPkt = nmxPkt;
            if (getEarliestSeq() > currSeq) {
                earliestPkt = nmxPkt;
            } //if
            if (getLatestSeq() < currSeq) {
                latestPkt = nmxPkt;
            } //if
        } //put

        public String toString() {
            String retStr = pkt.toString();
            if (missingSeq.size() > 0) {
                retStr = retStr + " " + missingSeq.size()
                        + " gaps; ";
            }
            if (startMissing()) {
                retStr = retStr + " Data missing at beginning.";
            }
            if (endMissing()) {
                retStr = retStr + " Data missing at end.";
            }
            if (lastPkt == null) {
                retStr = retStr + " No data received.";
            } //if
            if (retStr.equalsIgnoreCase(pkt.toString())) {
                retStr = retStr + " Data Retrieval Complete.";
            } //if
            return retStr;
        } //toString

        protected boolean lastRetx() {
            return lastRetx;
        } //lastRetx

        public void retx() {
            // Past the request's maximum time the manager is flagged for removal, but it still
            // sends this round's requests.
            if (Math.abs(begin - getCurrentTime()) > pkt.getMaxTime()) {
                lastRetx = true;
            } //if
            if (missingSeq.size() == 0) {
                return;
            }
            // lastRetxTime starts at 0, so the first call with gaps requests at once. After that,
            // at most one round is sent per MAX_RETX_INTERVAL seconds.
            if (getCurrentTime() - lastRetxTime < MAX_RETX_INTERVAL) {
                return;
            } //if
            lastRetxTime = getCurrentTime();
            // Sorting lets consecutive sequences merge into ranges. For example, 5, 6, 7 and 10
            // produce requests 5-7 and 10-10.
            Collections.sort(missingSeq);
            // The gaps stay listed after being requested. Only arriving packets remove them.
            int startSeq = ((Integer) missingSeq.get(0)).intValue();
            int endSeq = startSeq;

            for (int i = 1; i < missingSeq.size(); i++) {
                int seq = ((Integer) missingSeq.get(i)).intValue();
                if (seq == endSeq + 1) {
                    //we're smooth, just continue
                    endSeq = seq;
                } else {
                    // abandon the request once the range is older than the source keeps
                    if (lastPkt != null
                            && lastPkt.getOldestSequence() > endSeq) {
                        lastRetx = true;
                    } //if
                    Log.report(this, 58, Log.INFO,
                            pkt
                                    + " ReTx: " + startSeq
                                    + " to " + endSeq);
                    requestReTx(getCurrentTime(), startSeq, endSeq);

                    endSeq = seq;
                    startSeq = seq;
                } //if
            } //for

            // request the final range
            if (lastPkt != null
                    && lastPkt.getOldestSequence() > endSeq) {
                lastRetx = true;
            } //if
            Log.report(this, 58, Log.INFO,
                    pkt
                            + " ReTx: " + startSeq
                            + " to " + endSeq);
            requestReTx(getCurrentTime(), startSeq, endSeq);
        } // retx

    } // DoDRequestManager


} // class RingBuffer
