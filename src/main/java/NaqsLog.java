import ca.syberia.util.FileLog;
import ca.syberia.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The NAQS log: a FileLog in the directory of its configuration, one file a
 * day, named as configured with the date (GMT) before the extension, e.g.
 * Naqs_20240131.log.
 */
public class NaqsLog extends FileLog {

    private NaqsLogConfig cfg;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public NaqsLog(NaqsLogConfig config) throws IOException {
        cfg = config;
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        init(cfg.getLogPath(), getDatedName());
        setVerbosity(cfg.getVerbosity());
    }

    private String getDatedName() {
        String name = cfg.getLogFile();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            dot = name.length();
        }
        return name.substring(0, dot) + "_" + dateFormat.format(new Date())
                + name.substring(dot);
    }

    /**
     * Continue the log in the file of the current date.
     */
    public void reopenOnNewDate() {
        try {
            reopen(cfg.getLogPath(), getDatedName(), false);
        } catch (IOException e) {
            Log.report(this, 1, Log.ERROR, "cannot open new log file: " + e.getMessage());
        }
    }
}
