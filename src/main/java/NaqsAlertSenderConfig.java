import ca.syberia.alert.AlertSenderConfig;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.IntRange;
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.StringParam;
import ca.syberia.naqs.config.StringRange;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

/**
 * The [AlertSender] section of Naqs.ini: where alerts are sent.
 */
public class NaqsAlertSenderConfig extends AlertSenderConfig
    implements Serialisable
{
    /**
     * The same range object bounds the host name to 1 to 128 characters and is stored with it.
     */
    private StringRange namelen = new StringRange(1, 128);
    private StringParam host = new StringParam("AlertHost", "127.0.0.1", 18, namelen);

    /**
     * The full range of UDP port numbers.
     */
    private IntRange portRange = new IntRange(1, 65535);
    private IntParam port = new IntParam("AlertPort", 32005, 18, portRange);

    public String getAlertHost() {
        return host.getValue();
    }

    public int getAlertPort() {
        return port.getValue();
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        strm.serialiseObject(namelen);
        strm.serialiseObject(portRange);
        host.saveGuts(strm);
        port.saveGuts(strm);
    }

    /**
     * Reads in exactly the order saveGuts writes.
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        strm.deserialiseObject(namelen);
        strm.deserialiseObject(portRange);
        host.restoreGuts(strm);
        port.restoreGuts(strm);
    }

    /**
     * Read the [AlertSender] section.
     * @param input file being read
     */
    public void load(SimpleParser input) throws IOException {
        input.getHeader("AlertSender");
        // The INI keys are Host and Port, not the parameter names AlertHost and AlertPort.
        host.putValue(input.readString("Host"));
        port.putValue(input.readInt("Port"));
    }
}
