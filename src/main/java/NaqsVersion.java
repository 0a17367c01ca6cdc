public class NaqsVersion {
    /**
     * Shown in the startup banner and reported again at every date change.
     */
    protected static final String version = "1.90.01";
    protected static final String copyright = "Copyright (C) Example Corp. 1997-2006";

    static public String getVersion() {
        return version;
    }

    static public String getCopyright() {
        return copyright;
    }
}
