package ca.syberia.bundle;

/**
 * SOH bundle type 53 - Libra epoch.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class EpochBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 53;

    public EpochBundle() { super(BUNDLE_TYPE); }

    public EpochBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new EpochBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new EpochBundle(bytes, offset); }

    public String getCsvName() { return "epo"; }

    public String getCsvTitle() { return "Libra epoch for Instrument: "; }
}
