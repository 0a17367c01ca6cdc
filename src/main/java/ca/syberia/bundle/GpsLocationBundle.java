package ca.syberia.bundle;

/**
 * SOH bundle type 4 - GPS location.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class GpsLocationBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 4;

    public GpsLocationBundle() { super(BUNDLE_TYPE); }

    public GpsLocationBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new GpsLocationBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new GpsLocationBundle(bytes, offset); }

    public String getCsvName() { return "gpl"; }

    public String getCsvTitle() { return "GPS location for Instrument: "; }
}
