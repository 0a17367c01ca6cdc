package ca.syberia.bundle;

/**
 * SOH bundle type 65 - NMXbus receive.
 * Its fields are not decoded: the CSV lines show the raw words (SohBundle).
 */
public class NmxBusRxBundle extends SohBundle
{
    public static final int BUNDLE_TYPE = 65;

    public NmxBusRxBundle() { super(BUNDLE_TYPE); }

    public NmxBusRxBundle(byte[] bytes, int offset) { super(bytes, offset, BUNDLE_TYPE); }

    public SohBundle createBundle() { return new NmxBusRxBundle(); }

    public SohBundle createBundle(byte[] bytes, int offset) { return new NmxBusRxBundle(bytes, offset); }

    public String getCsvName() { return "nbr"; }

    public String getCsvTitle() { return "NMXbus receive for Instrument: "; }
}
