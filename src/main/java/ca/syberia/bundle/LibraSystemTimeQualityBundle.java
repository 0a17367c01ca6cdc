package ca.syberia.bundle;

/**
 * SOH bundle type 55 - Libra system time quality.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraSystemTimeQualityBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 55;

    public LibraSystemTimeQualityBundle() { super(BUNDLE_TYPE); }

    public LibraSystemTimeQualityBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraSystemTimeQualityBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraSystemTimeQualityBundle(bytes, offset); }

    public String getCsvName() { return "lsq"; }

    public String getCsvTitle() { return "Libra system time quality for Instrument: "; }
}
