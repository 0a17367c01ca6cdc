package ca.syberia.bundle;

/**
 * SOH bundle type 54 - Libra GPS time quality.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class LibraGpsTimeQualityBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 54;

    public LibraGpsTimeQualityBundle() { super(BUNDLE_TYPE); }

    public LibraGpsTimeQualityBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new LibraGpsTimeQualityBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new LibraGpsTimeQualityBundle(bytes, offset); }

    public String getCsvName() { return "lgq"; }

    public String getCsvTitle() { return "Libra GPS time quality for Instrument: "; }
}
