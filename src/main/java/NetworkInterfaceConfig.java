import ca.syberia.naqs.config.BoolEnum;
import ca.syberia.naqs.config.BoolParam;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.IntRange;
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.UpdateException;
import ca.syberia.naqs.config.UpdateMode;
import ca.syberia.naqs.config.UpdateResult;
import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  specifies and configures the network interface to NAQS
 */
public class NetworkInterfaceConfig implements Serialisable {
    // CONSTANTS
    static final int NAQS_PORT = 32000;

    // FIELDS
    private IntRange portRange = new IntRange(10, 32767);
    /**
     * Defaults to NAQS_PORT (32000) and must stay within portRange, 10 to 32767.
     */
    private IntParam port =
        new IntParam("Port", NAQS_PORT,
                     18, portRange);

    /**
     * The send delay is in milliseconds and is bounded by 0 and 1000.
     */
    private IntRange delayRange = new IntRange(0, 1000);
    private IntParam sendDelay = new IntParam("Delay", 0,
                                    18, delayRange);

    private BoolEnum retxChoices = new BoolEnum("Enabled", "Disabled");
    /**
     * ReTx starts enabled and keeps that value unless load() finds a RetxRequest line.
     */
    private BoolParam retxEnabled =
        new BoolParam("ReTx", true, 0, retxChoices);

    /**
     * Holds multicast address Strings. It is filled only by load() and is not written by
     * saveGuts(), so these groups do not survive serialisation.
     */
    private Vector mcastGroups = new Vector();

    // METHODS

    /**
     *  update the port of this config to match newConfig
     *  @param newConfig new configuration
     *  @param mode update mode
     *  @param result receives result of update
     */
    public void update(NetworkInterfaceConfig newConfig, UpdateMode mode,
                       UpdateResult result) {
        try {
            // Only the port is taken from newConfig. Send delay, ReTx and multicast groups keep
            // their current values. A rejected value is posted to result instead of being thrown.
            port.putValue(newConfig.getPort(), mode);
        } catch (UpdateException ue) {
            result.postException(this, ue);
        }
    }

    /** @return configured port number */
    public int getPort() {
        return port.getValue();
    }

    /** @return configured send delay in milliseconds */
    public int getSendDelay() {
        return sendDelay.getValue();
    }

    /** @return true if ReTx is enabled */
    public boolean isRetxEnabled() {
        return retxEnabled.getValue();
    }

    /** set the configured port number */
    public void setPort(int portVal) {
        port.putValue(portVal);
    }

    /** set the configured send delay in milliseconds */
    public void setSendDelay(int millis) {
        sendDelay.putValue(millis);
    }

    /** change state of ReTx */
    public void setRetxEnabled(boolean enabled) {
        retxEnabled.putValue(enabled);
    }

    /** @return Enumeration of configured multicast address Strings */
    public Enumeration getMcastGroups() {
        return mcastGroups.elements();
    }

    //
    // implement  Serialisable
    //
    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        strm.serialiseObject(portRange);
        strm.serialiseObject(delayRange);
        strm.serialiseObject(retxChoices);
        port.saveGuts(strm);
        sendDelay.saveGuts(strm);
        retxEnabled.saveGuts(strm);
    }

    /**
     * Must read in exactly the order saveGuts() writes: the two ranges and the choices first, then
     * port, delay and ReTx.
     */
    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        strm.deserialiseObject(portRange);
        strm.deserialiseObject(delayRange);
        strm.deserialiseObject(retxChoices);
        port.restoreGuts(strm);
        sendDelay.restoreGuts(strm);
        retxEnabled.restoreGuts(strm);
    }

    /**
     *  read NetworkInterface parameters from an input stream
     *  @param input file being read
     */
    public void load(SimpleParser input) throws IOException  {
        // Port and SendDelay are required and must appear in this order. RetxRequest is optional.
        // Any number of MulticastGroup lines may follow, and each call appends to the existing
        // list.
        input.getHeader("NetworkInterface");     // consume the header

        setPort(input.readInt("Port"));
        setSendDelay(input.readInt("SendDelay"));

        if(input.isNextLineParam("RetxRequest"))
            retxEnabled.putValue(input.readString("RetxRequest"));

        while(input.isNextLineParam("MulticastGroup"))
            mcastGroups.addElement(input.readString("MulticastGroup"));
    }
}
