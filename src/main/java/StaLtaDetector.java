/*
 * Builds a Detector from an STA/LTA configuration. The config key goes to the base class, and the
 * remaining settings go with the trigger handler to a new StaLtaDetectorImp. The trigger type
 * fills its triggerID parameter.
 */
import ca.syberia.naqs.stndb.StaLtaDetectorConfig;
import ca.syberia.packet.TriggerHandler;

public class StaLtaDetector extends Detector {

    public StaLtaDetector( StaLtaDetectorConfig cfg, TriggerHandler handler) {
        super(cfg.getKey(),
              new StaLtaDetectorImp(cfg.getDottedName(),
                                cfg.getTriggerType(),
                                cfg.getHpOrder(),
                                cfg.getHpCornerHz(),
                                cfg.getLpOrder(),
                                cfg.getLpCornerHz(),
                                cfg.getStaConstant(),
                                cfg.getLtaConstant(),
                                cfg.getTriggerRatio(),
                                cfg.getEarlyReportDelay(),
                                handler));
    }
    
}
