/*
 * Routes each packet whose key equals the constructor's key to a DetectorImp. Start time, samples,
 * count and rate come from either a decompressed packet or a DataPacket; all other packets are
 * ignored.
 */
import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DecompDataHandler;
import ca.syberia.packet.DecompDataPacket;
import ca.syberia.packet.NmxPacket;
import ca.syberia.packet.NmxPacketHandler;

public class Detector implements NmxPacketHandler, DecompDataHandler
{
    private int key;
    private DetectorImp imp;
    public Detector( int key, DetectorImp imp) {
        this.key = key;
        this.imp = imp;
    }

    public void put( DecompDataPacket p ) {
        if( key == p.getKey() ) {
            imp.process( p.getStartTime(), p.getSamples(), p.getNumSamples(), p.getSampleRate() );
        }
    }

    public void put( NmxPacket nmxp ) {
        if( key == nmxp.getKey() && nmxp instanceof DataPacket) {
            DataPacket p = (DataPacket)nmxp;
            imp.process( p.getStartTime(), p.getSamples(), p.getNumSamples(), p.getSampleRate() );
        }
    }
}
