package ca.syberia.bundle;

/**
 * SOH bundle type 3 - log entry.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LogBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 3;

    public LogBundle() { super(BUNDLE_TYPE); }

    public LogBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LogBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LogBundle(bytes, offset); }

    public String getCsvName() { return "log"; }

    public String getCsvTitle() { return "Log bundles for Instrument: "; }
}
