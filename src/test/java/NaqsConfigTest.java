/*
 * Loads the sample ini file from the working directory and checks one or two values from each of
 * five configuration sections: log file and verbosity, alert host, the network and datastream
 * ports, and the calibrator password.
 */
import ca.syberia.util.Log;

import junit.framework.TestCase;

/**
 * Job 1: NaqsServerConfig loads the sample Naqs.ini, section by section.
 */
public class NaqsConfigTest extends TestCase
{
    public void testLoadsSampleIni() throws Exception
    {
        NaqsServerConfig config = new NaqsServerConfig();
        config.load("Naqs.ini");
        assertEquals("Naqs.log", config.getNaqsLogConfig().getLogFile());
        assertEquals(Log.INFO, config.getNaqsLogConfig().getVerbosity());
        assertEquals("127.0.0.1", config.getAlertSenderConfig().getAlertHost());
        assertEquals(32000, config.getNetworkInterfaceConfig().getPort());
        assertEquals(28000, config.getDatastreamConfig().getPort());
        assertEquals("calpw", config.getCalibratorConfig().getPassword());
    }
}
