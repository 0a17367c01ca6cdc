/*
 * Sits between one detector and the shared trigger handler, counting trigger-on events and
 * remembering the time of the latest one for status lines. Every packet is forwarded whatever its
 * type, but only StaLtaTrigger packets are counted.
 */
import ca.syberia.packet.StaLtaTrigger;
import ca.syberia.packet.TriggerHandler;
import ca.syberia.packet.TriggerPacket;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

/**
 * <p>Description: Passes triggers through to the TriggerHandler passed into
 * the constructor, and periodically displays a one line summary of
 * triggers detected to the standard log.</p>
 */
public class DetectorStatus implements TriggerHandler
{
    private String channelName;
    private TriggerHandler handler;
    private String lastTrigTime = null;
    private int trigCount;
    private NmxDateFormat dateFormat = new NmxDateFormat("yyyy/MM/dd_HH:mm:ss");

    public DetectorStatus( String name,
                           TriggerHandler theHandler )
    {
        channelName = name;
        handler = theHandler;
        resetStatus();
    }

    public String getChannelName()
    {
        return channelName;
    }

    public synchronized void reportStatus()
    {
        if( lastTrigTime != null )
        {
            Log.report( channelName, 0, Log.INFO,
                "Trigs: "+trigCount+", last: "+lastTrigTime );
        }
        else
        {
            Log.report( channelName, 0, Log.INFO,
                "Trigger count: "+trigCount );
        }
    }

    /**
     * Clears only the count; the last trigger time survives a summary, so later status lines still
     * show it.
     */
    protected void resetStatus()
    {
        trigCount = 0;
    }

    public synchronized void reportSummary()
    {
        reportStatus();
        resetStatus();
    }

    public synchronized void put( TriggerPacket pkt )
    {
        try
        {
            // A packet of any other type throws here and skips the counting, but still reaches the
            // handler below.
            StaLtaTrigger trig = (StaLtaTrigger)pkt;
            // phase 0 marks a trigger-on
            if( trig.getPhase() == 0)
            {
                this.lastTrigTime = dateFormat.format( trig.getStartTime() );
                ++this.trigCount;
            }
        }
        catch( ClassCastException e )
        {
            // not StaLtaTrigger
        }
        this.handler.put( pkt );
    }
}
