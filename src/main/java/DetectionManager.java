/*
 * Runs the trigger detectors behind a buffered consumer. put queues DataPackets, and each queued
 * packet is later handed to every detector built in open. open must run before packets are
 * processed, since it creates the detectors from the station database's trigger configurations.
 * Each detector reports through its own DetectorStatus, which forwards to one shared
 * TriggerDistributor, so subscribers added here receive triggers from every detector.
 */
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.naqs.stndb.StaLtaDetectorConfig;
import ca.syberia.naqs.stndb.StationDatabase;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.packet.TriggerDistributor;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.util.BufferedConsumer;
import ca.syberia.util.Log;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

public class DetectionManager extends BufferedConsumer
        implements NmxPacketHandler
{
    private DetectionManagerConfig cfg;
    private StationDatabase stndb;
    private Vector<StaLtaDetectorConfig> trigConfigs;
    private Vector<BufferedDetector> detectors;
    private TriggerDistributor distributor;
    /**
     * Starts empty, so the report methods do nothing before open has run.
     */
    private DetectorStatus[] reporters = new DetectorStatus[0];

    public DetectionManager( DetectionManagerConfig config, StationDatabase database )
    {
        super( "DetectionManager", 1000 );

        cfg = config;
        stndb = database;
        distributor = new TriggerDistributor();
    }

    public void update( DetectionManagerConfig newConfig, UpdateMode mode, UpdateResult result )
    {
    }

    protected void open()
    {
        setPriority( Thread.MAX_PRIORITY );
        Log.report( this, 5, Log.INFO,
                    "starting with priority "+getPriority() );

        trigConfigs = stndb.getTriggers();
        detectors = new Vector<BufferedDetector>();
        // The TreeMap orders reporters by upper-cased name. Two names differing only in case share
        // one key, so the later status replaces the earlier one in reports, while both detectors
        // still run.
        TreeMap<String, DetectorStatus> map = new TreeMap<String, DetectorStatus>();

        Enumeration e = trigConfigs.elements();
        while( e.hasMoreElements() )
        {
            StaLtaDetectorConfig tcfg = (StaLtaDetectorConfig)e.nextElement();
            String channelName = tcfg.getDottedName() +"-"+ tcfg.getTriggerType();
            DetectorStatus stat = new DetectorStatus( channelName, distributor );
            detectors.addElement( new BufferedStaLtaDetector( tcfg, stat ) );
            map.put( channelName.toUpperCase(), stat );
        }
        Log.report( this, 6, Log.INFO,
                    "created "+detectors.size()+" detectors." );

        // reporters ordered by upper-cased channel name
        reporters = new DetectorStatus[ map.size() ];
        int ix = 0;
        Set<String> keys = map.keySet();
        Iterator<String> it = keys.iterator();
        while( it.hasNext() )
        {
            String channelName = it.next();
            reporters[ix++] = map.get( channelName );
        }
    }

    protected void close()
    {
        Log.report( this, 7, Log.INFO, "closing all detectors..." );
        // Both lists are emptied but reporters is left in place, so status reports still work
        // after closing.
        trigConfigs.removeAllElements();
        detectors.removeAllElements();
    }

    protected void process( Object obj )
    {
        // put lets only DataPackets into the buffer, so this cast holds.
        DataPacket packet = (DataPacket)obj;

        Enumeration e = detectors.elements();
        while( e.hasMoreElements() )
        {
            BufferedDetector trig = (BufferedDetector)e.nextElement();
            trig.put( packet );
        }
    }

    protected void tick()
    {
        Enumeration e = detectors.elements();
        while( e.hasMoreElements() )
        {
            BufferedDetector trig = (BufferedDetector)e.nextElement();
            trig.tick();
        }
    }

    public void put(NmxPacket packet)
    {
        if( packet instanceof DataPacket )
        {
            // Appending only queues the packet; detection happens later in process, not inside
            // put.
            append( packet );
        }
    }

    public void addTriggerSubscriber( TriggerHandler subscriber )
    {
        distributor.addSubscriber( subscriber );
    }

    public void removeTriggerSubscriber( TriggerHandler subscriber )
    {
        distributor.removeSubscriber( subscriber );
    }

    /**
     * A hint of ALL or TRIGGERS reports every detector. Otherwise a detector is reported when its
     * name (dotted name, then "-", then trigger type) starts or ends with the hint, compared
     * case-sensitively.
     */
    public synchronized void reportStatus( String hint )
    {
        int nx = reporters.length;
        for( int ix = 0; ix<nx; ix++ )
        {
            DetectorStatus reporter = reporters[ix];
            String channelName = reporter.getChannelName();
            if( hint.equals("ALL") || hint.equals("TRIGGERS")
             || channelName.startsWith( hint )
             || channelName.endsWith( hint ))
            {
                reporter.reportStatus();
            }
        }
    }


    /**
     * Reports each detector and then resets its trigger count, so each summary covers only the
     * triggers since the previous one.
     */
    public synchronized void reportSummary()
    {
        int nx = reporters.length;
        for( int ix = 0; ix<nx; ix++ )
        {
            DetectorStatus reporter = reporters[ix];
            reporter.reportSummary();
        }
    }

}
