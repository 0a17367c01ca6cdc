package ca.syberia.bundle;

/**
 * SOH bundle type 12 - GPS time quality.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class GpsTimeQualityBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 12;

    public GpsTimeQualityBundle() { super(BUNDLE_TYPE); }

    public GpsTimeQualityBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new GpsTimeQualityBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new GpsTimeQualityBundle(bytes, offset); }

    public String getCsvName() { return "gtq"; }

    public String getCsvTitle() { return "GPS time quality for Instrument: "; }
}
