/*
 * Holds one configuration object per subsystem, each created when this object is built so no
 * getter returns null, and NaqsServer passes each one to its subsystem's constructor. load(String)
 * opens a SimpleParser on the named file, lets the component configurations read from it one after
 * another, and closes it even on failure. saveGuts and restoreGuts stream all nine components in
 * one fixed order, and that order is the stream format.
 */
import ca.syberia.alert.AlertSenderConfig;
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.UpdateException;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

public class NaqsServerConfig {

    /**
     * Fields are package-visible and filled with fresh defaults at construction.
     */
    NaqsLogConfig naqsLogConfig = new NaqsLogConfig();
    NaqsAlertSenderConfig alertSenderConfig = new NaqsAlertSenderConfig();
    NetworkInterfaceConfig networkInterfaceConfig = new NetworkInterfaceConfig();
    ArchiveManagerConfig archiveManagerConfig = new ArchiveManagerConfig();
    DetectionManagerConfig detectionManagerConfig = new DetectionManagerConfig();
    EventAssociatorConfig associatorConfig = new EventAssociatorConfig();
    SohMonitorConfig sohMonitorConfig = new SohMonitorConfig();
    DatastreamConfig datastreamConfig = new DatastreamConfig();
    CalibratorConfig calibratorConfig = new CalibratorConfig();

    public NaqsLogConfig getNaqsLogConfig() {
        return naqsLogConfig;
    }

    public AlertSenderConfig getAlertSenderConfig() {
        return alertSenderConfig;
    }

    public NetworkInterfaceConfig getNetworkInterfaceConfig() {
        return networkInterfaceConfig;
    }

    public ArchiveManagerConfig getArchiveManagerConfig() {
        return archiveManagerConfig;
    }

    public DetectionManagerConfig getDetectionManagerConfig() {
        return detectionManagerConfig;
    }

    public EventAssociatorConfig getEventAssociatorConfig() {
        return associatorConfig;
    }

    public SohMonitorConfig getSohMonitorConfig() {
        return sohMonitorConfig;
    }

    public DatastreamConfig getDatastreamConfig() {
        return datastreamConfig;
    }

    public CalibratorConfig getCalibratorConfig() {
        return calibratorConfig;
    }

    public void update(NaqsServerConfig newConfig, UpdateMode mode, UpdateResult result) {
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        // write out each of our components in turn
        naqsLogConfig.saveGuts(strm);
        alertSenderConfig.saveGuts(strm);
        networkInterfaceConfig.saveGuts(strm);
        archiveManagerConfig.saveGuts(strm);
        detectionManagerConfig.saveGuts(strm);
        associatorConfig.saveGuts(strm);
        sohMonitorConfig.saveGuts(strm);
        datastreamConfig.saveGuts(strm);
        calibratorConfig.saveGuts(strm);
    }

    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        // our order of calling should match exactly the save
        naqsLogConfig.restoreGuts(strm);
        alertSenderConfig.restoreGuts(strm);
        networkInterfaceConfig.restoreGuts(strm);
        archiveManagerConfig.restoreGuts(strm);
        detectionManagerConfig.restoreGuts(strm);
        associatorConfig.restoreGuts(strm);
        sohMonitorConfig.restoreGuts(strm);
        datastreamConfig.restoreGuts(strm);
        calibratorConfig.restoreGuts(strm);
    }

    public void load(SimpleParser input) throws IOException {
        try {
            // configure each of our components
            naqsLogConfig.load(input);
            alertSenderConfig.load(input);
            networkInterfaceConfig.load(input);
            associatorConfig.load(input);
            datastreamConfig.load(input);
            calibratorConfig.load(input);
        } catch (UpdateException ue) {
            // An UpdateException from any component becomes the IOException built by the parser's
            // IOX, which loadIniFile then wraps again.
            throw input.IOX(ue.getMessage());
        }
    }

    public void load(String name) throws IOException {
        SimpleParser input = new SimpleParser(name);
        try {
            load(input);
        } finally {
            // Runs whether load succeeds or throws, so the file is always closed.
            input.close();
        }
    }
}
