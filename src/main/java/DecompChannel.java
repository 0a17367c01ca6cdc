/*
 * Takes data packets for one channel key and sends them to a DSConnection, resampled to the
 * configured output rate. The processing chain is built lazily. The first packet, and any later
 * packet whose sample rate differs, builds a new CompletionBuffer feeding a cascade of FIR
 * decimation stages that ends at the connection. tick only forwards to the current
 * CompletionBuffer and does nothing before the first packet arrives.
 */
import ca.syberia.acq.fir.FilterException;
import ca.syberia.acq.fir.FirCoeffs;
import ca.syberia.acq.fir.FirStage;
import ca.syberia.acq.fir.FirTable;
import ca.syberia.packet.CompletionBuffer;
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DecompDataHandler;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;
import ca.syberia.util.Log;

// Manage a channel stream output by the decompressor.

public class DecompChannel extends DSChannel
{
    private static final int PKTLEN_SEC = 1;

    private String name;
    /**
     * A value of -1 means no packet has been seen yet; it keeps the first resetFilters call from
     * logging a rate change.
     */
    private int inputRate = -1;
    private int outputRate;
    private int maxDelay;
    private CompletionBuffer handler;  // nominally 1 sec pkts
    private DSConnection connection;
    private FirTable firTable;

    public DecompChannel(int channelKey, String channelName,
                         DSConnection destination,
                         int maxDelaySec, int outputSampleRate,
                         FirTable theFirTable)
    {
        super( channelKey );

        this.name        = channelName;
        this.connection  = destination;
        // Negative delays and rates are clamped to 0; an output rate of 0 skips the decimation
        // lookup entirely.
        this.maxDelay    = Math.max( maxDelaySec, 0 );
        this.outputRate  = Math.max( outputSampleRate, 0 );
        this.firTable    = theFirTable;

        this.handler     = null;
    }

    /**
     * Two channels are equal when key, delay and output rate match; name, connection and FIR table
     * are not compared.
     */
    public boolean equals( Object obj )
    {
        if (obj instanceof DecompChannel) {
            DecompChannel other = (DecompChannel)obj;
            if (other.getKey() == this.getKey() &&
                other.maxDelay == this.maxDelay &&
                other.outputRate == this.outputRate) {
                return true;
            }
        }

        return false;
    }

    public void put( NmxPacket packet )
    {
        // Packets of other types or keys are dropped without notice.
        if (packet instanceof DataPacket && packet.getKey()==this.getKey())
        {
            DataPacket dp = (DataPacket)packet;
            int packetRate = dp.getSampleRate();

            // Whenever the incoming rate changes, a new chain replaces the old one, so the filters
            // always run at the rate they were built for.
            if (handler==null || packetRate != inputRate)
            {
                resetFilters( packetRate );
            }

            handler.put( packet );
        }
    }

    private void resetFilters( int packetRate )
    {
        if (inputRate > 0)
        {
            Log.report( this, 1, Log.VERBOSE,
                        name+": sample rate changed." );
        }

        inputRate = packetRate;
        DecompDataHandler nextHandler = null;

        if (outputRate > 0)
        {
            try
            {
                FirCoeffs theFilter = firTable.getFirCoeffs( inputRate, outputRate );
                int numStages = theFilter.getNumStages();
                // The running rate starts at the output rate and is multiplied back up stage by
                // stage, so each filter is given its own input rate. With stage decimations 5 then
                // 2 and output 20, the last stage gets 40 and the first gets 200.
                int stageInputRate = outputRate;
                nextHandler = this.connection;

                // creating handlers from bottom (last stage) to top (first stage)
                for (int i=numStages-1; i>=0; i--)
                {
                    FirStage theStage = theFilter.getStage( i );
                    stageInputRate *= theStage.getDecimation();

                    nextHandler =
                        new NaqsFirFilter( this.getKey(),
                                      nextHandler,
                                      theStage.getStageCoeffs(),
                                      theStage.getDecimation(),
                                      PKTLEN_SEC,
                                      stageInputRate );
                }
            }
            catch( FilterException any )
            {
                // If the table cannot serve the rate pair or a stage fails to build, control falls
                // through to the pass-through filter below.
                nextHandler = null;

                Log.report( this, 1, Log.WARNING,
                            name+" cannot be decimated from "+
                            inputRate+" to "+outputRate+" samples/sec." );
            }
        }

        if (nextHandler == null)
        {
            // try decimation by 1
            try
            {
                // A single coefficient of 1.0 with decimation 1 passes samples through unchanged
                // at the input rate.
                double coeffs[] = { 1.0 };

                nextHandler =
                    new NaqsFirFilter( this.getKey(),
                                       this.connection,
                                       coeffs, 1,
                                       PKTLEN_SEC,
                                       inputRate );
            }
            catch( FilterException any )
            {
                // fall back to passing data straight to the connection
                nextHandler = this.connection;
            }
        }

        // The CompletionBuffer, built with the key and maxDelay, heads the chain and is the object
        // that put and tick talk to.
        this.handler =
                new CompletionBuffer( this.getKey(),
                                      this.maxDelay,
                                      (NmxPacketHandler)nextHandler );
    }

    public void tick()
    {
        if (this.handler != null) this.handler.tick();
    }
}
