import ca.syberia.naqs.config.IntEnum;
import ca.syberia.naqs.config.IntParam;
import ca.syberia.naqs.config.SerialInStream;
import ca.syberia.naqs.config.SerialOutStream;
import ca.syberia.naqs.config.Serialisable;
import ca.syberia.naqs.config.SerialiseException;
import ca.syberia.naqs.config.StringParam;
import ca.syberia.naqs.config.StringRange;
import ca.syberia.util.Log;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

/**
 * The [NaqsLog] section of Naqs.ini: where the NAQS log is written and how
 * much goes into it.
 */
public class NaqsLogConfig implements Serialisable {

    private StringRange namelen = new StringRange(1, 128);
    private StringParam logPath = new StringParam("LogPath", ".", 18, namelen);
    private StringParam logFile = new StringParam("LogFile", "Naqs.log", 18, namelen);

    private IntEnum levels = new IntEnum(Log.verbosityName);
    private IntParam verbosity = new IntParam("Verbosity", Log.INFO, 18, levels);

    /** @return directory of the log files */
    public String getLogPath() {
        return logPath.getValue();
    }

    /** @return log file name, into which the date is put */
    public String getLogFile() {
        return logFile.getValue();
    }

    /** @return lowest severity logged (Log.DEBUG ... Log.FATAL) */
    public int getVerbosity() {
        return verbosity.getValue();
    }

    public void saveGuts(SerialOutStream strm) throws SerialiseException {
        strm.serialiseObject(namelen);
        strm.serialiseObject(levels);
        logPath.saveGuts(strm);
        logFile.saveGuts(strm);
        verbosity.saveGuts(strm);
    }

    public void restoreGuts(SerialInStream strm) throws SerialiseException {
        strm.deserialiseObject(namelen);
        strm.deserialiseObject(levels);
        logPath.restoreGuts(strm);
        logFile.restoreGuts(strm);
        verbosity.restoreGuts(strm);
    }

    /**
     * Read the [NaqsLog] section; Verbosity is one of DEBUG, VERBOSE, INFO,
     * WARNING, ERROR, FATAL.
     * @param input file being read
     */
    public void load(SimpleParser input) throws IOException {
        input.getHeader("NaqsLog");
        logPath.putValue(input.readString("LogPath"));
        logFile.putValue(input.readString("LogFile"));
        verbosity.putValue(input.readString("Verbosity"));
    }
}
