package ca.syberia.packet;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Short-term completion of one channel: hands the packets on in sequence
 * order. A packet that comes after a missing one waits until the missing
 * one arrives, or until it has waited maxDelay seconds; then the gap is
 * given up. A packet for a sequence that has already been passed is
 * dropped.
 */
public class CompletionBuffer implements NmxPacketHandler
{
    private int key;
    private long maxDelayMillis;
    private NmxPacketHandler handler;

    /** waiting packets by sequence number, each with its arrival time */
    private TreeMap waiting = new TreeMap();
    private boolean started = false;
    private int nextSequence;

    public CompletionBuffer(int key, int maxDelay, NmxPacketHandler handler)
    {
        this.key = key;
        this.maxDelayMillis = maxDelay * 1000L;
        this.handler = handler;
    }

    /**
     * Take a packet of this buffer's channel; packets of other channels
     * are ignored.
     */
    public synchronized void put(NmxPacket packet)
    {
        if (packet.getKey() != key) {
            return;
        }
        int sequence = packet.getSequenceNumber();
        if (!started) {
            started = true;
            nextSequence = sequence;
        }
        if (sequence < nextSequence) {
            return;
        }
        waiting.put(Integer.valueOf(sequence), new Waiting(packet, System.currentTimeMillis()));
        release(System.currentTimeMillis());
    }

    /**
     * Give up the gaps that packets have waited on for maxDelay seconds.
     */
    public synchronized void tick()
    {
        release(System.currentTimeMillis());
    }

    private void release(long now)
    {
        while (!waiting.isEmpty()) {
            Integer first = (Integer)waiting.firstKey();
            if (first.intValue() != nextSequence) {
                if (now - oldestArrival() < maxDelayMillis) {
                    return;
                }
                nextSequence = first.intValue();
            }
            Waiting entry = (Waiting)waiting.remove(first);
            nextSequence++;
            handler.put(entry.packet);
        }
    }

    private long oldestArrival()
    {
        long oldest = Long.MAX_VALUE;
        for (Iterator iter = waiting.values().iterator(); iter.hasNext(); ) {
            oldest = Math.min(oldest, ((Waiting)iter.next()).arrival);
        }
        return oldest;
    }

    private static class Waiting
    {
        NmxPacket packet;
        long arrival;

        Waiting(NmxPacket packet, long arrival)
        {
            this.packet = packet;
            this.arrival = arrival;
        }
    }
}
