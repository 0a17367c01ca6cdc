package ca.syberia.bundle;

/**
 * SOH bundle type 28 - RM3 state of health.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class RM3SohBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 28;

    public RM3SohBundle() { super(BUNDLE_TYPE); }

    public RM3SohBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new RM3SohBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new RM3SohBundle(bytes, offset); }

    public String getCsvName() { return "rm3"; }

    public String getCsvTitle() { return "RM3 SOH for Instrument: "; }
}
