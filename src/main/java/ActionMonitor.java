/*
 * Signals a required action through marker files: construction deletes stale ".trm" and ".rcf"
 * files, then each poll returns EXIT if the ".trm" file exists, otherwise RESTART for ".rcf",
 * otherwise NONE.
 */
import java.io.File;

public class ActionMonitor {
    public static final int NONE = 0;
    public static final int RESTART = NONE + 1;
    public static final int EXIT = RESTART + 1;

    private File trmFile;
    private File rcfFile;

    public ActionMonitor (String className) {
        trmFile = new File (className + ".trm");
        rcfFile = new File (className + ".rcf");
        trmFile.delete();
        rcfFile.delete();
    }

    public int requiredAction() {
        if (trmFile.exists()) {
            return EXIT;
        }
        else if (rcfFile.exists()) {
            return RESTART;
        }
        return NONE;
    }
}
