package ca.syberia.bundle;

/**
 * SOH bundle type 64 - NMXbus request.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class NmxBusRequestBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 64;

    public NmxBusRequestBundle() { super(BUNDLE_TYPE); }

    public NmxBusRequestBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new NmxBusRequestBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new NmxBusRequestBundle(bytes, offset); }

    public String getCsvName() { return "nbq"; }

    public String getCsvTitle() { return "NMXbus requests for Instrument: "; }
}
