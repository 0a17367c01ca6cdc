package ca.syberia.bundle;

/**
 * SOH bundle type 13 - GPS satellite information.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class GpsSatelliteInformationBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 13;

    public GpsSatelliteInformationBundle() { super(BUNDLE_TYPE); }

    public GpsSatelliteInformationBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new GpsSatelliteInformationBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new GpsSatelliteInformationBundle(bytes, offset); }

    public String getCsvName() { return "gsi"; }

    public String getCsvTitle() { return "GPS satellite information for Instrument: "; }
}
