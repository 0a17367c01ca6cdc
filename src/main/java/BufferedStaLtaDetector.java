/*
 * Wires a StaLtaDetector built from the configuration into BufferedDetector, using the
 * configuration's key and STC delay.
 */
import ca.syberia.naqs.stndb.StaLtaDetectorConfig;
import ca.syberia.packet.TriggerHandler;

public class BufferedStaLtaDetector extends BufferedDetector
{
    public BufferedStaLtaDetector (StaLtaDetectorConfig cfg, TriggerHandler handler)
    {
        super (cfg.getKey(), cfg.getStcDelay(), new StaLtaDetector (cfg, handler));
    }
}
