/*
 * Archives incoming NMX packets into one RingBuffer per station-database channel. put() queues
 * each packet with the inherited append(), and process() passes it to the receive monitor and then
 * to the ringbuffer whose key matches the packet's key. open() must run before tick(), close() or
 * the status, monitoring and Data on Demand methods, since only open() fills the rbfs array they
 * walk. The distributor and the retransmission connector are shared by every ringbuffer;
 * subscriber and handler changes made here reach them all.
 */
import ca.syberia.alert.Alert;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.naqs.stndb.ChannelConfig;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.DoDRequestPacket;
import ca.syberia.packet.HrdCommandConnector;
import ca.syberia.packet.HrdCommandHandler;
import ca.syberia.packet.HrdCommandPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketDistributor;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class ArchiveManager 
    extends BufferedConsumer 
    implements NmxPacketHandler, HrdCommandHandler, NmxPacketSource
{
    public final static int OPEN_TIMEOUT = 30;      // 30 second watchdog

    private ArchiveManagerConfig cfg;
    private StationDatabase stndb;
    private Vector channels;
    private RbfTable rbftable;
    private RingBuffer[] rbfs;
    private HrdCommandConnector connector;
    private PacketRxMonitor rxMonitor;
    /**
     * Passed to every RingBuffer in open(); addNmxpSubscriber and removeNmxpSubscriber change its
     * subscriber list.
     */
    NmxPacketDistributor distributor = new NmxPacketDistributor();

    public ArchiveManager (ArchiveManagerConfig config, StationDatabase database)
    {
        super ("ArchiveManager", 1000);		// buffer-capacity = 1000	      
        cfg = config;
        stndb = database;
        // Starts with a null handler; setReTxHandler installs one later on this same connector,
        // which every RingBuffer holds.
        connector = new HrdCommandConnector (null);
        rxMonitor = new PacketRxMonitor (stndb);
    }

    /**
     * Empty body: a new configuration has no effect on a running manager.
     */
    public void update (ArchiveManagerConfig newConfig, UpdateMode mode,
                        UpdateResult result)
    {
    }

    protected void open()
    {
        setPriority (Thread.MAX_PRIORITY);		// use a high priority
        Log.report (this, 5, 2, "starting with priority " + getPriority());
        channels = stndb.getChannels();
        rbftable = new RbfTable();
        RbfNameMap rbfmap = new RbfNameMap();
        // Counts attempted opens so that the shortfall against the table size can be reported.
        int tryOpen = 0;

        Enumeration e = channels.elements();
        while (e.hasMoreElements())
        {
            // Re-armed before each channel, so every ringbuffer open gets its own watchdog window
            // rather than sharing one.
            setWdgTimeout (OPEN_TIMEOUT);
            ChannelConfig chan = (ChannelConfig)(e.nextElement());
            try
            {
                // Incremented before construction, so a channel whose open throws is still counted
                // as attempted.
                tryOpen++;
                RingBuffer rbf = new RingBuffer (chan, distributor, connector);
                rbftable.put (chan.getKey(), rbf);
                rbfmap.put (rbf);
            }
            catch (IOException exc)
            {
                // A failed channel is logged and skipped; with no table entry, process() drops its
                // packets and requestPackets returns 0 for its key.
                Log.report (this, 6, 3, exc.getMessage());
            }
        }
        Log.report (this, 7, 2, "opened " + 
                    rbftable.size() + " of " + tryOpen + " ringbuffers.");
        if (rbftable.size() != tryOpen)
        {
            int numFail = tryOpen - rbftable.size();
            // For example, 10 channels with 2 failures give rbftable.size() = 8, numFail = 2 and
            // the argument string "/2/10".
            Alert.report ("RbfOpenFail", numFail, "File open failed on %1 / %2 ringbuffers.  See Naqs log.", "/" + numFail + "/" + tryOpen);
        }

        // now allocate an array of the open ringbuffers, in the order
        // of the name map.
        rbfs = new RingBuffer [rbfmap.size()];
        int ix = 0;
        // The array follows the name map's iteration order, so ticks, closing and status reports
        // visit channels in that order.
        for (Iterator it = rbfmap.iterator(); it.hasNext(); )
        {
            String channelName = (String) it.next();
            rbfs [ix++] = rbfmap.get (channelName);
        }
    }

    protected void close()
    {
        Log.report (this, 8, 2, "closing all ringbuffers...");
        int nx = rbfs.length;
        for (int ix = 0; ix < nx; ix++)
        {
            RingBuffer rbf = rbfs[ix];
            rbf.close();
        }
    }

    protected void process (Object obj)
    {
        NmxPacket packet = (NmxPacket)obj;
        rxMonitor.processPacket (packet);
        // Packets whose key has no open ringbuffer are dropped here, after the receive monitor has
        // already seen them.
        RingBuffer rbf = rbftable.get (packet.getKey());
        if (rbf != null) 
            rbf.put (packet);
    }

    protected void tick()
    {
        // Whole seconds since the epoch, truncated to int and given to each ringbuffer.
        int currentTime = (int)(System.currentTimeMillis() / 1000L);
        int nx = rbfs.length;
        for (int ix = 0; ix < nx; ix++)
        {
            rbfs[ix].tick (currentTime);
        }
        // The receive monitor is checked once per tick, after all ringbuffers have ticked.
        rxMonitor.test();
    }

    public void put (NmxPacket packet)
    {
        append (packet);
    }

    public void setReTxHandler (HrdCommandHandler handler)
    {
        connector.setHandler (handler);
    }

    /**
     * Returns 0 for an unknown key, otherwise whatever the matching ringbuffer returns.
     */
    public int requestPackets (int key, int first, int last, NmxPacketHandler dest)
    {
        RingBuffer rbf = rbftable.get (key);
        if (rbf != null)
            return rbf.requestPackets (key, first, last, dest);
        else return 0;
    }

    public void addNmxpSubscriber (NmxPacketHandler subscriber)
    {
        distributor.addSubscriber (subscriber);
    }

    public void removeNmxpSubscriber (NmxPacketHandler subscriber)
    {
        distributor.removeSubscriber (subscriber);
    }

    public synchronized void reportStatus (String hint)
    {
        int nx = rbfs.length;
        for (int ix = 0; ix < nx; ix++)
        {
            RingBuffer rbf = rbfs[ix];
            String channelName = rbf.getDottedName();
            // "ALL" or "CHANNELS" selects every ringbuffer; any other hint matches a dotted name
            // that starts or ends with it, case-sensitively, so "AB.CD" matches "AB", "CD" and
            // "AB.CD".
            if ((hint.equals ("ALL")) ||
                (hint.equals ("CHANNELS")) ||
                (channelName.startsWith (hint)) ||
                (channelName.endsWith (hint)))
                rbf.reportStatus();
        }
    }

    /**
     * Uses the same matching rule as reportStatus and logs how many channels were reset.
     */
    public synchronized void resetStatus (String channel)
    {
        int channelsFound = 0;
        int nx = rbfs.length;
        for (int ix = 0; ix < nx; ix++)
        {
            RingBuffer rbf = rbfs[ix];
            String channelName = rbf.getDottedName();
            if ((channel.equals ("ALL")) ||
                (channel.equals ("CHANNELS")) ||
                (channelName.startsWith (channel)) ||
                (channelName.endsWith (channel)))
                {
                    rbf.resetStatus();
                    channelsFound++;
                }
        }
        Log.report (this, 9, 2, "Reset " +
                    channelsFound + " channels matching " + channel);
    }

    /**
     * Same matching rule; a positive interval is logged as monitoring on, and zero or less as
     * monitoring off.
     */
    public void monitorChannels (String channel, int interval)
    {
        int channelsFound = 0;
        int nx = rbfs.length;
        for (int ix = 0; ix < nx; ix++)
        {
            RingBuffer rbf = rbfs[ix];
            String channelName = rbf.getDottedName();
            if ((channel.equals ("ALL")) || 
                (channel.equals ("CHANNELS")) ||
                (channelName.startsWith (channel)) ||
                (channelName.endsWith (channel)))
            {
                rbf.setMonitoringInterval (interval);
                channelsFound++;
            }
        }
        if (channelsFound == 0)
        {
            Log.report (this, 9, 2, "Monitor: no channels matching " + channel);
        }
        else
        {
            if (interval > 0)
                Log.report (this, 9, 2,
                            "Monitoring " + channel + " every " + interval + " seconds.");
            else
                Log.report (this, 9, 2,
                            "Monitoring off on channels " + channel);
        }
    }

    /**
     * "ON" becomes 60 and "OFF" becomes 0; other text is parsed as an integer. Text that will not
     * parse keeps -1, and any negative result is rejected, so "abc" and "-5" are both logged as
     * invalid while "30" monitors every 30 seconds.
     */
    public void monitorChannels (String channel, String sInterval)
    {
        int interval = -1;
        if (sInterval.equals ("ON"))
            interval = 60;
        else if (sInterval.equals ("OFF"))
            interval = 0;
        else try { 
            interval = Integer.parseInt (sInterval); 
          } catch (NumberFormatException e) { };
        if (interval >= 0)
            monitorChannels (channel, interval);
        else
            Log.report (this, 9, 2,
                        "Invalid monitoring interval: " + sInterval);
    }

    public void put (HrdCommandPacket packet)
    {
        // Only Data on Demand requests are handled; every other command packet is logged and
        // ignored.
        if (!(packet instanceof DoDRequestPacket)) {
            Log.report (this, 9, 4, "Packet: " + packet.toString() + " is not a Data on Demand request.");
            return;
        }
        Log.report (this, 9, 0, "Recieved HrdCommandPacket: " + packet.toString());
        DoDRequestPacket dod = (DoDRequestPacket)packet;

        // Each request is handed to every open ringbuffer.
        for (int i = 0; i < rbfs.length; i++) {
            rbfs[i].put (dod);
        }
    }
}
